/*
 * Treats the edit text as a one-character slot. Each typed character is moved into the fragment's
 * code buffer and shown in the code view at the current index. The edit text is then cleared for
 * the next digit.
 */
package app.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;

/**
 * 投屏密码输入框监听器，在密码界面改变时作出反映
 */
public class PinInputWatcher implements TextWatcher {

    public final PrjScreenFragment fragment;

    public PinInputWatcher(PrjScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the field below fires this watcher again with empty text, and this check turns
        // that call into a no-op.
        if(!s.toString().equals("")){
            String code = s.toString();
            // The field is cleared even when the character is rejected, so a fifth digit or pasted
            // text is dropped.
            fragment.et_item_tou.setText("");
            // 每次只接收一位，最多4位
            if (code.length() == 1 && PrjScreenFragment.getCodeBuffer(fragment).length() < 4) {
                PrjScreenFragment.getCodeBuffer(fragment).append(code);
                // This reads buffer.charAt(codeIndex), so codeIndex must equal the buffer length
                // before the append. For example, after '1' and '2' the index is 2: the third
                // digit lands at buffer[2] and in view 2, and then nextCodeIndex moves the index
                // to 3.
                PrjScreenFragment.getCodeViews(fragment)[PrjScreenFragment.getCodeIndex(fragment)].setText(String.valueOf(PrjScreenFragment.getCodeBuffer(fragment).charAt(PrjScreenFragment.getCodeIndex(fragment))));
                PrjScreenFragment.nextCodeIndex(fragment);
            }
        }
    }
}
