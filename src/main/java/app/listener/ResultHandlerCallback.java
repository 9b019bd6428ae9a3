package app.listener;

import android.support.annotation.NonNull;

import com.jalnetor.intelligentclass.activity.MainActivity;

import app.album.picker.ResultAction;
import app.common.base.device.net.util.NetUtils;

/**
 * 处理返回的图片路径，并交给MainActivity上传
 */
public class ResultHandlerCallback implements ResultAction {
    public final MainActivity activity;

    public ResultHandlerCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(@NonNull Object value) {
        // The value must be a String path; it is processed before the upload.
        String imgUrl = NetUtils.processImagePath((String)value);
        activity.uploadImageToWeb(imgUrl);
    }
}
