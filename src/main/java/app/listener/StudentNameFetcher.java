/*
 * Runs window.getStudentName() in the activity's WebView and passes the result to a
 * StudentNameReceiver built with this fetcher; it must run on the UI thread.
 */
package app.listener;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 学生名字获取线程
 */
public class StudentNameFetcher implements Runnable {
    public final MainActivity activity;

    public StudentNameFetcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript("javascript:window.getStudentName()", new StudentNameReceiver(this));
    }
}
