package app.listener;

import android.support.annotation.NonNull;

import com.jalnetor.intelligentclass.activity.MainActivity;

import app.album.picker.ResultAction;

/**
 * 与IgnoreResultCallback作用相同
 */
public class IgnoreStringCallback implements ResultAction {
    public IgnoreStringCallback(MainActivity activity) {
    }

    @Override
    public void onResult(@NonNull Object value) {
        // A value that is not a String throws ClassCastException here; otherwise it is discarded.
        String ignore = (String) value;
    }
}
