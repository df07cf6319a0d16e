/*
 * Drawable that paints a blue pill-shaped bar, centred horizontally in its bounds. It is a rounded
 * rectangle with a corner radius of half the bounds' height and a width fixed at construction. A
 * width of 0 means the bar fills the bounds' width.
 */
package com.prisario.photoeditor.myview.viewpager;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundRectDrawable extends Drawable {
    private Paint paint;
    private float left, right, height, radius;
    private int width;

    public RoundRectDrawable(int width) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF578FFE);
        this.width = width;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        left = getBounds().left;
        right = getBounds().right;
        height = getBounds().bottom - getBounds().top;
        radius = height / 2F;
        // A zero width is replaced by the first drawn bounds' width and kept, so later bounds
        // changes don't resize the bar.
        if (width == 0) {
            width = (int) (right - left);
        }
        float centerX = (right + left) / 2F;
        // The bar is skipped when it is wider than the bounds, when it starts left of zero, or
        // when the bounds have no width. Width 40 in bounds (0, 0, 100, 12) gives a rect from 30
        // to 70 with radius 6.
        if (left >= 0 && right > left && width <= (right - left)) {
            RectF rectF = new RectF(centerX - width / 2F, getBounds().top, centerX + width / 2F, getBounds().bottom);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
