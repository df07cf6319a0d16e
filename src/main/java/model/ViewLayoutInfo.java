/*
 * Immutable record of a preview's placement, set once through the constructor and read from public
 * final fields. Note that the constructor takes height before width.
 */
package model;

/**
 * Where a module's preview sits in its frame: top margin, gravity and size, so another screen can
 * lay out a picture in the same place.
 */
public class ViewLayoutInfo {
    public final int topMargin;
    public final int gravity;
    public final int height;
    public final int width;

    public ViewLayoutInfo(int topMargin, int gravity, int height, int width) {
        this.topMargin = topMargin;
        this.gravity = gravity;
        this.height = height;
        this.width = width;
    }
}
