/*
 * Backs a list of image folders that also holds an extra "all" row, which shows the total image
 * count, "/sdcard" as its path and a cover taken from one of the folders. The mode field decides
 * where that row sits: in mode 3 it is position 1 and the row count equals the folder count, and
 * in every other mode it is position 0 and each folder moves down one position. getCount, getItem
 * and getView must all use the same mapping. getView also marks the row at selectedPosition with
 * an indicator. Covers load through Picasso, either from a file on disk or from the app's assets.
 */
package photo.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import photo.picker.R;
import photo.picker.bean.FolderItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹列表Adapter
 */
public class FolderAdapter extends BaseAdapter {

    /**
     * Folders behind the rows; it starts empty and setItems puts an empty list in place of null,
     * so it is not null unless the public field is assigned directly.
     */
    public List<FolderItem> items = new ArrayList<>();

    public Context context;
    public LayoutInflater inflater;
    /**
     * Row layout switch: 3 puts the "all" row at position 1, and 2 or any other value puts it
     * first.
     */
    public int mode;

    public FolderAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null or empty list is replaced by a new empty one, so the adapter never holds null and
     * the caller's list is left alone.
     */
    public void setItems(List<FolderItem> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    // In mode 3 the "all" row takes position 1 instead of being added in front
    @Override
    public int getCount() {
        if (mode == 2) {
            return items.size() + 1;
        } else if (mode == 3) {
            return items.size();
        } else {
            return items.size() + 1;
        }
    }

    /**
     * Returns null for the "all" row so callers can tell it apart from a folder; in mode 2, for
     * example, position 3 maps to items[2].
     */
    @Override
    public FolderItem getItem(int i) {
        if (mode == 2) {
            return (i == 0) ? null : items.get(i - 1);
        } else if (mode == 3) {
            // Every position except 1 reads items[i] directly; with 4 folders the rows are
            // items[0], all, items[2] and items[3], so items[1] supplies only the all row's cover.
            return (i == 1) ? null : items.get(i);
        } else {
            return (i == 0) ? null : items.get(i - 1);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        // A recycled row already carries its holder in its tag, set by the FolderViewHolder
        // constructor; a new row is inflated without attaching it, since the list adds it itself.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        if (holder != null) {
            if (mode == 2) {
                if (i == 0) {
                    holder.name.setText(R.string.folder_all);
                    holder.path.setText("/sdcard");
                    // Shows the sum of every folder's image count followed by the localized unit
                    // string, for example 42 and then the unit.
                    holder.size.setText(String.format("%d%s", getTotalImageSize(), getContext(this).getResources().getString(R.string.photo_unit)));
                    // The "all" row takes its cover from the first folder, when one exists.
                    if (items.size() > 0) {
                        FolderItem folder = items.get(0);
                        File file = new File(folder.cover.path);
                        RequestCreator builder = Picasso.with(context).load(file);
                        builder.error(R.drawable.default_error);
                        builder.resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size);
                        builder.centerCrop();
                        builder.into(holder.cover, null);
                    }
                } else {
                    holder.bindData(getItem(i));
                }
            } else if (mode == 3) {
                if (i == 1) {
                    holder.name.setText(R.string.folder_all);
                    holder.path.setText("/sdcard");
                    holder.size.setText(String.format("%d%s", getTotalImageSize(), getContext(this).getResources().getString(R.string.photo_unit)));
                    // Needs at least two folders, because this row takes its cover from items[1].
                    if (items.size() > 1) {
                        FolderItem folder = items.get(1);
                        File file = new File(folder.cover.path);

                        RequestCreator builder = Picasso.with(context).load(file);
                        builder.error(R.drawable.default_error);
                        builder.resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size);
                        builder.centerCrop();
                        builder.into(holder.cover, null);
                    }
                } else {
                    holder.bindData(getItem(i));
                }
            } else {
                if (i == 0) {
                    holder.name.setText(R.string.folder_all);
                    holder.path.setText("/sdcard");
                    holder.size.setText(String.format("%d%s", getTotalImageSize(), getContext(this).getResources().getString(R.string.photo_unit)));
                    if (items.size() > 0) {
                        FolderItem folder = items.get(0);
                        File file = new File(folder.cover.path);

                        RequestCreator builder = Picasso.with(context).load(file);
                        builder.error(R.drawable.default_error);
                        builder.resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size);
                        builder.centerCrop();
                        builder.into(holder.cover, null);
                    }
                } else {
                    holder.bindData(getItem(i));
                }
            }


            // selectedPosition is an adapter position, so it follows the same mode-dependent
            // mapping; INVISIBLE hides the indicator but keeps its layout space.
            if (selectedPosition == i) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * Adds images.size() over all folders: folders of 10 and 32 images give 42, and an empty list
     * gives 0.
     */
    private int getTotalImageSize() {
        int result = 0;
        if (items != null && items.size() > 0) {
            for (FolderItem folderItem : items) {
                result += folderItem.images.size();
            }
        }
        return result;
    }

    /**
     * Adapter position of the highlighted row; the default 0 is the all row in every mode but 3.
     * getView reads it only when rows are bound again.
     */
    public int selectedPosition = 0;

    /**
     * Caches the row's child views and stores itself as the row's tag, which is how getView finds
     * it again when a row is reused.
     */
    class FolderViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView path;
        public TextView size;
        public ImageView indicator;

        public FolderViewHolder(View view) {
            cover = view.findViewById(R.id.cover);
            name = view.findViewById(R.id.name);
            path = view.findViewById(R.id.path);
            size = view.findViewById(R.id.size);
            indicator = view.findViewById(R.id.indicator);
            view.setTag(this);
        }

        /**
         * Null is ignored. A folder with no image list shows "*" and the unit in place of a count.
         * A folder path containing "asset" loads the cover through the android_asset URI with the
         * cover path appended; otherwise the cover path is read as a file. With no cover, the
         * error drawable is set directly, so a recycled row does not keep the previous folder's
         * image.
         */
        void bindData(FolderItem data) {
            if (data == null)
                return;
            name.setText(data.name);
            path.setText(data.path);
            if (data.images != null) {
                size.setText(String.format("%d%s", data.images.size(), getContext(FolderAdapter.this).getResources().getString(R.string.photo_unit)));
            } else {
                size.setText("*" + getContext(FolderAdapter.this).getResources().getString(R.string.photo_unit));
            }
            // 显示图片
            if (data.cover != null) {
                if (!data.path.contains("asset")) {
                    File file = new File(data.cover.path);
                    RequestCreator builder = Picasso.with(getContext(FolderAdapter.this)).load(file);
                    builder.error(R.drawable.default_error);
                    builder.resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size);
                    builder.centerCrop();
                    builder.into(cover, null);
                } else {
                    RequestCreator builder = Picasso.with(getContext(FolderAdapter.this)).load("file:///android_asset/" + data.cover.path);
                    builder.error(R.drawable.default_error);
                    builder.tag(TAG);
                    builder.resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size);
                    builder.centerCrop();
                    builder.into(cover, null);
                }
            } else {
                cover.setImageResource(R.drawable.default_error);
            }
        }
    }

    /**
     * Static accessor that the inner holder uses to reach the adapter's context.
     */
    public static Context getContext(FolderAdapter folderAdapter) {
        return folderAdapter.context;
    }

    /**
     * Tag attached to the asset cover requests; it has the same value as the tag on the image
     * grid's Picasso requests.
     */
    private static final String TAG = "MultiImageSelectorFragment";
}
