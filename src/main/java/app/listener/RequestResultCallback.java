/*
 * Shows a "request failed" toast only when the script result is exactly "false"; "true", "null" or
 * any other value is ignored.
 */
package app.listener;

import android.webkit.ValueCallback;
import android.widget.Toast;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 请求结果回调
 */
public class RequestResultCallback implements ValueCallback {
    public final MainActivity activity;

    public RequestResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        if (result.equals("false")) {
            Toast.makeText(activity.getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
        }
    }
}
