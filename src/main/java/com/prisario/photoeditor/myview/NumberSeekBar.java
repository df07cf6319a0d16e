/*
 * A SeekBar that draws its current progress as a number in a grey circle above the thumb, fading
 * this bubble in and out with a ValueAnimator. animStart picks the direction, and
 * onAnimationUpdate turns the animated alpha into the text and circle colours. onDraw paints them
 * on every frame while the bar is enabled.
 */
package com.prisario.photoeditor.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lb.library.DensityUtils;

public class NumberSeekBar extends AppCompatSeekBar implements ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator valueAnimator;
    private Paint paint;
    private int circleColor, textColor;
    private Rect rect;
    private int radius;

    public NumberSeekBar(Context context) {
        this(context, null);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The paint, animator and colours are set up here for every constructor.
        this.paint = new Paint();
        this.paint.setTextSize(DensityUtils.sp2px(context, 12));
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setColor(Color.CYAN);
        this.paint.setAntiAlias(true);
        this.rect = new Rect();
        this.valueAnimator = ValueAnimator.ofInt();
        this.valueAnimator.addUpdateListener(this);
        // Both colours start with zero alpha, so nothing shows until animStart(true) runs.
        this.circleColor = 0x414141;
        this.textColor = 0xffffff;
        this.radius = DensityUtils.dp2px(context, 14);
    }

    public void animStart(boolean show) {
        if (show) {
            // Animates over the full alpha range, from 0 to 255, using the animator's default
            // duration.
            this.valueAnimator.setIntValues(0, 255);
        } else {
            this.valueAnimator.setIntValues(255, 0);
        }
        this.valueAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int intValue = ((Integer) animation.getAnimatedValue()).intValue();
        this.textColor = Color.argb(intValue, 255, 255, 255);
        this.circleColor = Color.argb(intValue, 65, 65, 65);
        // While pressed, no redraw is requested here; the alpha still changes and shows on the
        // next draw caused by dragging.
        if (!isPressed()) {
            invalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEnabled()) {
            String str = "" + getProgress();
            this.paint.getTextBounds(str, 0, str.length(), this.rect);
            this.paint.setColor(circleColor);
            // This is the x of the thumb centre, assuming equal left and right padding: width 300,
            // padding 20, max 100 and progress 50 give 260·50/100 + 20 = 150.
            float progress = ((float) ((getWidth() - (getPaddingLeft() * 2)) * getProgress())) / getMax() + getPaddingLeft();
            // The baseline is 1.5 radii above the view's top edge. The circle is raised another
            // half text height so the digits sit in its middle.
            float f = ((float) ((-this.radius) * 3)) / 2.0f;
            canvas.drawCircle(progress, f - (((float) this.rect.height()) / 2.0f), (float) this.radius, this.paint);
            this.paint.setColor(this.textColor);
            canvas.drawText(str, progress, f, this.paint);
        }
    }
}
