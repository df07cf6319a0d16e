/*
 * Draws a horizontal exposure-compensation scale from a caller-supplied list of float steps,
 * centres a themed indicator, and reports the index of the step under it. setData must run before
 * the first onDraw, because drawing reads the list. onSizeChanged sets the tick spacing from the
 * step count current at that moment and places the indicator at mid-width. Dragging moves the
 * indicator, and releasing starts the inherited animator toward the nearest tick. onDraw rounds
 * the position to an index and passes it to the select listener when it changes.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class ProExposureSeekBar extends ProSeekBar {

    private int value;
    private ArrayList<Float> data;
    private int textHeight = DensityUtils.dp2px(getContext(), 8.0f);
    /**
     * Placeholder count; setData replaces it with the list size.
     */
    private int lines = 40;

    public ProExposureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Overrides the inherited padding with 28 dp, which sets both where the first tick is
        // drawn and how wide the scale is.
        hPadding = DensityUtils.dp2px(getContext(), 28.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        float startX = hPadding;
        float startY = (getHeight() - scaleHeight) * 0.64f;
        // The last entry is taken as the largest magnitude, so the list is read as ordered from
        // most negative to most positive.
        float maxValue = data.get(data.size() - 1);
        for (int index = 0; index < lines; index++) {
            float decimal = data.get(index);
            // Whole-number steps get a thick stroke; fractional steps stay thin.
            if (decimal % 1 == 0) {
                paint.setStrokeWidth(selectScaleWidth);
                // Only 0, the two ends and the halfway values are labelled: with steps -2.0..2.0
                // the labels are -2.0, -1.0, 0.0, 1.0 and 2.0, and with -4.0..4.0 the values ±1.0
                // and ±3.0 get thick ticks but no text.
                if (decimal == 0 || maxValue == Math.abs(decimal) * 2 || maxValue == Math.abs(decimal)) {
                    String label;
                    if (ScreenUtil.isRtl(getContext())) {
                        if (decimal < 0) {
                            // In right-to-left layouts a negative value is written with its sign
                            // at the end, so -2.0 becomes "2.0-".
                            label = (-decimal + "-");
                        } else {
                            label = (decimal + "");
                        }
                    } else {
                        label = (decimal + "");
                    }
                    float lineW = paint.measureText(label);
                    canvas.drawText(label, startX + scaleSpace * index - lineW / 2, startY - textHeight * 2, paint);
                }
            } else {
                paint.setStrokeWidth(scaleWidth);
            }
            canvas.drawLine(startX + scaleSpace * index, startY, startX + scaleSpace * index, startY + scaleHeight, paint);
        }
        paint.setColor(themeColor);
        paint.setStrokeWidth(selectScaleWidth);
        canvas.drawLine(selectX, startY - scaleHeight * 0.8f, selectX, startY + scaleHeight * 1.8f, paint);
        // Rounds to the nearest step; an offset of 4.7 tick spaces becomes index 5.
        int selectValue = (int) ((selectX - startX) / scaleSpace + 0.5D);
        if (null != selectListener) {
            // A negative index means the indicator sits left of the first tick, for example before
            // layout sets it. In that case the middle index, size / 2, is reported on every such
            // draw.
            if (selectValue < 0) {
                selectValue = data.size() / 2;
                value = selectValue;
                selectListener.onSelect(selectValue);
            } else if (value != selectValue) {
                value = selectValue;
                selectListener.onSelect(selectValue);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses whatever lines holds at layout time: with 1000 px between the paddings and 41
        // steps, each gap is 25 px.
        scaleSpace = (w - hPadding * 2) / (float) (lines - 1);
        // The indicator starts at mid-width, which is the middle step only when the scale is
        // symmetric about the centre.
        selectX = w / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean detector = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && !detector) {
            float x = event.getX();
            selectX = x;
            float v = hPadding;
            if (x < v) {
                selectX = v;
            } else if (x > v + (lines - 1) * scaleSpace) {
                selectX = v + (lines - 1) * scaleSpace;
            }
            float result = 0;
            int minDistance = Integer.MAX_VALUE;
            // Picks the tick nearest the clamped release point, comparing truncated pixel
            // distances; on a tie the earlier tick wins.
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
        // Follows the finger, clamped to the first and last ticks, and redraws so onDraw reports
        // the new index.
        selectX = e2.getX();
        float x = hPadding;
        if (selectX < x) {
            selectX = x;
        } else if (selectX > x + (lines - 1) * scaleSpace) {
            selectX = x + (lines - 1) * scaleSpace;
        }
        invalidate();
        return true;
    }

    public void reset() {
        // Recentres without animation; the index is reported on the next onDraw if it differs.
        selectX = getWidth() / 2;
        invalidate();
    }

    public void setData(ArrayList<Float> data) {
        this.data = data;
        // Changes the tick count but not scaleSpace, which keeps the value set at the last
        // onSizeChanged.
        lines = data.size();
    }

}
