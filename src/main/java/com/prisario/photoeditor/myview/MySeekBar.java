/*
 * A vertical slider drawn as a sun icon on a thin track, reporting a signed progress to an
 * OnBarTouchListener. onMeasure centres the icon, touches move it along the track between the
 * padding limits, and onDraw paints the track above and below the icon with an iconPadding gap on
 * each side. Progress runs from max / 2 at the top to −max / 2 at the bottom. Because max starts
 * at 0, every progress is 0 until setMax is called.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class MySeekBar extends View {
    private Drawable mIcon;
    private Paint mPaint;
    private OnBarTouchListener mMyBarTouchListener;
    private RectF mRectF;
    private RectF rect;
    private int max;
    private int padding, iconPadding, iconSize, lineWidth;
    private int width, height;
    /**
     * Current icon bounds: onMeasure centres them and updateIconLocation moves them with the
     * touch.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int normalColor;
    private int midColor;

    public interface OnBarTouchListener {
        void onProgressChanged(int progress);

        void onTouchDown();

        void onTouchUp();
    }

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        normalColor = context.getResources().getColor(R.color.white);
        midColor = context.getResources().getColor(R.color.seek_bar_mid_color);
        iconPadding = DensityUtils.dp2px(context, 4);
        padding = DensityUtils.dp2px(context, 10);
        iconSize = DensityUtils.dp2px(context, 24);
        mIcon = ContextCompat.getDrawable(context, R.drawable.sun);
        mRectF = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        lineWidth = DensityUtils.dp2px(context, 3);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(normalColor);
        rect = new RectF();
    }

    public void setMax(int max) {
        this.max = max;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The upper track is drawn only when there is room between the top padding and the icon
        // gap. For example, height 200, padding 10, icon 24 and iconPadding 4 put the icon at
        // 88..112 and this segment at 10..84.
        if (top - iconPadding >= padding) {
            mPaint.setColor(normalColor);
            mPaint.setStyle(Paint.Style.FILL);
            rect.set((width - lineWidth) / 2, padding, (width + lineWidth) / 2, top - iconPadding);
            canvas.drawRoundRect(rect, lineWidth, lineWidth, mPaint);
            // Traces the filled track again in translucent black, at the 1 px stroke width set in
            // init, to outline it.
            mPaint.setColor(0x33000000);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rect, lineWidth, lineWidth, mPaint);
        }
        // Mirrors the upper segment below the icon, from the icon gap down to the bottom padding.
        if (bottom + iconPadding <= height - padding) {
            mPaint.setColor(normalColor);
            mPaint.setStyle(Paint.Style.FILL);
            rect.set((width - lineWidth) / 2, bottom + iconPadding, (width + lineWidth) / 2, height - padding);
            canvas.drawRoundRect(rect, lineWidth, lineWidth, mPaint);
            mPaint.setColor(0x33000000);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rect, lineWidth, lineWidth, mPaint);
        }
        mIcon.setBounds(left, top, right, bottom);
        mIcon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
        // Recentres the icon on every measure, so a relayout drops any dragged position.
        left = width / 2 - iconSize / 2;
        right = width / 2 + iconSize / 2;
        top = height / 2 - iconSize / 2;
        bottom = height / 2 + iconSize / 2;
        mRectF.set(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean isHandle = false;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // A down counts only within 50 px of the horizontal centre and inside the padded
                // track; otherwise the event goes to View's default handling.
                if (isHitStack(x, y)) {
                    isHandle = true;
                    if (mMyBarTouchListener != null) {
                        mMyBarTouchListener.onTouchDown();
                    }
                    updateIconLocation(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves report progress on every event.
                updateIconLocation(x, y);

                if (mMyBarTouchListener != null) {
                    mMyBarTouchListener.onProgressChanged(caculetaProgress(x, y));
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);

                // An up is always consumed, and the final progress is reported before onTouchUp.
                isHandle = true;
                if (mMyBarTouchListener != null) {
                    mMyBarTouchListener.onProgressChanged(caculetaProgress(x, y));
                    mMyBarTouchListener.onTouchUp();
                }
                // After 500 ms the paint goes back to the normal colour and the view redraws.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPaint.setColor(normalColor);
                        invalidate();
                    }
                }, 500);
                break;
        }
        if (isHandle) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }

    }

    /**
     * Maps the touch y, clamped to the track, to a progress from max / 2 at the top
     * to -max / 2 at the bottom, with 0 at the center.
     */
    private int caculetaProgress(int x, int y) {

        int yHandle = y;
        if (y >= height - padding) {
            yHandle = height - padding;
        } else if (y <= padding) {
            yHandle = padding;
        }
        int progress = 0;

        if (yHandle < height / 2) {
            // With height 200, padding 10 and max 100, y 55 gives 50 − 45·100/2/90 = 25. Integer
            // division runs left to right, so multiplying first keeps precision.
            progress = (max / 2 - (yHandle - padding) * max / 2 / (height / 2 - padding));
        } else if (yHandle > height / 2) {
            // With the same sizes, y 190 gives −90·100/2/90 = −50.
            progress = -(yHandle - height / 2) * max / 2 / (height / 2 - padding);
        } else if (yHandle == height / 2) {
            progress = 0;
        }
        return progress;
    }

    /**
     * Moves the icon to the touch y, clamped to the track, and highlights it near the center.
     */
    private void updateIconLocation(int x, int y) {
        // Integer division truncates toward zero, so progress from −4 to 4 gives 0 here and counts
        // as the centre band while pressed.
        if (caculetaProgress(x, y) / 5 == 0 && isPressed()) {
            mPaint.setColor(midColor);
        } else {
            mPaint.setColor(normalColor);
        }
        int yHandle = y;
        left = width / 2 - iconSize / 2;
        right = width / 2 + iconSize / 2;
        if (yHandle >= height - padding) {
            yHandle = height - padding;
        } else if (yHandle <= padding) {
            yHandle = padding;
        }
        // The icon is centred on the clamped y, so its edges can reach iconSize / 2 beyond the
        // padding.
        top = yHandle - iconSize / 2;
        bottom = yHandle + iconSize / 2;
        postInvalidate();
    }

    private boolean isHitIcon(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    private boolean isHitStack(float x, float y) {
        return Math.abs(x - width / 2) < 50 && y >= padding && y <= height - padding;
    }

    public void setMyBarTouchListener(OnBarTouchListener listener) {
        this.mMyBarTouchListener = listener;
    }

    public void reset() {
        // The position math ignores x. Half the height gives progress 0, which puts the icon back
        // at the centre.
        updateIconLocation(0, getHeight() / 2);
    }
}
