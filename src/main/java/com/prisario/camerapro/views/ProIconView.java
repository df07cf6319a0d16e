/*
 * Draws a filled circle in the bottom background color behind the rotatable image. onSizeChanged
 * sizes the circle, and onDraw paints it before the superclass draws the image over it.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prisario.camerapro.views.rotate.RotateImageView;
import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class ProIconView extends RotateImageView {

    private Paint paint;
    private int minSize;

    public ProIconView(Context context) {
        super(context);
        initPaint();
    }

    public ProIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.bottom_background_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half of minSize, which stays 0 until the first size change, so no circle
        // shows before layout.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, minSize / 2, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The diameter is the shorter side, capped at DensityUtils.dp2px of 34. A 48x40 px view
        // where that gives 68 px yields 40, radius 20.
        minSize = Math.min(Math.min(w, h), DensityUtils.dp2px(getContext(), 34f));
    }
}
