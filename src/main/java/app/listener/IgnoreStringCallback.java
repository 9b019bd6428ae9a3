/*
 * Takes an album Action result, casts it to String and discards it. The activity argument is not
 * stored.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.jalnetor.intelligentclass.activity.MainActivity;

import com.yanzhenjie.album.Action;

/**
 * 与IgnoreResultCallback作用相同
 */
public class IgnoreStringCallback implements Action {
    public IgnoreStringCallback(MainActivity activity) {
    }

    @Override
    public void onAction(@NonNull Object value) {
        // A value that is not a String makes this cast throw ClassCastException.
        String ignore = (String) value;
    }
}
