package app.listener;

import android.view.View;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

/**
 * 隐藏投屏布局并显示被动投屏布局，同时结束心跳任务
 */
public class HidePrjLayoutTask implements Runnable {

    public final PrjScreenFragment fragment;

    public HidePrjLayoutTask(PrjScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing if the passive layout is already shown, so a second run does not reset the
        // state again.
        if(PrjScreenFragment.getPassiveLayout(fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        /*取消心跳任务*/
        if(PrjScreenFragment.getHeartbeatTask(fragment)!=null)
            PrjScreenFragment.getHeartbeatTask(fragment).cancel();
        // The heartbeat count goes back to 0. setAlive leaves the field alone (only onDestroy
        // clears it), so ScreenPollTask's loop goes on for the next projection.
        PrjScreenFragment.setHeartbeatCount(fragment, 0);
        fragment.layout_prjscreen.setVisibility(View.GONE);
        PrjScreenFragment.getPassiveLayout(fragment).setVisibility(View.VISIBLE);
        PrjScreenFragment.setAlive(fragment, false);
    }
}
