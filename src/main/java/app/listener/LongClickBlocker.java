/*
 * Returning true consumes every long press, so the view's default long-click handling never runs.
 */
package app.listener;

import android.view.View;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 长按监听器
 */
public class LongClickBlocker implements View.OnLongClickListener {
    public LongClickBlocker(MainActivity activity) { 
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
