/*
 * Pre-draw listener that, while DesktopView's static sketchWidth and sketchHeight are both 0,
 * copies the current sketch view's measured size into them.
 */
package d.d.a.desktop;

import android.view.ViewTreeObserver;

import com.jalnetor.intelligentclass.Service.DesktopView;

/**
 * 测量画板尺寸监听器，首次绘制前记录画板的尺寸
 */
public class MeasureSizeListener implements ViewTreeObserver.OnPreDrawListener {
    public final DesktopView view;
    public MeasureSizeListener(DesktopView view) {
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // Both being 0 means no size has been recorded yet; once a size is set, later passes skip
        // this, so later resizes are not picked up.
        if (DesktopView.sketchWidth ==0 && DesktopView.sketchHeight == 0) {
            // 获取SketchView宽高
            int measuredHeight = DesktopView.getCurrentSketchView(this.view).getMeasuredHeight();
            int measuredWidth = DesktopView.getCurrentSketchView(this.view).getMeasuredWidth();
            DesktopView.sketchWidth = measuredWidth;
            DesktopView.sketchHeight = measuredHeight;
        }
        // Returning true lets every draw go ahead; the listener stays registered.
        return true;
    }
}
