/*
 * Preview of a pen size: a half-transparent black rounded rectangle filling the view, with a white
 * circle outline of the set radius at its centre. setRadius stores the radius and invalidates the
 * view, so the next draw uses it.
 */
package com.prisario.photoeditor.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lb.library.DensityUtils;

public class PenSizeView extends View {

    private float radius;
    private final RectF backgroundRectF;
    private final Paint paint = new Paint();
    private final int roundRadius;

    public PenSizeView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        roundRadius = DensityUtils.dp2px(context, 6f);
        // The stroke is a sixth of the 6dp corner radius, i.e. 1dp, and applies to both the
        // background and the circle.
        paint.setStrokeWidth(roundRadius / 6f);
        backgroundRectF = new RectF(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0x80000000);
        // Only right and bottom change. Left and top stay 0, so the rectangle follows the view's
        // current size on each draw.
        backgroundRectF.bottom = getHeight();
        backgroundRectF.right = getWidth();
        canvas.drawRoundRect(backgroundRectF, roundRadius, roundRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
