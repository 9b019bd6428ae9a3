/*
 * Handles the confirm-exit button: it detaches the fullscreen view from the activity's full_video
 * container and then finishes the activity.
 */
package app.listener;

import android.content.DialogInterface;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 确定退出按钮的监听，移除全屏视图并结束MainActivity
 */
public class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This runs before finish(), so the container is emptied first.
        activity.full_video.removeView(MainActivity.getFullscreenView(activity));
        activity.finish();
    }
}
