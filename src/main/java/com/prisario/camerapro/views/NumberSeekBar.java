/*
 * Seek bar that draws its current progress number inside a circle above the thumb position. The
 * circle and text colours start fully transparent. animStart fades them in or out by animating an
 * alpha from 0 to 255 or back, applied through onAnimationUpdate. The label is drawn only while
 * the bar is enabled, and its position is mirrored in right-to-left layout.
 */
package com.prisario.camerapro.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;

import styleable.StyleableAttrs;

public class NumberSeekBar extends AppCompatSeekBar implements ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator valueAnimator;
    private Paint paint;
    private int circleColor;
    private int textColor;
    private Rect rect;
    private int radius;

    public NumberSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.NUMBER_SEEK_BAR, 0, 0);
        circleColor = typedArray.getColor(0, 0xff414141);
        textColor = typedArray.getColor(1, Color.WHITE);
        // Both colours keep their hue but start invisible, so the label stays hidden until
        // animStart(true).
        circleColor = ColorUtils.setAlphaComponent(circleColor, 0);
        textColor = ColorUtils.setAlphaComponent(textColor, 0);
        typedArray.recycle();

        paint = new Paint();
        paint.setTextSize(DensityUtils.sp2px(context, 12));
        paint.setTextAlign(Paint.Align.CENTER);
        // Placeholder only; onDraw sets the circle and text colours before each use.
        paint.setColor(Color.CYAN);
        paint.setAntiAlias(true);
        rect = new Rect();

        // Created without values; animStart supplies them each time it is called.
        valueAnimator = ObjectAnimator.ofInt();
        valueAnimator.addUpdateListener(this);
        radius = DensityUtils.dp2px(context, 14);
    }

    public NumberSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /** The label's colour; its current fade (alpha) is kept. */
    public void setTextColor(int color) {
        textColor = ColorUtils.setAlphaComponent(color, Color.alpha(textColor));
        invalidate();
    }

    public void animStart(boolean start) {
        if (start) {
            // Each fade starts from the end point, not from the current alpha, so reversing
            // mid-fade jumps to fully visible or fully hidden.
            valueAnimator.setIntValues(0, 255);
        } else {
            valueAnimator.setIntValues(255, 0);
        }
        valueAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        textColor = Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        circleColor = Color.argb(alpha, Color.red(circleColor), Color.green(circleColor), Color.blue(circleColor));
        // While the bar is pressed, the fade does not force a redraw; the label then updates only
        // when something else redraws the bar.
        if (!isPressed()) {
            invalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEnabled()) {
            String text = "" + getProgress();
            paint.getTextBounds(text, 0, text.length(), rect);
            paint.setColor(circleColor);
            float width;
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                // Maps progress onto the track between the start padding on each side: with width
                // 300, padding 20, max 100 and progress 25, x = 260 × 25 / 100 + 20 = 85.
                width = (float) ((getWidth() - getPaddingStart() * 2) * getProgress()) / getMax() + getPaddingStart();
            } else {
                // Right-to-left mirrors the position by measuring from the maximum instead.
                width = (float) ((getWidth() - getPaddingStart() * 2) * (getMax() - getProgress())) / getMax() + getPaddingStart();
            }
            // A negative y places the label above the view's top edge; with a radius of 14 px, the
            // baseline is at -21.
            float y = -radius * 3 / 2f;
            // The circle is centred half the text height above the baseline, so the number sits
            // roughly in the middle of it.
            canvas.drawCircle(width, y - rect.height() / 2f, radius, paint);
            paint.setColor(textColor);
            canvas.drawText(text, width, y, paint);
        }
    }

}
