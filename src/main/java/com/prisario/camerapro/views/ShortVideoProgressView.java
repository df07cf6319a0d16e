/*
 * Draws a circular progress ring: a grey full circle, with a primary-colored arc over it that
 * starts at the top and sweeps clockwise. The sweep follows valueAnimator as it counts from 0 to
 * 360 over 15 seconds, and each update stores the angle and redraws. Nothing moves until
 * startAnimation is called.
 */
package com.prisario.camerapro.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class ShortVideoProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    private int strokeSize;

    private RectF rectF;
    private Paint paint;
    private ValueAnimator valueAnimator;
    private int progressSweepAngle;
    private final int progressColor;

    public ShortVideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeSize = DensityUtils.dp2px(context, 5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        progressColor = context.getResources().getColor(R.color.cameracolorPrimary);
        paint.setStrokeWidth(strokeSize);

        valueAnimator = ValueAnimator.ofInt(0, 360);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setDuration(15 * 1000);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progressSweepAngle = (int) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xFFCCCCCC);
        // -90 degrees puts the start at twelve o'clock. The grey track is drawn first so the
        // progress arc covers it.
        canvas.drawArc(rectF, -90, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(rectF, -90, progressSweepAngle, false, paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets the oval by half the stroke so the stroke stays inside the view: a 100 px view
        // with a 10 px stroke gets bounds from 5 to 95.
        float inSpace = strokeSize / 2.0F;
        rectF = new RectF(inSpace, inSpace, w - inSpace, h - inSpace);
    }

    /**
     * Takes no arguments, so it is separate from View.startAnimation(Animation); it starts the
     * sweep from 0.
     */
    public void startAnimation() {
        valueAnimator.start();
    }


}
