package d.d.a.desktop;

import android.widget.SeekBar;

import com.jalnetor.intelligentclass.Service.DesktopView;

/**
 * 画笔大小调节监听器，修改画笔对象的大小
 */
public class PenSizeListener implements SeekBar.OnSeekBarChangeListener {
    public final DesktopView view;

    public PenSizeListener(DesktopView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Sends the raw progress with mode 1, the eraser. PenWidthListener uses the same setter with
        // mode 2, the pen.
        this.view.setStrokeSize(progress,1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
