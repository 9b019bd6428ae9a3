/*
 * Runs when the text popup closes and reads DesktopView's stroke type and text input only when the
 * input is non-empty; no state is changed.
 */
package d.d.a.desktop;

import android.widget.PopupWindow;

import com.jalnetor.intelligentclass.Service.DesktopView;

/**
 * 文本弹窗关闭监听器
 */
public class TextPopupDismissListener implements PopupWindow.OnDismissListener {
    public final DesktopView view;
    public TextPopupDismissListener(DesktopView view) {
        this.view = view;
    }

    @Override
    public void onDismiss() {
        // Empty text skips the block entirely.
        if(!DesktopView.getTextInput(this.view).getText().toString().equals("")){
            DesktopView.getStrokeType(this.view);
            DesktopView.getTextInput(this.view).getText().toString();
        }
    }
}
