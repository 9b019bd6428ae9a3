/*
 * Sketch list callbacks for DesktopView. Delete removes the entry at a position and refreshes the
 * adapter. Add creates a new SketchData, appends it and opens it, and clicking an item opens that
 * item's data. Opening sets the current sketch view's data, edit mode 1 and the stored stroke
 * type, and then makes the sketch visible.
 */
package d.d.a.desktop;

import com.jalnetor.intelligentclass.Service.DesktopView;

import app.whiteboard.bean.SketchData;
import photo.picker.adapter.SketchAdapter;

/**
 * 画板列表监听器，处理画板数据的添加、选择与移除
 */
public class StrokeListListener implements SketchAdapter.SketchCallback {
    public final DesktopView view;
    public StrokeListListener(DesktopView view) {
        this.view = view;
    }

    @Override
    public void onDeleteClicked(int position) {
        // An out-of-range position throws IndexOutOfBoundsException. The current sketch view's
        // data is not touched here, even if it was the entry removed.
        DesktopView.getSketchDataList(this.view).remove(position);
        DesktopView.getSketchAdapter(this.view).notifyDataSetChanged();
    }

    @Override
    public void onAddClicked() {
        SketchData sketchData = new SketchData();
        // The new data goes at the end of the list before it becomes the current sketch.
        DesktopView.getSketchDataList(this.view).add(sketchData);

        DesktopView.getCurrentSketchView(view).setSketchData(sketchData);
        DesktopView.getCurrentSketchView(view).setEditMode(1);
        // The stored stroke type is applied again, so the new sketch starts with the tool already
        // selected.
        DesktopView.getCurrentSketchView(view).setStrokeType(DesktopView.getStrokeType(view));

        DesktopView.setSketchVisibility(view,true);
    }

    @Override
    public void onSketchClicked(SketchData sketchData){
        // Unlike onAddClicked, the given sketch is not added to the list, so the caller owns its
        // place there.
        DesktopView.getCurrentSketchView(view).setSketchData(sketchData);
        DesktopView.getCurrentSketchView(view).setEditMode(1);
        DesktopView.getCurrentSketchView(view).setStrokeType(DesktopView.getStrokeType(view));

        DesktopView.setSketchVisibility(view,true);
    }
}
