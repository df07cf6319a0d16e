/*
 * Holds one saved burst picture. The path and time are fixed at construction; width and height are
 * set later through the setters and stay 0 until then.
 */
package media;

/**
 * A picture a burst saved: its file, when it was taken and its size once written. Records are
 * the same when their files are.
 */
public class PhotoRecord {
    private final String path;
    private final long time;
    private int width;
    private int height;

    public PhotoRecord(String path, long time) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts, so two records of one file with different times or sizes are equal
        // and hash alike, and a set keeps one of them. The path must not be null, since both
        // methods dereference it.
        return o instanceof PhotoRecord && path.equals(((PhotoRecord) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
