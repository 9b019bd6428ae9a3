/*
 * When the text popup closes, copies the input's text, text size and maximum width into the given
 * StrokeRecord and adds that record to the current sketch view.
 */
package d.d.a.desktop;

import android.widget.PopupWindow;

import com.jalnetor.intelligentclass.Service.DesktopView;

import app.whiteboard.bean.StrokeRecord;

/**
 * 文本编辑弹窗关闭监听器，弹窗关闭时将输入的文本写入笔迹记录并添加到画板
 */
public class TextEditDismissListener implements PopupWindow.OnDismissListener {
    public final StrokeRecord textItem;
    public final DesktopView view;
    public TextEditDismissListener(DesktopView view, StrokeRecord textItem) {
        this.view = view;
        this.textItem = textItem;
    }

    @Override
    public void onDismiss() {
        // With empty input nothing is copied or added, so the record never reaches the sketch.
        if(!DesktopView.getTextInput(this.view).getText().toString().equals("")){
            textItem.text = DesktopView.getTextInput(this.view).getText().toString();
            textItem.textPaint.setTextSize(DesktopView.getTextInput(this.view).getTextSize());
            // TextView.getMaxWidth gives the maximum width in pixels, or -1 when the maximum was
            // set in ems instead.
            textItem.textWidth = DesktopView.getTextInput(this.view).getMaxWidth();
            DesktopView.getCurrentSketchView(this.view).addStrokeRecord(textItem);
        }
    }
}
