/*
 * Shows a "page jump failed" toast when the script result is anything but the exact string "true",
 * including "false" and "null". This is stricter than RequestResultCallback.
 */
package app.listener;

import android.webkit.ValueCallback;
import android.widget.Toast;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 页面跳转回调
 */
public class PageJumpCallback implements ValueCallback {
    public final MainActivity activity;

    public PageJumpCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        if (!result.equals("true")) {
            Toast.makeText(activity.getApplicationContext(), "页面跳转失败", Toast.LENGTH_SHORT).show();
        }
    }
}
