/*
 * Page indicator drawn as a row of equal round-capped line segments, one per page, centred in the
 * view. The segment at the selected position is solid white and the rest are translucent white.
 * Count and selection are set from outside. Each setter schedules a redraw with postInvalidate, so
 * it may be called off the UI thread.
 */
package com.prisario.photoeditor.myview.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * @ClassName PagerIndicator
 * @Description 线条引导视图，跟随ViewPager的滑动而改变
 */
public class PagerIndicator extends View {
    private Paint mPaint;
    private int mSelectPosition;
    private int mSelectColor = Color.WHITE;
    private int mUnselectedColor = 0x66FFFFFF;
    /**
     * Defaults to one segment so a row is drawn before setCircleCount runs.
     */
    private int mCount = 1;
    private int mLineLength;
    private int mSpace;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLineLength = DensityUtils.dp2px(context, 28);
        mSpace = DensityUtils.dp2px(context, 10);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(DensityUtils.dp2px(context, 3));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Total row width is the segment lengths plus the gaps between them. Three segments of length
     * 28 with gaps of 10 give 3*28 + 2*10 = 104.
     */
    private int getCircleWidth() {
        return mLineLength * mCount + (mCount - 1) * mSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int circleWidth = getCircleWidth();
        // 线的起始水平位置
        int left = (getWidth() - circleWidth) / 2;
        // Segments run along the vertical middle. Round caps extend each end by half the stroke
        // width beyond the computed endpoints.
        int top = getHeight() / 2;
        for (int i = 0; i < mCount; i++) {
            // A position outside 0..mCount-1 leaves every segment unselected.
            mPaint.setColor(i == mSelectPosition ? mSelectColor : mUnselectedColor);
            // Segment i starts at left + i*(space+length). With left 20, length 28 and space 10,
            // segment 1 spans 58 to 86.
            canvas.drawLine(left + i * (mSpace + mLineLength),
                    top,
                    left + i * (mSpace + mLineLength) + mLineLength,
                    top,
                    mPaint);
        }
    }

    public void onPageSelected(int position) {
        setSelectPosition(position);
    }

    public void setCircleCount(int circleCount) {
        mCount = circleCount;
        postInvalidate();
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        postInvalidate();
    }
}
