/*
 * Data holder for one image folder: name, path, cover image and its images.
 */
package photo.picker.bean;

import java.util.List;

/**
 * 图片文件夹
 */
public class FolderItem {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> images;
}
