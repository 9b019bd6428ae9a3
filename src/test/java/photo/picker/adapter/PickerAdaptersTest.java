/*
 * Checks the photo picker's two list adapters against hand-built folders and images. FolderAdapter
 * is built with two different second arguments; for each, the tests check where the item-less
 * "all" row sits, the row texts and indicator visibility, and the size each cover was requested
 * at, read from Picasso's private request map. ImageGridAdapter is checked for four things: its
 * camera tile at position 0, a tile size of screen width over three, selection by path regardless
 * of case, and clearing of selection and items on null data.
 */
package photo.picker.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.util.NetUtils;
import photo.picker.R;
import photo.picker.bean.FolderItem;
import photo.picker.bean.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerAdaptersTest {
    final Context context = RuntimeEnvironment.getApplication();
    final FrameLayout parent = new FrameLayout(context);

    /**
     * Builds a folder under /sdcard/<name> whose images are 0.jpg upward; folder("Camera", 3)
     * holds 0.jpg to 2.jpg with 0.jpg as cover, and zero images gives a null cover.
     */
    static FolderItem folder(String name, int images) {
        FolderItem folder = new FolderItem();
        folder.name = name;
        folder.path = "/sdcard/" + name;
        folder.images = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            folder.images.add(new ImageItem(folder.path + "/" + i + ".jpg", i + ".jpg"));
        }
        folder.cover = images > 0 ? folder.images.get(0) : null;
        return folder;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The size Picasso was asked to decode the cover of this row at.
     */
    int coverSize(View row) {
        // Picasso keeps a private map from target view to pending action; looking up the row's
        // cover ImageView gives the action, whose request holds the decode width.
        Map<?, ?> requests = ReflectionHelpers.getField(Picasso.with(context), "targetToAction");
        Object action = requests.get(row.findViewById(R.id.cover));
        return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "request"), "targetWidth");
    }

    @Test
    public void folderListWithAllRow() {
        FolderItem camera = folder("Camera", 3);
        FolderItem shots = folder("Screenshots", 2);
        FolderItem empty = folder("Empty", 0);
        // Images are nulled after building, so this folder has neither a list nor a cover.
        empty.images = null;

        FolderItem assets = folder("assets", 1);
        // With second argument 2, an item-less row comes first, so three folders give four rows;
        // it sums their images, 3+2+1 = 6, and it alone shows the indicator.
        FolderAdapter list = new FolderAdapter(context, 2);
        list.setItems(new ArrayList<>(Arrays.asList(camera, shots, assets)));
        assertEquals(4, list.getCount());
        assertNull(list.getItem(0));
        assertSame(shots, list.getItem(2));
        View all = list.getView(0, null, parent);
        assertEquals("所有图片", text(all, R.id.name));
        assertEquals("6张", text(all, R.id.size));
        assertEquals(View.VISIBLE, all.findViewById(R.id.indicator).getVisibility());
        View first = list.getView(1, null, parent);
        assertEquals("Camera", text(first, R.id.name));
        assertEquals("/sdcard/Camera", text(first, R.id.path));
        assertEquals("3张", text(first, R.id.size));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.indicator).getVisibility());
        // Every cover, including the all row's, is requested at the folder_cover_size dimension in
        // pixels.
        int coverPx = context.getResources().getDimensionPixelSize(R.dimen.folder_cover_size);
        assertEquals(coverPx, coverSize(first));
        assertEquals(coverPx, coverSize(all));
        assertEquals(coverPx, coverSize(list.getView(3, null, parent)));

        // With second argument 3 and the null-image folder among three, the count is 3, the
        // item-less row sits at position 1, and row 2 shows "*" in place of a number.
        FolderAdapter third = new FolderAdapter(context, 3);
        third.setItems(Arrays.asList(camera, shots, empty));
        assertEquals(3, third.getCount());
        assertSame(camera, third.getItem(0));
        assertNull(third.getItem(1));
        assertEquals("*张", text(third.getView(2, null, parent), R.id.size));
        third.setItems(Arrays.asList(camera, shots));
        assertEquals("所有图片", text(third.getView(1, null, parent), R.id.name));

        // A null list still leaves the single item-less row.
        list.setItems(null);
        assertEquals(1, list.getCount());
    }

    @Test
    public void imageGridWithCameraTileAndSelection() {
        ImageItem a = new ImageItem("/sdcard/DCIM/A.jpg", "A.jpg");
        ImageItem b = new ImageItem("/sdcard/DCIM/b.jpg", "b.jpg");
        // With the camera tile on, each tile is a third of the screen width that
        // NetUtils.getScreenSize reports.
        ImageGridAdapter grid = new ImageGridAdapter(context, true, 3, 0);
        Point screen = NetUtils.getScreenSize(context);
        assertEquals(screen.x / 3, grid.imageSize);
        grid.setData(new ArrayList<>(Arrays.asList(a, b)));

        // The camera tile takes position 0 with view type 0 and no item, shifting both images up
        // by one.
        assertEquals(3, grid.getCount());
        assertEquals(0, grid.getItemViewType(0));
        assertNull(grid.getItem(0));
        assertSame(b, grid.getItem(2));
        assertEquals("拍照", ((TextView) grid.getView(0, null, parent)).getText().toString());

        // Paths match regardless of case, so the upper-cased path selects a, while a path with no
        // image is ignored.
        grid.selectImage(new ArrayList<>(Arrays.asList("/SDCARD/dcim/a.JPG", "/sdcard/none.jpg")));
        assertEquals(Arrays.asList(a), grid.selectedImages);
        // A selected tile shows its mask and the btn_selected checkmark; an unselected tile's mask
        // is gone.
        View selected = grid.getView(1, null, parent);
        assertEquals(View.VISIBLE, selected.findViewById(R.id.mask).getVisibility());
        assertEquals(R.drawable.btn_selected,
                shadowOf(((ImageView) selected.findViewById(R.id.checkmark)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, grid.getView(2, null, parent).findViewById(R.id.mask).getVisibility());

        // Turning the camera off removes the offset, and null data clears both the images and the
        // selection.
        grid.setShowCamera(false);
        assertEquals(2, grid.getCount());
        assertSame(a, grid.getItem(0));
        grid.setData(null);
        assertEquals(0, grid.selectedImages.size());
        assertEquals(0, grid.getCount());
    }
}
