/*
 * A mutable bean with setters, so a JSON reader can fill it. The title takes no part in equality:
 * two rows with the same type and path are equal even if their titles differ. hashCode uses the
 * same two fields, so equal rows always hash alike.
 */
package com.prisario.photoeditor.entity;

import android.text.TextUtils;

/**
 * A row of the built-in sticker page, read from JSON: type 0 is a title row, type 1 a sticker
 * with the path of its image. Two stickers are equal when type and path match.
 */
public class DefaultSticker {
    private int type;
    private String title;
    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DefaultSticker)) {
            return false;
        }
        DefaultSticker other = (DefaultSticker) o;
        // TextUtils.equals treats two null paths as equal, so two type 0 title rows without paths
        // are equal whatever their titles.
        return type == other.type && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; for example, type 1 with a null path hashes to 31.
        return 31 * type + (path == null ? 0 : path.hashCode());
    }
}
