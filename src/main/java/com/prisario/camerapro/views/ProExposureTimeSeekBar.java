/*
 * Draws an exposure-time scale labelled from a caller-supplied list of strings, with an AUTO icon
 * at its left, and switches between automatic mode and a manual tick index. In automatic mode the
 * indicator is hidden and onDraw reports -1 once; dragging or releasing on the scale leaves
 * automatic mode, and tapping the icon or calling reset returns to it. setData sets the tick count
 * and label step. update, which onSizeChanged calls with the stored size, lays out the icon and
 * the tick spacing that the touch handlers use to clamp and snap the indicator.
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

public class ProExposureTimeSeekBar extends ProSeekBar {
    /**
     * True while automatic exposure is chosen; it controls the icon image, whether the indicator
     * is drawn, and whether -1 is reported.
     */
    private boolean isAUTO;
    private int drawableMargin;
    private int drawableSize;
    private Drawable drawable;
    private Region region;
    /**
     * The last size seen by onSizeChanged, kept so update can lay the view out again without a new
     * size event.
     */
    private int w;
    private int h;
    /**
     * The last index reported to the listener, or -1 after automatic mode has been reported.
     */
    private int value;
    /**
     * Gap in ticks between labels, derived from the list size in setData.
     */
    private int maxStep;
    private ArrayList<String> data;
    private int textHeight = DensityUtils.dp2px(getContext(), 8.0f);
    private int lines = 40;

    public ProExposureTimeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loads the selected AUTO icon. It has no bounds yet; update sets them after layout.
        setAUTO(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        drawable.draw(canvas);
        // Ticks begin right of the icon and its margin, and the touch handlers clamp to the same
        // origin.
        float startX = drawableSize + drawableMargin + hPadding;
        float startY = (getHeight() - scaleHeight) * 0.64f;
        for (int index = 0; index < lines; index++) {
            // Labels the first tick, the last and every maxStep-th one, reading the text from the
            // list at that index.
            if (index == 0 || index == (lines - 1) || index % maxStep == 0) {
                paint.setStrokeWidth(selectScaleWidth);
                String label = data.get(index);
                float lineW = paint.measureText(label);
                canvas.drawText(label, startX + scaleSpace * index - lineW / 2, startY - textHeight * 2, paint);
            } else {
                paint.setStrokeWidth(scaleWidth);
            }
            canvas.drawLine(startX + scaleSpace * index, startY, startX + scaleSpace * index, startY + scaleHeight, paint);
        }
        if (!isAUTO) {
            paint.setColor(themeColor);
            paint.setStrokeWidth(selectScaleWidth);
            canvas.drawLine(selectX, startY - scaleHeight * 0.8f, selectX, startY + scaleHeight * 1.8f, paint);
            // Rounds the indicator's offset to the nearest tick index; an offset of 7.5 spaces
            // gives 8.0, so index 8.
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
        this.w = w;
        this.h = h;
        update();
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
            // Any release that the gesture detector did not consume ends automatic mode, so the
            // indicator appears and its index is reported on the next draw.
            setAUTO(false);
            float result = 0;
            int minDistance = Integer.MAX_VALUE;
            // Finds the nearest tick by truncated pixel distance; on a tie the earlier tick wins.
            // The animator then moves selectX there.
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
        // Dragging also leaves automatic mode before the redraw, so the moving indicator is
        // visible.
        setAUTO(false);
        invalidate();
        return true;
    }

    public void reset() {
        // Returns to automatic mode without moving selectX, so a later manual choice starts from
        // the old position.
        setAUTO(true);
        invalidate();
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        lines = data.size();
        // Splits the scale into about three labelled spans: 31 entries give ceil(30 / 3) = 10,
        // labelling ticks 0, 10, 20 and 30; 40 entries give 13, labelling 0, 13, 26 and 39.
        maxStep = (int) Math.ceil((lines - 1) / 3.0f);
    }

    /**
     * Recomputes the icon rectangle, the tap region and the tick spacing from the stored size and
     * the current tick count, so calling it after setData rescales the ticks to the new count.
     */
    public void update() {
        drawableSize = DensityUtils.dp2px(getContext(), 26);
        drawableMargin = DensityUtils.dp2px(getContext(), 16);
        // The icon square sits at the left padding, centred vertically at 64% of the height.
        Rect rect = new Rect(hPadding, (int) (h * 0.64f - drawableSize / 2), hPadding + drawableSize, (int) (h * 0.64f + drawableSize / 2));
        this.region = new Region(rect);
        drawable.setBounds(rect);
        scaleSpace = (w - hPadding * 2 - drawableSize - drawableMargin) / (float) (lines - 1);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap on the icon restores automatic mode; taps elsewhere return false.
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
        // Swaps the icon between its selected and plain images and copies the old bounds onto the
        // new drawable so the icon stays in place after layout.
        drawable = androidx.core.content.ContextCompat.getDrawable(getContext(), AUTO ? R.drawable.vector_awb_auto_selected : R.drawable.vector_awb_auto);
        if (bounds != null) {
            drawable.setBounds(bounds);
        }
    }
}
