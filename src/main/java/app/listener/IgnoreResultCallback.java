/*
 * Takes an album Action result, casts it to String and discards it. The activity argument is not
 * kept.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.jalnetor.intelligentclass.activity.MainActivity;

import com.yanzhenjie.album.Action;

/**
 * 通知至web需返回值但无视结果时，该回调起作用
 */
public class IgnoreResultCallback implements Action {
    public IgnoreResultCallback(MainActivity activity) {
    }

    @Override
    public void onAction(@NonNull Object value) {
        // A value that is not a String makes this cast throw ClassCastException.
        String ignore = (String) value;
    }
}
