/*
 * Draws an ISO scale from a caller-supplied list of numeric strings, with an AUTO icon at its
 * left, and reports either -1 for automatic mode or the index of the tick under the indicator. The
 * flow matches the exposure-time bar: dragging and releasing on the scale leave automatic mode,
 * and tapping the icon or calling reset restores it. onSizeChanged computes the icon rectangle and
 * the tick spacing that the touch handlers use to clamp and snap the indicator. Labels are chosen
 * by doubling from the first value, and setData must run before drawing because every entry is
 * parsed as an integer.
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

import java.util.ArrayList;

import photo.selfie.beauty.candy.camera.R;

public class ProISOSeekBar extends ProSeekBar {
    private boolean isAUTO;
    private Drawable drawable;
    private int drawableMargin;
    private int drawableSize;
    private Region region;
    private int value;
    /**
     * The most recently labelled ISO value during a draw; the next label goes to the value that is
     * exactly twice it.
     */
    private int baseIsoValue;
    private ArrayList<String> data;
    private int textHeight = DensityUtils.dp2px(getContext(), 8.0f);
    private int lines = 40;

    public ProISOSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts in automatic mode and loads the selected icon, whose bounds onSizeChanged sets.
        setAUTO(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        drawable.draw(canvas);
        float startX = drawableSize + drawableMargin + hPadding;
        float startY = (getHeight() - scaleHeight) * 0.64f;
        // Restarts the doubling chain from the first entry on every draw.
        baseIsoValue = Integer.parseInt(data.get(0));
        for (int index = 0; index < lines; index++) {
            String label = data.get(index);
            int current = Integer.parseInt(label);
            // The first entry is always labelled, and later entries are labelled only when exactly
            // double the last labelled value; 6400 is never labelled. With 100, 125, 160, 200,
            // 250, 320 and 400, the labels are 100, 200 and 400.
            if ((index != 0 && (float) current / baseIsoValue != 2) || current == 6400) {
                paint.setStrokeWidth(scaleWidth);
            } else {
                // Moves the chain forward so the next label needs double this value.
                baseIsoValue = current;
                paint.setStrokeWidth(selectScaleWidth);
                float lineW = paint.measureText(label);
                canvas.drawText(label, startX + scaleSpace * index - lineW / 2, startY - textHeight * 2, paint);
            }
            canvas.drawLine(startX + scaleSpace * index, startY, startX + scaleSpace * index, startY + scaleHeight, paint);
        }
        if (!isAUTO) {
            paint.setColor(themeColor);
            paint.setStrokeWidth(selectScaleWidth);
            canvas.drawLine(selectX, startY - scaleHeight * 0.8f, selectX, startY + scaleHeight * 1.8f, paint);
            // Rounds to the nearest tick; 2.4 spaces from the first tick gives index 2.
            int selectValue = (int) ((selectX - startX) / scaleSpace + 0.5D);
            if (null != selectListener && value != selectValue) {
                this.value = selectValue;
                this.selectListener.onSelect(selectValue);
            }
        } else if (null != selectListener && value != -1) {
            this.value = -1;
            this.selectListener.onSelect(this.value);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawableSize = DensityUtils.dp2px(getContext(), 26);
        drawableMargin = DensityUtils.dp2px(getContext(), 16);
        Rect rect = new Rect(hPadding, (int) (h * 0.64f - drawableSize / 2), hPadding + drawableSize, (int) (h * 0.64f + drawableSize / 2));
        this.region = new Region(rect);
        drawable.setBounds(rect);
        // Tick spacing uses the count set by setData before layout: with 780 px available and 40
        // entries, each of the 39 gaps is 20 px.
        scaleSpace = (w - hPadding * 2 - drawableSize - drawableMargin) / (float) (lines - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean detector = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && !detector) {
            float x = event.getX();
            selectX = x;
            float v = hPadding + drawableSize + drawableMargin;
            if (x < v) {
                selectX = v;
            } else if (x > v + (lines - 1) * scaleSpace) {
                selectX = v + (lines - 1) * scaleSpace;
            }
            // A release on the scale that the detector did not consume leaves automatic mode and
            // then snaps toward the nearest tick.
            setAUTO(false);
            float result = 0;
            int minDistance = Integer.MAX_VALUE;
            // Compares truncated pixel distances to each tick; the earlier tick wins a tie.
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
        selectX = e2.getX();
        float v = hPadding + drawableSize + drawableMargin;
        if (selectX < v) {
            selectX = v;
        } else if (selectX > v + (lines - 1) * scaleSpace) {
            selectX = v + (lines - 1) * scaleSpace;
        }
        // Dragging leaves automatic mode so the indicator follows the finger and its index is
        // reported on redraw.
        setAUTO(false);
        invalidate();
        return true;
    }

    public void reset() {
        setAUTO(true);
        invalidate();
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        // Changes only the count; scaleSpace is recomputed at the next onSizeChanged.
        lines = data.size();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps inside the icon rectangle restore automatic mode; others return false.
        if (region.contains((int) e.getX(), (int) e.getY())) {
            setAUTO(true);
            invalidate();
            return true;
        }
        return false;
    }

    public void setAUTO(boolean AUTO) {
        isAUTO = AUTO;
        Rect bounds = null;
        if (drawable != null) {
            bounds = drawable.getBounds();
        }
        // Swaps the icon image while keeping the laid-out bounds of the previous drawable.
        drawable = androidx.core.content.ContextCompat.getDrawable(getContext(), AUTO ? R.drawable.vector_awb_auto_selected : R.drawable.vector_awb_auto);
        if (bounds != null) {
            drawable.setBounds(bounds);
        }
    }
}
