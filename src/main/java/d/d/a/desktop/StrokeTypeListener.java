/*
 * Maps the checked stroke-type radio button to a type code from 2 to 6, stored in DesktopView, and
 * to a matching icon. It then applies the stored type to the current sketch view and closes the
 * stroke popup.
 */
package d.d.a.desktop;

import android.widget.RadioGroup;

import com.jalnetor.intelligentclass.R;
import com.jalnetor.intelligentclass.Service.DesktopView;

/**
 * 笔迹类型选择监听器，装载不同的类型的笔迹
 */
public class StrokeTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final DesktopView view;

    public StrokeTypeListener(DesktopView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int resId;
        // For example, the line button stores 3 and shows the line icon, and the text button
        // stores 6 and shows the text icon.
        if(checkedId == R.id.stroke_type_rbtn_draw){
            DesktopView.setStrokeType(this.view,2);
            resId = R.drawable.stroke_type_rbtn_draw;
        }
        else if(checkedId == R.id.stroke_type_rbtn_line){
            DesktopView.setStrokeType(this.view,3);
            resId = R.drawable.stroke_type_rbtn_line;
        }
        else if(checkedId == R.id.stroke_type_rbtn_circle){
            DesktopView.setStrokeType(this.view,4);
            resId = R.drawable.stroke_type_rbtn_circle;
        }
        else if(checkedId == R.id.stroke_type_rbtn_rectangle){
            DesktopView.setStrokeType(this.view,5);
            resId = R.drawable.stroke_type_rbtn_rectangle;
        }
        else if(checkedId == R.id.stroke_type_rbtn_text){
            DesktopView.setStrokeType(this.view,6);
            resId = R.drawable.stroke_type_rbtn_text;
        }
        else {
            // For any other id the stored type is left as it was and the draw icon is shown.
            resId = R.drawable.stroke_type_rbtn_draw;
        }
        DesktopView.getStrokeIcon(this.view).setImageResource(resId);
        // The type is read back from DesktopView, so the sketch view gets the value just set, or
        // the earlier one in the fallback case.
        DesktopView.getCurrentSketchView(this.view).setStrokeType(DesktopView.getStrokeType(this.view));
        // The popup closes after every selection, including the fallback.
        DesktopView.getStrokePopup(this.view).dismiss();
    }
}
