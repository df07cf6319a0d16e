/*
 * Drawable that paints one filled circle centred horizontally in its bounds. Its diameter equals
 * the bounds' height, and it is drawn in a default blue until a tint or colour-filter colour
 * replaces it. Bounds are re-read on every draw, so the dot follows any later setBounds call.
 */
package com.prisario.photoeditor.myview.viewpager;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DotDrawable extends Drawable {
    private Paint paint;
    private float left, right, height, radius;

    public DotDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF578FFE);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // These fields are recomputed on each draw. For bounds (10, 0, 50, 20) the radius is 10
        // and the centre is (30, 10).
        left = getBounds().left;
        right = getBounds().right;
        height = getBounds().bottom - getBounds().top;
        radius = height / 2F;
        float centerX = (right + left) / 2F;
        // Nothing is drawn when the bounds start left of zero or have no width.
        if (left >= 0 && right > left) {
            canvas.drawCircle(centerX, getBounds().top + radius, radius, paint);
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
        // 返回图像的透明度值
        // TRANSLUCENT(半透明) ， TRANSPARENT(全透明)， OPAQUE（不透明），UNKNOWN（未知）
        return PixelFormat.UNKNOWN;
    }

    /**
     * Tint works by replacing the paint colour outright.
     */
    @Override
    public void setTint(int color) {
        super.setTint(color);
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        super.setColorFilter(color, mode);
        paint.setColor(color);
    }
}
