/*
 * Feeds a grid of square image thumbnails that can start with a camera cell at position 0, and
 * keeps track of which images are selected. When showCamera is set, every image moves down one
 * position and getItem returns null for the camera cell. The two view types stop camera cells and
 * image cells from being recycled into each other. setData replaces the images and clears the
 * selection, selectImage adds to the selection by path, and each bound cell shows a checkmark and
 * a mask for selected images. Thumbnails load through Picasso at the size worked out in the
 * constructor.
 */
package photo.picker.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import photo.picker.R;
import photo.picker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片Adapter
 */
public class ImageGridAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public boolean showCamera = true;
    /**
     * When false, bindData hides the checkmark and leaves the mask as it already was.
     */
    public boolean showCheckmark = true;
    /**
     * Side length in pixels of each square thumbnail, fixed at construction.
     */
    public final int imageSize;
    public List<ImageItem> images = new ArrayList<>();
    /**
     * Selected images, held as objects taken from images; bindData calls contains on this list to
     * draw the selected state.
     */
    public List<ImageItem> selectedImages = new ArrayList<>();

    public void setShowCamera(boolean b) {
        // An unchanged value returns early, so the grid is not redrawn for nothing.
        if (showCamera == b) return;

        showCamera = b;
        notifyDataSetChanged();
    }

    /**
     * Cells are square, and their side is the screen width divided by columnCount with the
     * remainder dropped: 1080 px / 3 = 360 px. columnCount must not be 0.
     */
    public ImageGridAdapter(Context context, boolean showCamera, int columnCount, int w) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        imageSize = point.x / columnCount;
    }

    /**
     * The selection is dropped first, since its entries belong to the previous data set. A null or
     * empty list is replaced by a new empty one, and a non-empty one is kept by reference.
     */
    public void setData(List<ImageItem> images) {
        selectedImages.clear();

        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 20 images with the camera cell give 21 positions.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public ImageItem getItem(int i) {
        if (showCamera) {
            if (i == 0) {
                return null;
            }
            return images.get(i - 1);
        } else {
            return images.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Type 0 is the camera cell and 1 is an image cell; because two types are declared, the list
     * only passes in a recycled view of the same type.
     */
    @Override
    public int getItemViewType(int i) {
        return (showCamera && i == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        if (type == 0) {
            // The camera cell is inflated anew on every call and never reuses the recycled view or
            // a holder.
            return inflater.inflate(R.layout.list_item_camera, viewGroup, false);
        }
        ImageViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_image, viewGroup, false);
            holder = new ImageViewHolder(view);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }
        if (holder != null) {
            holder.bindData(getItem(i));
        }
        return view;
    }

    /**
     * Adds to the current selection rather than replacing it. Each path is matched against the
     * loaded images ignoring case, and the first match is taken. A path with no match is skipped,
     * so this only selects anything after setData. The grid refreshes only if the selection is not
     * empty afterwards.
     */
    public void selectImage(ArrayList<String> paths) {
        for (String path : paths) {
            ImageItem image = null;
            if (images != null && images.size() > 0) {
                for (ImageItem candidate : images) {
                    if (candidate.path.equalsIgnoreCase(path)) {
                        image = candidate;
                        break;
                    }
                }
            }
            if (image != null)
                selectedImages.add(image);
        }
        if (selectedImages.size() > 0)
            notifyDataSetChanged();
    }

    class ImageViewHolder {
        public ImageView image;
        public ImageView checkmark;
        public View mask;

        public ImageViewHolder(View view) {
            image = view.findViewById(R.id.image);
            checkmark = view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        /**
         * Null, which is the camera position, is skipped.
         */
        void bindData(final ImageItem data) {
            if (data == null)
                return;
            if (showCheckmark) {
                checkmark.setVisibility(View.VISIBLE);
                if (selectedImages.contains(data)) {
                    checkmark.setImageResource(R.drawable.btn_selected);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    checkmark.setImageResource(R.drawable.btn_unselected);
                    mask.setVisibility(View.GONE);
                }
            } else {
                checkmark.setVisibility(View.GONE);
            }

            // Names containing "assets" load from the APK assets. Others load from disk, and a
            // missing file shows the error drawable in place of the cell's earlier image.
            if (!data.name.contains("assets")) {
                File file = new File(data.path);
                if (file.exists()) {
                    RequestCreator builder = Picasso.with(context).load(file);
                    builder.error(R.drawable.default_error);
                    builder.tag(TAG);
                    builder.resize(imageSize, imageSize);
                    builder.centerCrop();
                    builder.into(image, null);
                } else {
                    // Cancels any pending load into this reused view, so it cannot replace the
                    // error image afterwards.
                    Picasso.with(context).cancelRequest(image);
                    image.setImageResource(R.drawable.default_error);
                }
            } else {
                // Asset images load through the android_asset URI without an existence check.
                RequestCreator builder = Picasso.with(context).load("file:///android_asset/" + data.path);
                builder.error(R.drawable.default_error);
                builder.tag(TAG);
                builder.resize(imageSize, imageSize);
                builder.centerCrop();
                builder.into(image, null);
            }
        }
    }

    /**
     * Tag put on every thumbnail request, so Picasso can pause or cancel them as a group.
     */
    private static final String TAG = "MultiImageSelectorFragment";
}
