/*
 * Runs on a background thread and waits 5000 ms. If the fragment's back button is still visible
 * after that, it posts a GenPingHideTask to the UI thread, which hides the button.
 */
package app.listener;

import android.view.View;

import com.jalnetor.intelligentclass.activity.GenPingFragment;

/**
 * 5秒后若返回按钮仍可见，则将其隐藏
 */
public class GenPingTimeoutTask implements Runnable {

    public final GenPingFragment fragment;

    public GenPingTimeoutTask(GenPingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000);
            // Visibility is read off the UI thread; a button that is already hidden ends the task
            // here.
            if (GenPingFragment.getBackButton(fragment).getVisibility() != View.VISIBLE) {
                return;
            }
            // A fragment that is no longer attached has no activity, so nothing is posted.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new GenPingHideTask(this));
            }
        } catch (InterruptedException e) {
            // An interrupt during the sleep ends the task, and the button is left as it is.
            e.printStackTrace();
        }
    }
}
