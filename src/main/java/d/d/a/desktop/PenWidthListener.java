package d.d.a.desktop;

import android.widget.SeekBar;

import com.jalnetor.intelligentclass.Service.DesktopView;

/**
 * 画笔宽度进度条监听器
 */
public class PenWidthListener implements SeekBar.OnSeekBarChangeListener {
    public final DesktopView view;

    public PenWidthListener(DesktopView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Sends the raw progress with mode 2, the pen. PenSizeListener uses the same setter with
        // mode 1, the eraser.
        this.view.setStrokeSize(progress, 2);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
