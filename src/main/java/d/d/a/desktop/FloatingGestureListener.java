/*
 * Turns taps on the floating button into opening the whiteboard and scrolls into moving it.
 */
package d.d.a.desktop;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalnetor.intelligentclass.Service.FloatingWindowServer;

/**
 * 悬浮按钮手势：单击打开白板，拖动移动按钮
 */
public class FloatingGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final FloatingWindowServer server;

    public FloatingGestureListener(FloatingWindowServer server) {
        this.server = server;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        server.openDesktop();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The distance is the old minus the new position, so negating gives the finger's move: a
        // 10 px drag right has distanceX -10 and moves the button +10.
        server.moveButton(-distanceX, -distanceY);
        return true;
    }
}
