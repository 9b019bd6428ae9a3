/*
 * Takes the list of files picked in the album, runs the first file's path through
 * NetUtils.processImagePath and hands the result to MainActivity.uploadImageToWeb.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.jalnetor.intelligentclass.activity.MainActivity;

import java.util.ArrayList;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;
import app.util.NetUtils;

/**
 * 选择照片的回调，取第一张照片的路径处理后交给MainActivity上传
 */
public class ListResultCallback implements Action {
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
    public void onAction(@NonNull Object value) {
        // Only index 0 is used, so any further picks are ignored. An empty list throws
        // IndexOutOfBoundsException, and the unchecked cast expects an ArrayList of AlbumFile.
        String resultAuth = NetUtils.processImagePath(((ArrayList<AlbumFile>) value).get(0).getPath());
        activity.uploadImageToWeb(resultAuth);
    }
}
