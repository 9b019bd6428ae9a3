/*
 * Receives the evaluated student name as a String, stores nothing and takes no action.
 */
package app.listener;

import android.webkit.ValueCallback;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 学生名字回调
 */
public class StudentNameCallback implements ValueCallback {
    public StudentNameCallback(MainActivity activity) { 
    }

    @Override
    public void onReceiveValue(Object value) {
        String name = (String) value;
    }
}
