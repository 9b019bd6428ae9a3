/*
 * Runnable that puts the shared TcpCommMgr state back to 0 and hides the fragment's passive
 * layout.
 */
package app.listener;

import android.view.View;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

import app.passive.TcpCommMgr;

/**
 * 重置投屏状态并隐藏被动投屏布局
 */
public class ResetPrjStateTask implements Runnable {

    public final PrjScreenFragment fragment;

    public ResetPrjStateTask(PrjScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Once the state is no longer 2, PrjScreenHandler stops returning early, and later
        // connection messages take effect again.
        TcpCommMgr.getInstance().state = 0;
        PrjScreenFragment.getPassiveLayout(fragment).setVisibility(View.GONE);
    }
}
