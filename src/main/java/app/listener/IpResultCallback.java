/*
 * Checks the result of IpSender's receiveIP script. Any value other than the exact string "true"
 * shows an "IP fetch error" toast.
 */
package app.listener;

import android.webkit.ValueCallback;
import android.widget.Toast;

/**
 * IP结果回调类
 */
public class IpResultCallback implements ValueCallback {
    public final IpSender ipSender;

    public IpResultCallback(IpSender ipSender) {
        this.ipSender = ipSender;
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        if (!result.equals("true")) {
            Toast.makeText(ipSender.activity.getApplicationContext(), "IP获取异常", Toast.LENGTH_SHORT).show();
        }
    }
}
