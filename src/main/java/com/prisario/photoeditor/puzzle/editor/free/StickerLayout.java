/*
 * Holds one free-mode photo's starting centre, size and rotation, and turns them into a sticker
 * matrix for a given view size.
 */
package com.prisario.photoeditor.puzzle.editor.free;

import android.graphics.Matrix;

import com.prisario.photoeditor.myview.sticker.Sticker;

/**
 * Where one photo of the free mode first lies: its centre as fractions of the view's width and
 * height, its longer side as a fraction of the view's shorter side, and its rotation in degrees.
 */
public class StickerLayout {
    final float x;
    final float y;
    final float size;
    final float rotation;

    StickerLayout(float x, float y, float size, float rotation) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.rotation = rotation;
    }

    /**
     * Sets the sticker's matrix for a view of the given size.
     */
    public void place(Sticker sticker, int width, int height) {
        // For a 1080x1920 view, a 1000x500 sticker and size 0.5, the scale is 0.5 * 1080 / 1000 =
        // 0.54.
        float scale = size * Math.min(width, height) / Math.max(sticker.getWidth(), sticker.getHeight());
        float cx = x * width;
        float cy = y * height;
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        // Shifts the scaled picture so its centre lands on (cx, cy); with the numbers above and x
        // 0.5, the left edge is 540 - 270 = 270.
        matrix.postTranslate(cx - sticker.getWidth() * scale / 2, cy - sticker.getHeight() * scale / 2);
        // Rotating last, about the photo's own centre, turns it in place without moving that
        // centre.
        matrix.postRotate(rotation, cx, cy);
    }
}
