package app.listener;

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
        // thread. getActivity() is null once the fragment is detached.
        fragmentHolder.fragment.getActivity().runOnUiThread(new ClockUpdater(this));
    }
}
