/*
 * Builds a call to window.receiveIP with the IP in single quotes and runs it in the activity's
 * WebView. The WebView call must run on the UI thread, and IpResultCallback gets the result.
 */
package app.listener;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * IP发送Runnable类
 */
public class IpSender implements Runnable {
    public final MainActivity activity;
    public final String ip;

    public IpSender(MainActivity activity, String ip) {
        this.activity = activity;
        this.ip = ip;
    }

    @Override
    public void run() {
        String script = "javascript:window.receiveIP('" + ip + "')";
        activity.webView.evaluateJavascript(script, new IpResultCallback(this));
    }
}
