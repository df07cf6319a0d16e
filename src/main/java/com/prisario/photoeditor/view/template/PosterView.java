/*
 * Draws the photo and frame given to setBitmaps through one drawPoster, both on screen and into an
 * export bitmap. The layout always uses the view's own width and height, so the view must be laid
 * out before createBitmap.
 */
package com.prisario.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The poster tool's preview: the photo filling the view (centre-cropped) with the poster
 * template's frame picture stretched over it. Without a frame only the photo shows.
 */
public class PosterView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Bitmap frameBitmap;

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmaps(Bitmap bitmap, Bitmap frameBitmap) {
        this.bitmap = bitmap;
        this.frameBitmap = frameBitmap;
        invalidate();
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    /**
     * Draws the poster into a new bitmap of the given size, with the view's drawing scaled by
     * scale.
     */
    public Bitmap createBitmap(float scale, int width, int height) {
        // The caller picks the size to match the scale: a 540 x 960 view with scale 2 fits 1080 x
        // 1920, and anything drawn past the bitmap's edge is cut off.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        drawPoster(canvas, getWidth(), getHeight());
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPoster(canvas, getWidth(), getHeight());
    }

    private void drawPoster(Canvas canvas, int width, int height) {
        if (bitmap != null) {
            // The larger factor covers the view: a 1000 x 1000 photo in 540 x 960 gets 0.96,
            // becomes 960 wide, and is shifted 210 px left to centre it.
            float s = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(s, s);
            matrix.postTranslate((width - bitmap.getWidth() * s) / 2f, (height - bitmap.getHeight() * s) / 2f);
            canvas.save();
            // Keeps the overflowing sides of the photo inside the poster.
            canvas.clipRect(0, 0, width, height);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
        if (frameBitmap != null) {
            // The frame is stretched to the view's size without keeping its aspect ratio.
            canvas.drawBitmap(frameBitmap, null, new RectF(0, 0, width, height), paint);
        }
    }
}
