/*
 * Horizontal picker over a list of strings. Labels sit mUnit pixels apart and move with the offset
 * mPointX, and the label at the view's center is the selection. Dragging changes mPointX directly.
 * On release, a tap animates the tapped point to the center, while a drag snaps to the nearest
 * slot through ScrolleAnim and reports the value to OnValueSelectListener. onDraw draws the title,
 * then the labels, clamping mPointX to the list's range first, then a row of fine ticks that
 * scroll with the labels. Labels appear only after showValue supplies the list.
 */
package com.prisario.camerapro.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.OverScroller;

import com.lb.library.DensityUtils;
import com.lb.library.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.List;

import styleable.StyleableAttrs;

/**
 * 参数选择
 */
public class SelectView extends View {

    // 文字大小
    private float mTextSize = 0f;
    /**
     * Scroll offset in pixels. Label i is centered when it equals (mMiddleValue - i) * mUnit, so 0
     * centers the middle label.
     */
    private float mPointX = 0f;
    private float mPointXoff = 0f;
    private int mPadding = DensityUtils.dp2px(getContext(), 1f);
    //刻度相隔
    private float mUnit = 50f;
    // 最大值
    private int mMaxValue = 200;
    // 最小值
    private int mMinValue = 150;
    //中间值 就是对齐的值
    private int mMiddleValue = (mMaxValue + mMinValue) / 2;
    //长线的距离
    private int mUnitLongLine = 5;
    private Paint mPaintText;
    private Paint mLinePaint;
    private int textColor = 0xFF888888;
    private int textSelectColor = 0xFF888888;

    private ScrolleAnim mScrolleAnim;
    private float mLastX;
    private String title;
    private Rect titleRect = new Rect();

    /**
     * Pixel spacing of the fine ticks drawn by canvasLine, independent of mUnit.
     */
    public int scaleSpace;
    /**
     * Ticks within this many pixels of the center take the selected color.
     */
    public int centerRadius;

    /**
     * Drives tap and setCurrentIndex moves. When it ends or is cancelled, startAnim snaps to the
     * nearest slot and reports it.
     */
    private ValueAnimator valueAnimator = new ValueAnimator();

    private List<String> listValue = new ArrayList<>();
    private OnValueSelectListener mOnSelect = null;
    /**
     * The center x minus the span of all labels, set in onMeasure; canvasLine uses the difference
     * to size the tick count.
     */
    private int rightStartTextPosition;
    /**
     * The view's center x, set in onMeasure; tap targets and the tick highlight are measured
     * against it.
     */
    private int leftStartTextPosition;
    /**
     * Zero-based list index of the selection, computed as mMiddleValue - moveX - 1.
     */
    private int mCurrentIndex;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;

    private float actionDownX;
    private float actionDownY;


    public SelectView(Context context) {
        this(context, null);
    }

