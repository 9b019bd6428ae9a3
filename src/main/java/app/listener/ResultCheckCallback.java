/*
 * Returns early on "true" and does nothing in any other case either, so only the String cast takes
 * effect.
 */
package app.listener;

import android.webkit.ValueCallback;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 结果检查回调
 */
public class ResultCheckCallback implements ValueCallback {
    public ResultCheckCallback(MainActivity activity) { 
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        if (result.equals("true")) {
            return;
        }
    }
}
