/*
 * Wraps MainActivity.showPrjScreenFragment in a Runnable so that the fragment switch can be posted
 * to a thread such as the UI thread.
 */
package app.listener;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 显示本地投屏界面
 */
public class MainActivityRefreshTask implements Runnable {
    public final MainActivity activity;

    public MainActivityRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showPrjScreenFragment();
    }

}
