/*
 * Runnable that carries a fragment name; when run, it reports that name to the activity and then
 * hides the GenPing fragment.
 */
package app.listener;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 在主线程中通知页面加载并隐藏Fragment
 */
public class MainActivityUpdateTask implements Runnable {
    public final MainActivity activity;
    public final String currFrag;
    public MainActivityUpdateTask(MainActivity activity, String currFrag) {
        this.activity = activity;
        this.currFrag = currFrag;
    }
    @Override
    public void run() {
        // sendOnLoad runs before hideGenPingFragment, so the page is told which fragment loaded
        // before the fragment is hidden.
        activity.sendOnLoad(currFrag);
        activity.hideGenPingFragment();
    }
}
