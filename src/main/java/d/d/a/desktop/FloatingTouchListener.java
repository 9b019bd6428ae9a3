/*
 * Passes every touch on the floating window view to the server's GestureDetector.
 */
package d.d.a.desktop;

import android.view.MotionEvent;
import android.view.View;

import com.jalnetor.intelligentclass.Service.FloatingWindowServer;

/**
 * 悬浮窗触控事件监听器
 */
public class FloatingTouchListener implements View.OnTouchListener {
    public final FloatingWindowServer server;

    public FloatingTouchListener(FloatingWindowServer server) {
        this.server = server;
    }

    /**
     * The detector's result is returned, so a touch is consumed only when the detector handles it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 调用手势监听进行处理
        return FloatingWindowServer.getGestureDetector(server).onTouchEvent(event);
    }
}
