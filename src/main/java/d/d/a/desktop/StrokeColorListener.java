/*
 * Maps the checked color radio button to a DesktopView color constant. It stores that color in
 * DesktopView and sets it on the current sketch view.
 */
package d.d.a.desktop;

import android.widget.RadioGroup;

import com.jalnetor.intelligentclass.R;
import com.jalnetor.intelligentclass.Service.DesktopView;

/**
 * 画笔颜色选择监听器，改变内存中的画笔颜色参数
 */
public class StrokeColorListener implements RadioGroup.OnCheckedChangeListener {
    public final DesktopView view;

    public StrokeColorListener(DesktopView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Black is the default, so an id with no match, such as -1 when the group is cleared,
        // falls back to black.
        int color = DesktopView.COLOR_BLACK;
        if(checkedId == R.id.stroke_color_black){
            color = DesktopView.COLOR_BLACK;
        }
        else if(checkedId == R.id.stroke_color_red){
            color = DesktopView.COLOR_RED;
        }
        else if(checkedId == R.id.stroke_color_green){
            color = DesktopView.COLOR_GREEN;
        }
        else if(checkedId == R.id.stroke_color_orange){
            color = DesktopView.COLOR_ORANGE;
        }
        else if(checkedId == R.id.stroke_color_blue){
            color = DesktopView.COLOR_BLUE;
        }
        // Both the stored color and the open sketch view are updated, so the two stay in step.
        DesktopView.setStrokeColor(this.view,color);
        DesktopView.getCurrentSketchView(this.view).setStrokeColor(color);
    }
}
