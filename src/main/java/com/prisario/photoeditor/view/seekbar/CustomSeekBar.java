/*
 * Extends SeekBar by animating the inherited mThumbRadius between its starting size and 1.4 times
 * that size. While mShowValue is set, it also draws the progress number above the thumb. animStart
 * is called from outside this class, once when a drag starts and once when it stops.
 */
package com.prisario.photoeditor.view.seekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * {@link SeekBar} whose thumb grows and shows the value above it while it is dragged.
 */
public class CustomSeekBar extends SeekBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBaseRadius;
    private ValueAnimator mAnimator;
    private boolean mShowValue;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is captured once, after SeekBar's constructor set it, so repeated drags grow
        // to 1.4 times the original size instead of compounding.
        mBaseRadius = mThumbRadius;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Grows the thumb and shows the value (true, drag started) or shrinks it back (false). */
    public void animStart(boolean start) {
        // Cancelling first stops an older animation's updates from competing with this one; the
        // new animation starts from whatever radius was reached.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mShowValue = start;
        mAnimator = ValueAnimator.ofFloat(mThumbRadius, start ? mBaseRadius * 1.4f : mBaseRadius);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThumbRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowValue) {
            // The baseline sits half a text size above the thumb's top edge, so the number stays
            // clear of the thumb as it grows.
            float y = getHeight() / 2f - mThumbRadius - mTextPaint.getTextSize() / 2f;
            canvas.drawText(String.valueOf(getProgress()), getThumbX(), y, mTextPaint);
        }
    }
}
