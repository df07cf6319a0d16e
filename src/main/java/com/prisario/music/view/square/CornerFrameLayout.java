package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is clipped to a rounded rectangle; the radii are given per corner
 * as in {@link Path#addRoundRect(RectF, float[], Path.Direction)} (x/y pairs from top-left,
 * clockwise). Without radii it draws as a plain FrameLayout.
 */
public class CornerFrameLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float[] radiusArray;

    public CornerFrameLayout(Context context) {
        super(context);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadiusArray(float[] radiusArray) {
        this.radiusArray = radiusArray;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radiusArray == null) {
            super.dispatchDraw(canvas);
            return;
        }
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radiusArray, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
