/*
 * Takes a page script's result, stores the decoded name in the shared config and shows it on the
 * projection fragment of the fetcher's activity.
 */
package app.listener;

import android.webkit.ValueCallback;

import com.jalnetor.intelligentclass.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONTokener;

import app.config.ConfigManager;

/**
 * 接收页面返回的学生名字，显示在投屏界面并保存为投屏时发送的学生名
 */
public class StudentNameReceiver implements ValueCallback {
    public final StudentNameFetcher fetcher;

    public StudentNameReceiver(StudentNameFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onReceiveValue(Object value) {
        // The page's answer arrives as JSON, so a name comes quoted.
        String name;
        try {
            Object parsed = new JSONTokener((String) value).nextValue();
            // Decoding turns "abc" into abc; a non-string result such as null or a number gives an
            // empty name.
            name = parsed instanceof String ? (String) parsed : "";
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON leaves both the config and the shown name unchanged.
            return;
        }
        ConfigManager.getInstance().config.student.name = name;
        MainActivity.getPrjScreenFragment(fetcher.activity).setUsername(name);
    }
}
