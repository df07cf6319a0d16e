/*
 * Draws a horizontal scale of evenly spaced ticks, one per entry passed to setData, with an
 * indicator line the user drags or taps to pick a tick. onSizeChanged spreads the ticks between
 * the horizontal paddings and places the indicator on the stored index. onDraw paints the ticks,
 * labels every maxStep-th one, draws the indicator at selectX and reports the rounded tick index
 * to selectListener when it changes. Scrolling moves the indicator freely within the scale, and a
 * release the gesture detector does not consume animates it onto the nearest tick.
 */
package com.prisario.camerapro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.lb.library.DensityUtils;

public class TimeLapseSeekBar extends ProSeekBar {
    /**
     * Tick labels, one per tick; nothing is drawn while this is null.
     */
    private String[] data;
    /**
     * Tick count; setData replaces it with the label count, and onSizeChanged and updateSelectX
     * divide the width by lines - 1.
     */
    private int lines = 40;
    private OnVisibilityChangedListener onVisibilityChangedListener;
    private TouchEventListener touchEventListener;
    private int textHeight;
    /**
     * Label interval: only ticks whose index is a multiple of it get text. Until setData runs it
     * is 1, so every tick would be labeled; 20 labels give 5, labeling ticks 0, 5, 10 and 15.
     */
    private int maxStep;
    /**
     * Selected tick index; onDraw compares it with the index under the indicator so onSelect fires
     * only when that index changes.
     */
    private int value;

    public TimeLapseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textHeight = DensityUtils.dp2px(context, 8.0f);
        hPadding = DensityUtils.dp2px(context, 32.0f);
        maxStep = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) {
            paint.setColor(Color.WHITE);
            int left = hPadding;
            // Ticks start at 64% of the height left over after one tick height, and labels sit two
            // text heights above that line.
            float top = (getHeight() - scaleHeight) * 0.64f;
            for (int i = 0; i < lines; i++) {
                String str;
                if (i % maxStep == 0) {
                    // Only the text before the first space is drawn, so a label such as "10 s"
                    // shows as "10".
                    int index = data[i].indexOf(' ');
                    if (index < 0) {
                        str = data[i];
                    } else {
                        str = data[i].substring(0, index);
                    }

                    // The infinity sign is drawn 1.4 times larger than other labels.
                    if (str.equals("\u221e")) {
                        paint.setTextSize(textSize * 1.4f);
                    } else {
                        paint.setTextSize(textSize);
                    }

                    paint.setStrokeWidth(selectScaleWidth);
                    // Shifting left by half the text width centers the label over its tick.
                    float x = left + i * scaleSpace - paint.measureText(str) / 2;
                    canvas.drawText(str, x, top - textHeight * 2, paint);
                } else {
                    paint.setStrokeWidth(scaleWidth);
                }
                canvas.drawLine(left + i * scaleSpace, top, left + i * scaleSpace, top + scaleHeight, paint);
            }

            paint.setColor(themeColor);
            paint.setStrokeWidth(selectScaleWidth);
            canvas.drawLine(selectX, top - scaleHeight * 0.8f, selectX, top + scaleHeight * 1.8f, paint);
            // Adding 0.5 before truncating rounds to the nearest tick: with hPadding 100 and
            // scaleSpace 42.1, selectX 250 gives 150 / 42.1 + 0.5 = 4.06, so tick 4.
            int temp = (int) ((selectX - left) / scaleSpace + 0.5);
            if (selectListener != null && value != temp) {
                value = temp;
                selectListener.onSelect(temp);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float x = e2.getX();
        selectX = x;
        // Keeps the indicator between the first tick at hPadding and the last at hPadding + (lines
        // - 1) * scaleSpace.
        if (x < hPadding) {
            x = hPadding;
            selectX = x;
        } else if (x > hPadding + (lines - 1) * scaleSpace) {
            x = hPadding + (lines - 1) * scaleSpace;
            selectX = x;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning false makes the detector report a tap's ACTION_UP as unconsumed, so
        // onTouchEvent snaps to the tapped tick.
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: width 1000, hPadding 100 and 20 ticks give 800 / 19 = 42.1 px between ticks.
        scaleSpace = (w - 2 * hPadding) / ((float) (lines - 1));
        // Re-places the indicator on the stored index, since a size change moves every tick.
        selectX = hPadding + scaleSpace * value;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Finds the tick nearest the clamped release point and animates the indicator from
            // there to it.
            if (!result) {
                float distance = Integer.MAX_VALUE;
                float newX = 0;
                float x = event.getX();
                selectX = x;
                if (x < hPadding) {
                    x = hPadding;
                    selectX = x;
                } else if (x > hPadding + (lines - 1) * scaleSpace) {
                    x = hPadding + (lines - 1) * scaleSpace;
                    selectX = x;
                }
                for (int i = 0; i < lines; i++) {
                    float temp = hPadding + i * scaleSpace;
                    if (Math.abs(selectX - temp) < distance) {
                        distance = (int) Math.abs(selectX - temp);
                        newX = temp;
                    }
                }
                valueAnimator.setFloatValues(selectX, newX);
                valueAnimator.start();
            }
            if (touchEventListener != null) {
                touchEventListener.onTouchStateChanged(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressing again stops a running snap so the finger takes over the indicator.
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            if (touchEventListener != null) {
                touchEventListener.onTouchStateChanged(false);
            }
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reports only visibility changes of this view itself, not of its ancestors.
        if (changedView == this && onVisibilityChangedListener != null) {
            onVisibilityChangedListener.onVisibilityChanged2(visibility == View.VISIBLE);
        }
    }

    public void setData(String[] data) {
        this.data = data;
        this.lines = data.length;
        this.maxStep = lines / 4;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener) {
        this.onVisibilityChangedListener = onVisibilityChangedListener;
    }

    public void setSelectIndex(int value) {
        // Stores the index without moving selectX; the indicator moves to it on the next
        // onSizeChanged, and onDraw skips onSelect while that index is drawn.
        this.value = value;
    }

    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    public void updateSelectX(int selectX) {
        value = selectX;
        // Spacing is recomputed from the current width so the position matches a tick count
        // changed by setData since the last size change.
        scaleSpace = (getWidth() - 2 * hPadding) / ((float) (lines - 1));
        this.selectX = hPadding + scaleSpace * selectX;
        invalidate();
    }

    public interface OnVisibilityChangedListener {

        void onVisibilityChanged2(boolean visible);

    }

    public interface TouchEventListener {

        void onTouchStateChanged(boolean touchUp);

    }

}
