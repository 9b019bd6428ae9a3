package app.listener;

import android.app.Activity;

import java.util.TimerTask;

/**
 * 时钟任务
 */
public class ClockTask extends TimerTask {
    public final PrjScreenHandler fragmentHolder;

    public ClockTask(PrjScreenHandler fragmentHolder) {
        super();
        this.fragmentHolder = fragmentHolder;
    }

    @Override
    public void run() {
        // TimerTask runs on a background thread, so the TextView update is posted to the UI
        // thread. getActivity() is null once the fragment is detached; that tick is skipped.
        Activity activity = fragmentHolder.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ClockUpdater(this));
        }
    }
}
