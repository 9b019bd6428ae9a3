/*
 * On each click, passes the sketch at the position fixed at bind time to the adapter callback's
 * onSketchClicked.
 */
package photo.picker.adapter;

import android.view.View;

public class SketchItemClickListener implements View.OnClickListener {
    public final int position;
    public final SketchAdapter adapter;

    public SketchItemClickListener(SketchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SketchAdapter.getCallback(adapter).onSketchClicked(adapter.getItem(position));
    }
}
