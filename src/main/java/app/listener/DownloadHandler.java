/*
 * Forwards a WebView download's URL, content disposition and MIME type to
 * MainActivity.startDownload; the user agent and content length are not passed on.
 */
package app.listener;

import android.webkit.DownloadListener;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 下载监听器
 */
public class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        MainActivity.startDownload(activity, url, contentDisposition, mimetype);
    }
}
