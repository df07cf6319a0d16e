/*
 * Holds the four locations of one brush style and gives the style value identity by its folder
 * path alone. Two styles with the same path are equal even if their url, save path or thumbnail
 * differ, and a style with no url reports that it is not downloadable.
 */
package com.prisario.photoeditor.view.draw;

import java.util.Objects;

/**
 * One brush style of the bitmap pen: a folder of stamp images plus an "icon". A built-in style's
 * path lies in the assets; a downloadable one comes as a zip from {@code url}, saved at
 * {@code savePath} and unpacked into {@code path}.
 */
public class BitmapPenStyle {

    private final String path;
    private final String url;
    private final String savePath;
    private final String thumbPath;

    public BitmapPenStyle(String path, String url, String savePath, String thumbPath) {
        this.path = path;
        this.url = url;
        this.savePath = savePath;
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    /** The remote thumbnail, relative to the resource server. */
    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Only url decides this; the save path and the thumbnail are not checked.
     */
    public boolean isDownloadable() {
        return url != null;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both use only the path, which may be null, so they stay consistent
        // when styles are kept in sets or used as map keys.
        return o instanceof BitmapPenStyle && Objects.equals(((BitmapPenStyle) o).path, path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
