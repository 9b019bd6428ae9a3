/*
 * Stand-in for libVLC's video output: it keeps the view and the window size. Attaching reports the
 * view's current size as the new video layout, as the real output does once video is laid out.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public class VideoOutput implements IVLCVout {
    public SurfaceView videoView;
    public OnNewVideoLayoutListener listener;
    public int windowWidth;
    public int windowHeight;

    @Override
    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void attachViews(OnNewVideoLayoutListener listener) {
        this.listener = listener;
        if (listener != null && videoView != null) {
            // Before the view is laid out, these sizes are 0.
            int w = videoView.getWidth();
            int h = videoView.getHeight();
            listener.onNewVideoLayout(this, w, h, w, h, 1, 1);
        }
    }

    @Override
    public void detachViews() {
        listener = null;
        videoView = null;
    }

    @Override
    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }
}
