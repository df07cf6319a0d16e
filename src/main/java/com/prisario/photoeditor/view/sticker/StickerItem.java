/*
 * A drawable sticker that also carries the path it was loaded from, set once in the constructor
 * and returned unchanged by getPath.
 */
package com.prisario.photoeditor.view.sticker;

import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.myview.sticker.DrawableSticker;

/**
 * An image sticker that remembers the file or URL it was loaded from.
 */
public class StickerItem extends DrawableSticker {
    private final String path;

    public StickerItem(Drawable drawable, String path) {
        super(drawable);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
