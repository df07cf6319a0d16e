/*
 * Row of dots, centred horizontally and vertically, that marks the current page. The selected dot
 * is white and the rest are translucent white. setCircleCount and setSelectPosition store their
 * values and call postInvalidate.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

public class PagerIndicator extends View {

	private int mCircleSize;
	private int mSpace;
	private Paint mPaint;
	private int mSelectColor = Color.WHITE;
	private int mUnselectedColor = 0x66FFFFFF;
	private int mSelectPosition;
	private int mCount = 1;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCircleSize = DensityUtils.dp2px(context, 6);
		mSpace = DensityUtils.dp2px(context, 10);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeWidth(DensityUtils.dp2px(context, 3));
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Total row width. With 12 px dots, 20 px spacing and 3 dots, it is 36 + 40 = 76 px.
	 */
	private int getCircleWidth() {
		return mCircleSize * mCount + mSpace * (mCount - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// In a 200 px wide view, the 76 px row starts at x 62, so the dot centres fall at 68, 100
		// and 132.
		int startX = (getWidth() - getCircleWidth()) / 2;
		int startY = getHeight() / 2;
		int r = mCircleSize / 2;
		for (int i = 0; i < mCount; i++) {
			// A position outside 0 to mCount - 1 leaves every dot unselected.
			mPaint.setColor(i == mSelectPosition ? mSelectColor : mUnselectedColor);
			canvas.drawCircle(i * (mCircleSize + mSpace) + startX + r, startY, r, mPaint);
		}
	}

	public void onPageSelected(int position) {
		setSelectPosition(position);
	}

	public void setCircleCount(int count) {
		mCount = count;
		postInvalidate();
	}

	public void setSelectPosition(int position) {
		mSelectPosition = position;
		postInvalidate();
	}

}
