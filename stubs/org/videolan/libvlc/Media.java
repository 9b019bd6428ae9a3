/*
 * Stand-in for libVLC's Media: it keeps the stream address; nothing is opened or decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void release() {
    }
}
