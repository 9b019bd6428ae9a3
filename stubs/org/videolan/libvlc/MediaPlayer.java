/*
 * Stand-in for libVLC's MediaPlayer: it keeps the media and whether it is playing, and hands out
 * its video output; it decodes nothing.
 */
package org.videolan.libvlc;

public class MediaPlayer {
    public Media media;
    public boolean playing;
    public boolean released;
    public final VideoOutput vout = new VideoOutput();

    /**
     * Ignores libVLC; the real player builds on it.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * Plays only when a media is set.
     */
    public void play() {
        playing = media != null;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
        released = true;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }
}
