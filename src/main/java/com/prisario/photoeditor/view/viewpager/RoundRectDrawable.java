/*
 * Draws a pill-shaped bar of fixed width, centered horizontally in its bounds. It is filled with
 * the indicator color from resources, or with whatever color a later tint or color filter call
 * supplies. The constructor sets initial bounds of width by height. The corner radius stays half
 * of that constructor height even if the bounds later change.
 */
package com.prisario.photoeditor.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.res.ColorRes;

public class RoundRectDrawable extends Drawable {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float boundLeft;
    private float boundRight;
    private int height;
    private int width;

    public RoundRectDrawable(Context context, int width, int height) {
        this.paint.setColor(ContextCompat.getColor(context, ColorRes.indicatorColor));
        this.width = width;
        this.height = height;
        this.setBounds(0, 0, width, height);
    }


    @Override
    public void draw(Canvas canvas) {
        this.boundLeft = (float) this.getBounds().left;
        this.boundRight = (float) this.getBounds().right;
        float radius = (float) this.height / 2.0F;
        // A width of 0 is replaced once by the current bounds width and kept for later draws.
        if (this.width == 0) {
            this.width = (int) (this.boundRight - this.boundLeft);
        }

        float left = this.boundLeft + this.boundRight;
        float x = left / 2.0F;
        // Drawing is skipped unless the bounds start at or after 0, are non-empty and are at least
        // as wide as the bar. For example, with bounds 0..100 and width 40, the bar spans 30..70.
        if (this.boundLeft >= 0.0F && this.boundRight > this.boundLeft && this.width <= this.boundRight - this.boundLeft) {
            canvas.drawRoundRect(new RectF(x - (float) this.width / 2.0F, (float) this.getBounds().top, x + (float) this.width / 2.0F, (float) this.getBounds().bottom), radius, radius, this.paint);
        }

    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        super.setColorFilter(color, mode);
        // Draw reads only this paint, so the given color becomes the fill color outright.
        this.paint.setColor(color);
    }

    @Override
    public void setTint(int tintColor) {
        super.setTint(tintColor);
        // As with setColorFilter, the tint color becomes the paint's fill color directly.
        this.paint.setColor(tintColor);
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }
}
