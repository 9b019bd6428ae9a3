/*
 * Asks the callback to add a sketch while the adapter has fewer than 11 positions, which means at
 * most 9 sketches; at 10 sketches, or when there is no callback, it shows a limit toast instead.
 */
package photo.picker.adapter;

import android.view.View;
import android.widget.Toast;

import photo.picker.R;

public class SketchAddListener implements View.OnClickListener {

    public final SketchAdapter adapter;

    public SketchAddListener(SketchAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v) {
        if (SketchAdapter.getCallback(adapter)!=null && adapter.getCount()<11){
            SketchAdapter.getCallback(adapter).onAddClicked();
        }else {
            Toast.makeText(SketchAdapter.getContext(adapter),R.string.sketch_count_alert,Toast.LENGTH_SHORT).show();
        }
    }
}
