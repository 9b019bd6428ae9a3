/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc): the real library's native player does not
 * load on a JVM. It keeps the options it is given and nothing else; only the members the app
 * calls are here.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public final List<String> options;
    public boolean released;

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }

    public void release() {
        released = true;
    }
}
