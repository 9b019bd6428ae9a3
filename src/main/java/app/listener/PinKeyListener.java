/*
 * Turns a press of the delete key in the PIN box into a call to fragment.deleteLastCode.
 */
package app.listener;

import android.view.KeyEvent;
import android.view.View;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

/**
 * 投屏密码输入框按键监听器，按下删除键时删除最后一位
 */
public class PinKeyListener implements View.OnKeyListener {
    public final PrjScreenFragment fragment;

    public PinKeyListener(PrjScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of DEL is handled, so one press deletes once. deleteLastCode's
        // result decides whether the event is consumed, and every other key returns false and
        // passes through.
        if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return fragment.deleteLastCode();
        }
        return false;
    }
}
