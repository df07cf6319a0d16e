/*
 * Draws a seek bar whose filled part can run from the centre to the thumb, with a translucent halo
 * around the thumb. setDoubleOri hides the normal filled layer and makes onDraw paint the
 * centre-based bar in its place. animStart runs the animator toward a target radius, and each
 * animation frame stores the radius and redraws. onDraw paints the bar and the halo before calling
 * super.onDraw, so the standard track and thumb appear on top of both.
 */
package com.prisario.photoeditor.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar for adjust values. In double-orientation mode (values whose default is the middle)
 * the filled part runs from the centre to the thumb instead of from the start. While the thumb is
 * held a halo grows around it (animStart).
 */
public class DoubleOriSeekBar extends AppCompatSeekBar implements ValueAnimator.AnimatorUpdateListener {

    /**
     * When true, onDraw draws the bar between the centre and the thumb.
     */
    private boolean doubleOri;
    /**
     * Current halo radius in pixels, set on each animation frame. At 0 no halo is drawn.
     */
    private float haloRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

    public DoubleOriSeekBar(Context context) {
        this(context, null);
    }

    public DoubleOriSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2f, 0x9b, 0xff));
        animator.setDuration(150);
        animator.addUpdateListener(this);
    }

    public void setDoubleOri(boolean doubleOri) {
        this.doubleOri = doubleOri;
        // The filled layer is hidden in this mode; onDraw draws the centre-based part instead.
        setProgressTintList(doubleOri ? ColorStateList.valueOf(Color.TRANSPARENT) : null);
        invalidate();
    }

    /** Grows the halo around the thumb (true, the thumb is taken) or shrinks it (false). */
    public void animStart(boolean start) {
        animator.cancel();
        // The animation starts from the current radius, so reversing it part-way continues
        // smoothly instead of jumping. It grows to half the view height, or shrinks to 0.
        animator.setFloatValues(haloRadius, start ? getHeight() / 2f : 0);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        haloRadius = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getHeight() / 2f;
        // The thumb x comes from progress over max inside the padded width, and Math.max keeps a
        // max of 0 from dividing by zero. For example, with paddingLeft 10, width 200 and progress
        // 25 of 100, the thumb is at 10 + 200 × 0.25 = 60.
        float thumbX = getPaddingLeft() + width * (float) getProgress() / Math.max(1, getMax());
        if (doubleOri) {
            float centerX = getPaddingLeft() + width / 2f;
            paint.setAlpha(255);
            // This is a 4 px high bar. Math.min and Math.max order its ends, so it works on both
            // sides of the centre. With the centre at 110 and the thumb at 60, it spans 60 to 110.
            canvas.drawRect(Math.min(centerX, thumbX), cy - 2, Math.max(centerX, thumbX), cy + 2, paint);
        }
        if (haloRadius > 0) {
            paint.setAlpha(60);
            canvas.drawCircle(thumbX, cy, haloRadius, paint);
        }
        super.onDraw(canvas);
    }
}
