/*
 * Hides the back button of the owning GenPingTimeoutTask's fragment; it is posted to the UI
 * thread, where views must be changed.
 */
package app.listener;

import android.view.View;

import com.jalnetor.intelligentclass.activity.GenPingFragment;

/**
 * 在主线程中隐藏返回按钮
 */
public class GenPingHideTask implements Runnable {

    public final GenPingTimeoutTask owner;

    public GenPingHideTask(GenPingTimeoutTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // GONE also takes the button out of the layout, not just out of sight.
        GenPingFragment.getBackButton(owner.fragment).setVisibility(View.GONE);
    }
}
