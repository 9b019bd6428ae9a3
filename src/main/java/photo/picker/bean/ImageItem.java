package photo.picker.bean;

/**
 * 图片
 */
public class ImageItem {
    public String path;
    public String name;

    public ImageItem(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Two images are the same when their paths match ignoring case.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && path.equalsIgnoreCase(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        // Lower-cased so paths equal ignoring case share a hash. path must never be null.
        return path.toLowerCase().hashCode();
    }
}