    public SelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleSpace = DensityUtils.dp2px(getContext(), 4f);
        centerRadius = DensityUtils.dp2px(getContext(), 8f);
        scroller = new OverScroller(context);
        init(attrs);
    }

    private void countVelocityTracker(MotionEvent event) {
        // 800毫秒内的速度
        velocityTracker.computeCurrentVelocity(800, 800);
    }

    private void init(AttributeSet attrs) {
        // Attribute indices 0 to 5 give the text color, selected color, text size, title, long
        // line step and unit, with the defaults shown.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.SelectView);
        title = ta.getString(3);
        mTextSize = ta.getDimension(2, DensityUtils.sp2px(getContext(), 12f));
        textColor = ta.getColor(0, 0xFF888888);
        mUnit = ta.getDimension(5, 50);
        mUnitLongLine = ta.getInteger(4, 5);
        textSelectColor = ta.getColor(1, 0xFF888888);
        ta.recycle();
        initPaint();
    }


    private void initPaint() {
        //文字
        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(textColor);
        mPaintText.setTextSize(mTextSize);
        mPaintText.setStyle(Paint.Style.FILL);
        //线
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1.5f));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPointX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                startAnim();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(this.title)) {
            float textLengh = mPaintText.measureText(this.title);
            mPaintText.getTextBounds(this.title, 0, this.title.length(), titleRect);
            // Centers the title horizontally, with its baseline one twelfth of the height plus the
            // text height from the top.
            canvas.drawText(this.title, (getWidth() - textLengh) / 2f, getHeight() / 12 + titleRect.height(), mPaintText);
        }
        canvasText(canvas);
        canvasLine(canvas);
    }

    private void canvasLine(Canvas canvas) {
        // 总条数
        int count = (leftStartTextPosition - rightStartTextPosition + getWidth()) / scaleSpace;

        float mm = (mMiddleValue - 1) * mUnit;
        int paddingBottom = getPaddingBottom();
        for (int i = 0; i <= count; i++) {
            // The ticks start at label 1's x minus half the width, so they scroll in step with the
            // labels.
            int cx = (int) (scaleSpace * i + (mPointX - (mm)));
            mLinePaint.setColor(Math.abs(cx - leftStartTextPosition) > centerRadius ? Color.WHITE : textSelectColor);
            // Each tick runs from 80% of the height down to the bottom padding.
            canvas.drawLine(cx, getHeight() * .8f - paddingBottom, cx, getHeight() - paddingBottom, mLinePaint);
        }
    }


    private void canvasText(Canvas canvas) {
        // Example with 5 labels and mUnit 50: mMiddleValue is 3, start is 100 (label 1 centered)
        // and end is -100 (label 5 centered). Every draw forces mPointX into that range, which
        // also stops drags past either end.
        float start = (mMiddleValue - 1) * mUnit;
        float end = (mMiddleValue - listValue.size()) * mUnit;
        if (mPointX > (mMiddleValue - 1) * mUnit) {
            mPointX = start;
        } else if (mPointX < end) {
            mPointX = end;
        }
        // The clamp above runs even with no list; labels are skipped until showValue fills it.
        if (listValue.isEmpty()){
            return;
        }
        // Slot offset from the middle, rounded with Math.rint, so 2.5 rounds to the even 2.
        int currentIndex = (int) Math.rint(mPointX / mUnit);
        float y = getHeight() * .4F + titleRect.height() * .8f;
        for (int i = mMinValue; i <= mMaxValue; i++) {
            // x of label i. With mPointX 50 and mMiddleValue 3, label 2 lands at the center.
            float tk = getWidth() / 2 - (mMiddleValue - i) * mUnit + mPointX;
            if (tk > mPadding && tk < getWidth() - mPadding && i % mUnitLongLine == 0) {
                mPaintText.setColor(textColor);
                // Highlights labels fewer than mUnitLongLine / 2 + 1 slots from the centered one:
                // with the default 5, that is under 3 slots.
                if (Math.abs(mMiddleValue - currentIndex - i ) < (mUnitLongLine / 2 + 1)) {
                    mPaintText.setColor(textSelectColor); //当前刻度值使用选中颜色
                }
                // Label numbers start at 1, so label i reads list entry i - 1.
                String valueText = listValue.get(i - 1);
                canvas.drawText(valueText, tk - getFontlength(mPaintText, valueText) / 2, y, mPaintText);
            }
        }
    }

    /**
     * 获取字体长度
     */
    public float getFontlength(Paint paint, String tex) {
        return paint.measureText(tex);//得到总体长度
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.leftStartTextPosition = getMeasuredWidth() / 2;
        this.rightStartTextPosition = (int) (leftStartTextPosition - (mMaxValue - 1) * mUnit);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        final float x = event.getX();

        // Obtained on the first touch and fed every event afterward.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Moves the content by the finger's change since the previous event. mLastX is
                // updated at the bottom after down and move events, so the first move measures
                // from the touch point.
                mPointXoff = x - mLastX;
                mPointX += mPointXoff;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                //手指按下,如果有动画在执行，那么清除动画
                if (mScrolleAnim != null) {
                    // Stops the running ScrolleAnim so the finger takes over the offset.
                    clearAnimation();
                }
                scroller.forceFinished(true);
                actionDownX = event.getX();
                actionDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //当手指抬起时，根据当前的滚动值来判定应该滚动到哪个tab
                if (Math.abs(actionDownX - event.getX()) < 20.0f && Math.abs(actionDownY - event.getY()) < 20) {
                    // The target puts the tapped x at the center. With the center at 200 and a tap
                    // at 300, mPointX drops by 100, and valueAnimator then hands off to startAnim
                    // to snap and report.
                    startClickAnim(mPointX + (leftStartTextPosition - event.getX()), mPointX);
                } else {
                    countVelocityTracker(event);
                    startAnim();


                }

                // Up and cancel return here and skip the mLastX update below.
                return false;
        }
        mLastX = x;

        return true;
    }

    private void moveToX(int moveX, int animlength) {
        if (mScrolleAnim != null)
            clearAnimation();
        mScrolleAnim = new ScrolleAnim(moveX * mUnit,
                mPointX);
        mScrolleAnim.setDuration(animlength);
        startAnimation(mScrolleAnim);
        if (mOnSelect != null) {
            // With mMiddleValue 3, moveX 1 gives index 1, the second entry, whose label is
            // centered when mPointX is 50.
            mCurrentIndex = mMiddleValue - moveX - 1;
            mOnSelect.onValueSelect(listValue.get(mCurrentIndex));
        }
    }

    private void startAnim() {
        int moveX;
        float pointX = Math.abs(mPointX);
        float maxAndMinOffect = (mMaxValue - mMinValue) * mUnit / 2;
        // Offsets beyond half the label span snap straight to an end label. With 5 labels and
        // mUnit 50 the limit is 100, so mPointX 120 gives moveX 2, which is label 1.
        if (pointX > maxAndMinOffect) {
            moveX = (mPointX > 0) ? mMiddleValue - mMinValue : mMiddleValue - mMaxValue;
        } else {
            // Otherwise it rounds to the nearest slot: 70 / 50 = 1.4 gives moveX 1.
            moveX = (int) Math.rint(mPointX / mUnit);//四舍五入移动
        }
        moveToX(moveX, 200);
    }

    @Override
    public void computeScroll() {

        if (scroller.computeScrollOffset()) {
            float XStart = scroller.getFinalX();
            float x = scroller.getCurrX();
            float moveX = XStart - x;
            // Each step adds half the distance left to the scroller's final x, then snaps once the
            // offset is back within the label span.
            mPointX += (moveX / 2);
            if (Math.abs(mPointX) < (mMaxValue - mMinValue) * mUnit / 2) {
                startAnim();
            }
        }
        super.computeScroll();
    }

    /**
     * 自定义动画类，执行水平滚动特效
     */
    private class ScrolleAnim extends Animation {

        float desX;
        float fromX;

        public ScrolleAnim(float desX, float fromX) {
            this.fromX = fromX;
            this.desX = desX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            //根据起点和终点的刻度值，计算动画中期任意时间偏移多少刻度
            super.applyTransformation(interpolatedTime, t);
            // Linear blend from fromX to desX by the interpolated time, redrawn each frame.
            mPointX = fromX
                    + interpolatedTime * (desX - fromX);
            invalidate();
        }
    }

    public interface OnValueSelectListener {
        void onValueSelect(String value);
    }

    /**
     * 设置刻度值
     */
    public void showValue(List<String> value, OnValueSelectListener onSelect) {
        mOnSelect = onSelect;
        this.listValue.clear();
        this.listValue.addAll(value);


        mMaxValue = listValue.size();
        mMinValue = 1;
        mMiddleValue = (mMaxValue + mMinValue) / 2;
        // Derives the index from the current offset. The view is not invalidated here, so the new
        // range is applied at the next draw.
        mCurrentIndex = mMiddleValue - (int) Math.rint(mPointX / mUnit) - 1;

    }

    public void setCurrentIndex(int index, boolean anim) {
        float mXx = leftStartTextPosition + (index - mCurrentIndex) * mUnit;
        // Shifts the offset by the slot difference: going from index 2 to index 4 with mUnit 50
        // gives descX = mPointX - 100.
        float descX = leftStartTextPosition - mXx + mPointX;
        if (anim) {
            startClickAnim(descX, mPointX);
        } else {
            // This path sets mCurrentIndex itself without calling the listener. The animated path
            // reports through startAnim when the animator ends.
            this.mPointX = descX;
            mCurrentIndex = index;
            invalidate();
        }
    }

    public void startClickAnim(float value, float pointX) {
        // A request that arrives while the animator is running is dropped.
        if (!valueAnimator.isRunning() && !valueAnimator.isStarted()) {
            valueAnimator.setFloatValues(pointX, value);
            valueAnimator.start();
        }
    }

    public void setText(int id) {
        title = getResources().getString(id);
        invalidate();
    }

}
