/*
 * Background Runnable that sleeps 10000 ms. If the fragment's progress dialog is still showing and
 * the fragment still has an activity, it posts a ServerNoResponseTask to the UI thread.
 */
package app.listener;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

/**
 * 等待服务器响应的线程，超时后仍在等待则提示用户
 */
public class ServerWaitTask implements Runnable {

    public final PrjScreenFragment fragment;

    public ServerWaitTask(PrjScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            //等待10S，如果服务器连接没有响应，提示用户
            Thread.sleep(10000);
            // 若计时时间到两个if判断条件都为真，确定服务器未能响应，主动结束连接等待状态
            if (PrjScreenFragment.getProgressDialog(fragment).isShowing() && fragment.getActivity() != null) {
                // Posting puts the dialog and toast work on the UI thread, because this task
                // itself runs on a worker thread.
                fragment.getActivity().runOnUiThread(new ServerNoResponseTask(this));
            }
        } catch (Exception e) {
            // An interrupt or any other exception ends the wait without a prompt.
            e.printStackTrace();
        }
    }
}
