/*
 * Album callback for a single image path string: it passes the path through
 * NetUtils.processImagePath and uploads the result through MainActivity.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.jalnetor.intelligentclass.activity.MainActivity;

import com.yanzhenjie.album.Action;
import app.util.NetUtils;

/**
 * 处理返回的图片路径，并交给MainActivity上传
 */
public class ResultHandlerCallback implements Action {
    public final MainActivity activity;

    public ResultHandlerCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(@NonNull Object value) {
        // Unlike ListResultCallback, the value here is a plain String path, not a list of files;
        // any other type throws ClassCastException.
        String imgUrl = NetUtils.processImagePath((String)value);
        activity.uploadImageToWeb(imgUrl);
    }
}
