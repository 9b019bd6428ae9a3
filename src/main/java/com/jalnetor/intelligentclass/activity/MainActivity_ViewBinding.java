/*
 * Binds MainActivity's WebView and two FrameLayout fields from the inflated layout, and clears
 * them again in unbind. The constructor needs all three ids to be present, because
 * Utils.findRequiredViewAsType throws when a view is missing.
 */
package com.jalnetor.intelligentclass.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.jalnetor.intelligentclass.R;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.full_video = Utils.findRequiredViewAsType(source, R.id.full_video, "field 'full_video'", FrameLayout.class);
        target.fl_main = Utils.findRequiredViewAsType(source, R.id.fl_main, "field 'fl_main'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // unbind works only once: the target is cleared first, so a second call throws instead of
        // clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.full_video = null;
        target.fl_main = null;
    }
}
