package app.model;

/**
 * Plain value holder with public, mutable fields.
 */
public class StreamParams {
    public String title;
    public String url;
    public int width;
    public int height;

    public StreamParams(String title, String url, int width, int height) {
        this.title = title;
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
