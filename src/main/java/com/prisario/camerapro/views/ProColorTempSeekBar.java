/*
 * Draws a horizontal colour-temperature scale of 51 ticks, with a back icon at its left edge, and
 * reports the tick index under a themed indicator line. onSizeChanged sizes the icon and the tick
 * spacing, which onDraw, onTouchEvent and onScroll all use to map between pixels and tick indexes.
 * Dragging moves the indicator freely and invalidates the view, releasing it starts the inherited
 * animator toward the nearest tick, and tapping the icon calls OnBackListener. Each onDraw rounds
 * the indicator position to an index and passes it to the select listener only when it differs
 * from the stored value.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class ProColorTempSeekBar extends ProSeekBar {
    private OnBackListener onBackListener;
    private int drawableMargin;
    private int drawableSize;
    private Drawable drawable;
    private Region region;
    /**
     * Tick index, not kelvin: index 25 sits under the label 2000 + 25 * 120 = 5000K.
     */
    private int value = 25;
    private int textHeight = DensityUtils.dp2px(getContext(), 8.0f);
    /**
     * Indexes run 0..50, so the labels span 2000K to 2000 + 50 * 120 = 8000K.
     */
    private int lines = 51;

    public interface OnBackListener {
        void onBack();
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public ProColorTempSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.vector_awb_back);
        int d = drawable.getIntrinsicWidth();
        // Temporary bounds at the intrinsic size; onSizeChanged replaces them with the laid-out
        // icon rectangle.
        drawable.setBounds(0, 0, d, d);
        drawableSize = DensityUtils.dp2px(getContext(), 26);
        drawableMargin = DensityUtils.dp2px(getContext(), 16);
    }

    public int getValue() {
        return value;
    }

    public void reset() {
        value = 25;
        // Moves the indicator back to tick 25 directly, without the snap animator; the next onDraw
        // reports 25 only if the stored value had changed, and reset has already set it to 25.
        selectX = hPadding + drawableSize + drawableMargin + value * scaleSpace;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        drawable.draw(canvas);
        // Ticks start right of the icon, so every pixel-to-index mapping in this class subtracts
        // hPadding + drawableSize + drawableMargin.
        float startX = hPadding + drawableSize + drawableMargin;
        float startY = (getHeight() - scaleHeight) * 0.64f;
        for (int index = 0; index < lines; index++) {
            // A tick is labelled at every tenth index and at the last one, giving 2000K, 3200K,
            // 4400K and so on up to 8000K, each drawn with a thicker stroke.
            if (index == (lines - 1) || index % 10 == 0) {
                paint.setStrokeWidth(selectScaleWidth);
                String label = 2000 + index * 120 + "K";
                float lineW = paint.measureText(label);
                // The label is centred on its tick by shifting it left by half its measured width.
                canvas.drawText(label, startX + scaleSpace * index - lineW / 2, startY - textHeight * 2, paint);
            } else {
                paint.setStrokeWidth(scaleWidth);
            }
            canvas.drawLine(startX + scaleSpace * index, startY, startX + scaleSpace * index, startY + scaleHeight, paint);
        }
        paint.setColor(themeColor);
        paint.setStrokeWidth(selectScaleWidth);
        canvas.drawLine(selectX, startY - scaleHeight * 0.8f, selectX, startY + scaleHeight * 1.8f, paint);
        // Adding 0.5 before truncating rounds to the nearest tick: an offset of 2.6 tick spaces
        // gives 3.1, which becomes 3.
        int selectValue = (int) ((selectX - startX) / scaleSpace + 0.5D);

        // value is updated only when a listener is set, and the callback fires only on a change,
        // so repeated redraws at one position report nothing.
        if (null != selectListener && value != selectValue) {
            this.value = selectValue;
            this.selectListener.onSelect(selectValue);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The icon square is drawableSize wide at the left padding and centred vertically at 64%
        // of the height; the same rectangle is the tap region used by onSingleTapUp.
        Rect rect = new Rect(hPadding, (int) (h * 0.64f - drawableSize / 2), hPadding + drawableSize, (int) (h * 0.64f + drawableSize / 2));
        this.region = new Region(rect);
        drawable.setBounds(rect);
        // Spreads the 50 gaps over the width left after both paddings, the icon and its margin:
        // with 1000 px left, each gap is 20 px.
        scaleSpace = (w - hPadding * 2 - drawableSize - drawableMargin) / (float) (lines - 1);
        // Recomputes the indicator from the stored index so the selection stays on the same tick
        // after a resize.
        selectX = drawableSize + drawableMargin + hPadding + this.value * scaleSpace;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean detector = gestureDetector.onTouchEvent(event);
        // Only a release that the gesture detector did not consume snaps to a tick; a consumed
        // release, such as a tap, leaves selectX where it is.
        if (event.getAction() == MotionEvent.ACTION_UP && !detector) {
            float x = event.getX();
            selectX = x;
            float v = hPadding + drawableSize + drawableMargin;
            if (x < v) {
                selectX = v;
            } else if (x > v + (lines - 1) * scaleSpace) {
                selectX = v + (lines - 1) * scaleSpace;
            }
            float result = 0;
            int minDistance = Integer.MAX_VALUE;
            // Finds the tick nearest the clamped position. Distances are truncated to whole pixels
            // and the earlier tick wins a tie: with 20 px gaps, an offset of 30 px is 10 px from
            // ticks 1 and 2, so tick 1 is chosen.
            for (int index = 0; index < lines; index++) {
                float x1 = v + scaleSpace * index;
                int distance = (int) Math.abs(selectX - x1);
                if (distance < minDistance) {
                    result = x1;
                    minDistance = distance;
                }
            }
            valueAnimator.setFloatValues(selectX, result);
            valueAnimator.start();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging tracks the finger directly and clamps it to the first and last ticks; snapping
        // waits for the release in onTouchEvent.
        selectX = e2.getX();
        float v = hPadding + drawableSize + drawableMargin;
        if (selectX < v) {
            selectX = v;
        } else if (selectX > v + (lines - 1) * scaleSpace) {
            selectX = v + (lines - 1) * scaleSpace;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap inside the icon region calls the back listener; returning false lets taps
        // elsewhere go unhandled.
        if (region.contains((int) e.getX(), (int) e.getY())) {
            if (onBackListener != null) {
                onBackListener.onBack();
            }
            return true;
        }
        return false;
    }
}
