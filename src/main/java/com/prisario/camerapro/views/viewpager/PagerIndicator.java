/*
 * Draws a row of short horizontal lines, one per page, centred in the view, with the line at the
 * selected position in opaque white and the rest in translucent white. Callers set the count and
 * pass on page selections; each setter stores the value and posts a redraw, which is allowed from
 * any thread.
 */
package com.prisario.camerapro.views.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

public class PagerIndicator extends View {
    private int mLineLength;
    private int mSpace;
    private int mSelectColor = 0xffffffff;
    private int mUnselectedColor = 0x66ffffff;
    private Paint mPaint;
    private int mCount = 1;
    private int mSelectPosition;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLineLength = DensityUtils.dp2px(context, 28.0f);
        mSpace = DensityUtils.dp2px(context, 10.0f);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(DensityUtils.dp2px(context, 3.0f));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int getCircleWidth() {
        // Total row length, e.g. 3 lines of 28 dp with 10 dp gaps give 3*28 + 2*10 = 104 dp;
        // onDraw centres this length across the view width.
        return mLineLength * mCount + (mCount - 1) * mSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = (getWidth() - getCircleWidth()) / 2;
        int y = getHeight() / 2;
        for (int i = 0; i < mCount; i++) {
            // A position outside 0 to count-1 leaves every line in the unselected colour.
            mPaint.setColor(i == mSelectPosition ? mSelectColor : mUnselectedColor);
            int left2 = left + (mLineLength + mSpace) * i;
            canvas.drawLine(left2, y, left2 + mLineLength, y, mPaint);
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
