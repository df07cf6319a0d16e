/*
 * Composes one bitmap from three layers in drawing order: background, fitted photo, then frame.
 * Nothing is recycled. When the photo itself is returned, the caller still shares that bitmap and
 * must not treat it as a new one.
 */
package com.prisario.photoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Puts a photo into a border style: the background fills the picture, the photo is fitted into
 * its middle (a tenth of the size left free on every side) and the frame is drawn on top. The
 * picture has the background's size; without a background or frame the photo is returned.
 */
public class BitmapComposer {

    public static Bitmap compose(Bitmap photo, Bitmap background, Bitmap frame) {
        if (background == null || frame == null) {
            return photo;
        }
        int w = background.getWidth();
        int h = background.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(background, 0, 0, paint);
        RectF window = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        Matrix matrix = new Matrix();
        // CENTER keeps the photo's aspect ratio. With a 1000x800 background the window is 800x640
        // at (100, 80), and a 400x400 photo is scaled by 1.6 to 640x640, placed at x 180 to 820.
        matrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), window, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(photo, matrix, paint);
        canvas.drawBitmap(frame, null, new Rect(0, 0, w, h), paint);
        return out;
    }
}
