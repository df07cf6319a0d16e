/*
 * Draws a tip bubble's background and reports padding that keeps content clear of its pointer
 * strip and rounded edges. Every size comes from one 8 dp value, which the constructor converts to
 * pixels.
 */
package common.app.editor.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import photo.selfie.beauty.candy.camera.R;

/**
 * Background of a tip bubble: a rounded box in the app's theme colour with a small pointer at the
 * top right, towards the button the tip is about.
 */
public class ActivityBackgroundDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pointer;

    public ActivityBackgroundDrawable(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.this_blue));
        // 8 dp in pixels, used as the pointer height, half the pointer's base width and the corner
        // radius. At density 2 it is 16 px.
        pointer = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The box starts one pointer height below the top, so the triangle has a strip to sit in.
        RectF box = new RectF(b.left, b.top + pointer, b.right, b.bottom);
        canvas.drawRoundRect(box, pointer, pointer, paint);
        Path path = new Path();
        // The apex sits three pointer heights in from the right edge. With 16 px and bounds 300 px
        // wide, it is at 252 and the base runs from 236 to 268.
        float x = b.right - pointer * 3;
        path.moveTo(x - pointer, box.top);
        path.lineTo(x, b.top);
        path.lineTo(x + pointer, box.top);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean getPadding(Rect padding) {
        int p = (int) pointer;
        // The top padding is doubled so it clears the pointer strip as well as the inner margin.
        padding.set(p, p * 2, p, p);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
