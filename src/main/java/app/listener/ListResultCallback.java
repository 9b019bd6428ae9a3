package app.listener;

import android.support.annotation.NonNull;

import com.jalnetor.intelligentclass.activity.MainActivity;

import java.util.ArrayList;

import app.album.picker.PickedFile;
import app.album.picker.ResultAction;
import app.common.base.device.net.util.NetUtils;

/**
 * 选择照片的回调，取第一张照片的路径处理后交给MainActivity上传
 */
public class ListResultCallback implements ResultAction {
    public final MainActivity activity;

    public ListResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 选择照片后的回调
     *
     * @param value 选择结果列表
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onResult(@NonNull Object value) {
        // Only the first picked file is used. An empty list throws IndexOutOfBoundsException.
        String resultAuth = NetUtils.processImagePath(((PickedFile) ((ArrayList<PickedFile>) value).get(0)).path);
        activity.uploadImageToWeb(resultAuth);
    }
}
