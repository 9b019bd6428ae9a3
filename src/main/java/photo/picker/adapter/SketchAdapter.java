/*
 * Shows sketches as a grid whose last cell is an add button, and passes clicks on a sketch, its
 * delete button or the add cell to a SketchCallback through three listener classes. Each cell's
 * height comes from its measured width and the screen's aspect ratio, so thumbnails keep the
 * screen's shape.
 */
package photo.picker.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.NetUtils;
import photo.picker.R;
import app.whiteboard.bean.SketchData;

import java.util.List;

public class SketchAdapter extends BaseAdapter {

    public interface SketchCallback {

        void onSketchClicked(SketchData sketch);

        void onAddClicked();

        void onDeleteClicked(int position);
    }

    public Context context;

    public List<SketchData> sketches;

    /**
     * Last height worked out from a measured cell, reused while a cell has no width yet; it starts
     * at 0.
     */
    public int itemHeight;
    /**
     * Screen width divided by height, for example 1080 / 1920 = 0.5625 in portrait.
     */
    public float aspectRatio;
    public LayoutInflater inflater;
    public SketchCallback callback;

    public SketchAdapter(Context context, List<SketchData> entities, SketchCallback callback) {
        this.context = context;
        aspectRatio = (float) NetUtils.getScreenSize(context).x / (float) NetUtils.getScreenSize(context).y;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
        this.sketches = entities;
    }

    public static SketchCallback getCallback(SketchAdapter adapter) {
        return adapter.callback;
    }

    public static Context getContext(SketchAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getCount() {
        // One extra position for the add cell after the sketches.
        return sketches.size() + 1;
    }

    @Override
    public SketchData getItem(int position) {
        // Reads sketches directly, so the add position has no entry here.
        return sketches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item_sketch_data, null);
        }
        final View rootLay = view.findViewById(R.id.grid_sketch_root_view);
        View sketchLay = view.findViewById(R.id.grid_sketch_lay);
        // Listeners are created on each bind, so they carry the position this view currently
        // shows.
        sketchLay.setOnClickListener(new SketchItemClickListener(this, position));
        ImageView imageView = view.findViewById(R.id.grid_sketch);
        ImageView delete = view.findViewById(R.id.grid_delete);
        delete.setOnClickListener(new SketchDeleteListener(this, position));
        TextView number = view.findViewById(R.id.grid_number);
        ImageView addImage = view.findViewById(R.id.grid_add);
        addImage.setOnClickListener(new SketchAddListener(this));
        // The last position is the add cell whenever at least one sketch exists.
        if (getCount() > 1 && position == getCount() - 1) {
            sketchLay.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
        } else {
            sketchLay.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.GONE);
            // Delete appears only with two or more sketches, so the last remaining sketch cannot
            // be deleted from its cell.
            if (getCount() > 2) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
            SketchData sketch = sketches.get(position);
            if (sketch != null) {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), sketches.get(position).bitmap));
            }
            // Numbers shown start at 1.
            number.setText("" + (position + 1));
        }

        final ViewGroup.LayoutParams lp = rootLay.getLayoutParams();
        // A cell not yet measured reuses the cached height. Otherwise height is width divided by
        // aspectRatio, for example 360 / 0.5625 = 640.
        if (rootLay.getMeasuredWidth() == 0) {
            lp.height = itemHeight;
        } else {
            itemHeight = (int) ((float) rootLay.getMeasuredWidth() / aspectRatio);
            lp.height = itemHeight;
        }
        return view;
    }
}
