/*
 * Draws a horizontal row of rounded line segments, one per page, centred in the view. The selected
 * index is painted opaque white and the others translucent white. Each setter stores its value and
 * schedules a redraw with postInvalidate, so it can be called from any thread.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

public class PagerIndicator extends View {

    private Paint mPaint;
    private int mLineLength;
    private int mSpace;
    private int mCount;
    private int mSelectPosition;
    private int mSelectColor = 0xffffffff;
    private int mUnselectedColor = 0x66ffffff;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCount = 1;
        mLineLength = DensityUtils.dp2px(context, 28f);
        mSpace = DensityUtils.dp2px(context, 10f);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(DensityUtils.dp2px(context, 3f));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int getCircleWidth() {
        // The total width is every segment plus the gaps between them. For example, 3 segments of
        // 28dp with 10dp gaps give 84 + 20 = 104dp.
        return mLineLength * mCount + (mCount - 1) * mSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the left edge that centres the row. If the row is wider than the view, x goes
        // negative and the outer segments are clipped.
        int x = (getWidth() - getCircleWidth()) / 2;
        int y = getHeight() / 2;
        for (int i = 0; i < mCount; i++) {
            // A selected position outside 0..count-1 leaves every segment drawn as unselected.
            mPaint.setColor(i == mSelectPosition ? mSelectColor : mUnselectedColor);
            int startX = x + (mLineLength + mSpace) * i;
            int endX = startX + mLineLength;
            canvas.drawLine(startX, y, endX, y, mPaint);
        }
    }

    public void onPageSelected(int position) {
        setSelectPosition(position);
    }

    public void setCircleCount(int count) {
        this.mCount = count;
        postInvalidate();
    }

    public void setSelectPosition(int position) {
        this.mSelectPosition = position;
        postInvalidate();
    }
}
