/*
 * Keeps one MediaProjection in a lazily made singleton that MyApplication reads and writes;
 * release stops it and clears the field.
 */
package app.core.main.util;

import android.media.projection.MediaProjection;

/**
 * 持有屏幕录制授权（MediaProjection），MyApplication 通过它读写
 */
public class ProjectionHelper {
    public static ProjectionHelper instance;

    public MediaProjection mediaProjection;

    public static ProjectionHelper getInstance() {
        if (instance == null) {
            instance = new ProjectionHelper();
        }
        return instance;
    }

    /**
     * Stops the projection if it is still held.
     */
    public void release() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            // Nulling the field makes a second release do nothing.
            mediaProjection = null;
        }
    }
}
