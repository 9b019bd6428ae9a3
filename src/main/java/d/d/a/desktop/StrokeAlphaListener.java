/*
 * Maps seek bar progress to an alpha from 0 to 255. It stores that alpha in DesktopView, applies
 * it to the current sketch view and shows it on the preview circle as a view alpha from 0 to 1.
 */
package d.d.a.desktop;

import android.widget.SeekBar;

import com.jalnetor.intelligentclass.Service.DesktopView;

/**
 * 画笔透明度调节监听器，修改画笔样式对象的透明度
 */
public class StrokeAlphaListener implements SeekBar.OnSeekBarChangeListener {
    public final DesktopView view;
    public StrokeAlphaListener(DesktopView view) {
        this.view = view;
    }


    /**
     * 处理画笔透明度调节事件
     * @param seekBar 进度条对象
     * @param progress 当前进度
     * @param fromUser 是否是用户操作
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        //范围：0 ~ 255
        int alpha = progress * 255 / 100;
        // For example, progress 50 gives 50*255/100 = 127 by integer division, and progress 100
        // gives 255. The formula maps 0–100 onto 0–255.
        setStrokeAlpha(alpha);
        // The stored value and the open sketch view get the same alpha.
        DesktopView.getCurrentSketchView(this.view).setStrokeAlpha(alpha);
        // 同时修改透明度，View的透明度范围为0 ~ 1
        DesktopView.getStrokeAlphaCircle(this.view).setAlpha(alpha / 255f);
    }

    /**
     * Goes through DesktopView's static setter so that the stored alpha matches the one given to
     * the sketch view.
     */
    private void setStrokeAlpha(int alpha) {
        DesktopView.setStrokeAlpha(view,alpha);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
