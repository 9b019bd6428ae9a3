/*
 * Receives a script result and discards it; the cast throws if the value isn't a String.
 */
package app.listener;

import android.webkit.ValueCallback;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 空结果回调
 */
public class NullResultCallback implements ValueCallback {
    public NullResultCallback(MainActivity activity) { 
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
    }
}
