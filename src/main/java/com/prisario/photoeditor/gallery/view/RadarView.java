/*
 * startScan runs an endless animator whose value becomes the sweep's rotation, redrawing the view
 * on each frame; stopScan and detaching cancel it. The gradient shader depends on the view's
 * centre, so it is rebuilt on every size change before it is drawn.
 */
package com.prisario.photoeditor.gallery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The radar of the similar-photo scan: rings and a sweep turning while the scan runs.
 */
public class RadarView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mAngle;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel wide.
        mRingPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mRingPaint.setColor(0x661FC46F);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fades from transparent to the green tint around the full circle, so rotating it looks
        // like a turning beam.
        mSweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, 0xAA1FC46F));
    }

    public void startScan() {
        // A second start while running does nothing, so only one animator ever drives mAngle.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        // One full turn every two seconds, at constant speed.
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopScan() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Clearing the field lets a later startScan create a new animator; mAngle keeps its
            // last value.
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the outer ring inside the view.
        float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            // Draws rings at one, two and three thirds of the radius.
            canvas.drawCircle(cx, cy, radius * i / 3, mRingPaint);
        }
        // The rotation is saved and restored so that it affects only the sweep, not the rings.
        canvas.save();
        canvas.rotate(mAngle, cx, cy);
        canvas.drawCircle(cx, cy, radius, mSweepPaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the redraws once the view has left the window.
        stopScan();
        super.onDetachedFromWindow();
    }
}
