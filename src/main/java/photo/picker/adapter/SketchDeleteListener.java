/*
 * Passes a delete click for the position fixed at bind time to the adapter's callback, if one is
 * set, and only while the adapter holds at least one sketch.
 */
package photo.picker.adapter;

import android.view.View;

public class SketchDeleteListener implements View.OnClickListener {

    public final int position;
    public final SketchAdapter adapter;

    public SketchDeleteListener(SketchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        if (adapter.getCount() > 1){
            if (SketchAdapter.getCallback(adapter) != null) {
                SketchAdapter.getCallback(adapter).onDeleteClicked(position);
            }
        }
    }
}
