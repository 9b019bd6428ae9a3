/*
 * Receives a WebView script result, casts it to String and drops it. The activity argument is not
 * kept.
 */
package app.listener;

import android.webkit.ValueCallback;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 通知至web需返回值但无视结果时，该回调起作用
 */
public class EmptyValueCallback implements ValueCallback {
    public EmptyValueCallback(MainActivity activity) {
    }

    @Override
    public void onReceiveValue(Object value) {
        // A value that is not a String makes this cast throw ClassCastException.
        String ignore = (String) value;
    }
}
