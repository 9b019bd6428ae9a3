/*
 * Stand-in for libVLC's video output interface: only the members the app calls.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                              int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoView);

    void attachViews(OnNewVideoLayoutListener listener);

    void detachViews();

    void setWindowSize(int width, int height);
}
