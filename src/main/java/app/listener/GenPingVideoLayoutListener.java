/*
 * On each new VLC video layout, sets the media player's output window to the screen size stored in
 * NetUtils, whatever size the video reports.
 */
package app.listener;

import com.jalnetor.intelligentclass.activity.GenPingFragment;

import app.util.NetUtils;
import org.videolan.libvlc.IVLCVout;

/**
 * 视频布局改变时监听器，将VLC输出窗口尺寸设为保存的屏幕尺寸
 */
public class GenPingVideoLayoutListener implements IVLCVout.OnNewVideoLayoutListener {
    public final GenPingFragment fragment;

    public GenPingVideoLayoutListener(GenPingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                                 int sarNum, int sarDen) {
        // The video and visible sizes and the aspect ratio values are all ignored, so the window
        // size does not follow the video's own dimensions.
        GenPingFragment.getMediaPlayer(fragment).getVLCVout().setWindowSize(NetUtils.screenWidth, NetUtils.screenHeight);
    }
}
