/*
 * Shows a standard SeekBar rotated to run bottom to top: onMeasure and onSizeChanged swap width
 * and height for the superclass, and onDraw rotates the canvas so its horizontal drawing lands
 * vertically. draw() paints a translucent track line and a theme-colored progress line beneath the
 * superclass drawing. Touches are mapped from y position to progress by trackTouchEvent, with the
 * start and stop of a drag reported to the stored change listener. Inside a scrolling container a
 * drag begins only after the finger passes the touch slop, so the parent can still scroll.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * Added to the computed progress only when the touch lies inside the padded area.
     */
    float mTouchProgressOffset;
    private Paint paint;
    private int themeColor;
    private int mScaledTouchSlop;
    private boolean mIsDragging;
    private float mTouchDownY;
    private OnSeekBarChangeListener onSeekBarChangeListener;
    /**
     * When true, ACTION_DOWN only records the y position and dragging waits for movement past the
     * touch slop.
     */
    private boolean isInScrollingContainer = false;
    private boolean isThemeColor;

    public VerticalSeekBar(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        initPaint(context);
    }

    public VerticalSeekBar(Context paramContext) {
        super(paramContext);
        initPaint(paramContext);
    }

    public VerticalSeekBar(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initPaint(context);
    }

    private void initPaint(Context context) {
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Below API 28 the view uses a software layer, since hardware drawing there does not
        // render the shadow layer set on the line paint.
        if (Build.VERSION.SDK_INT < 28) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Forcing left-to-right keeps the rotated bar running from 0 at the bottom to max at the
        // top in right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtils.dp2px(context, 2.0f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setShadowLayer(1f, 0, 0, 0x90000000);
        themeColor = getResources().getColor(R.color.cameracolorPrimary);
    }

    private void attemptClaimDrag() {
        final ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        final int height = getHeight();
        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        final int available = height - top - bottom;

        int y = (int) event.getY();
        float scale;
        float progress = 0;
        // Example: height 500, paddings 20 and 20 leave 460 px; y = 250 gives (460 - 250 + 20) /
        // 460 = 0.5, so progress 50 of max 100. Below the bottom padding gives 0, above the top
        // padding gives max.
        if (y > height - bottom) {
            scale = 0.0f;
        } else if (y < top) {
            scale = 1.0f;
        } else {
            scale = (float) (available - y + top) / (float) available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();
        progress += scale * max;

        setProgress((int) progress);
    }

    @Override
    public void draw(Canvas canvas) {
        // Left padding serves as the inset at both ends of the track line.
        float center = getWidth() / 2;
        paint.setColor(0x8AFFFFFF);
        canvas.drawLine(center, getPaddingLeft(), center, getHeight() - getPaddingLeft(), paint);
        // Example: height 500, left padding 20, progress 25 of 100 gives top = 0.75 * 460 = 345,
        // so the colored line runs up from y 480 to 345 plus the right padding.
        float top = (1 - ((float) getProgress() / (float) getMax())) * (getHeight() - getPaddingLeft() * 2);
        paint.setColor(themeColor);
        canvas.drawLine(center, getHeight() - getPaddingLeft(), center, top + getPaddingRight(), paint);
        super.draw(canvas);
    }

    @Override
    public boolean isInScrollingContainer() {
        return isInScrollingContainer;
    }

    public boolean isThemeColor() {
        return isThemeColor;
    }

    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height maps the superclass's horizontal
        // drawing onto the vertical view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    protected synchronized void onMeasure(int widthSpec, int heightSpec) {
        // The superclass measures with the specs swapped, and the result is swapped back, so it
        // sizes itself as a horizontal bar along the view's height.
        super.onMeasure(heightSpec, widthSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing height as width lets the superclass lay out its horizontal track along the
        // vertical axis.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false so touches go to other views.
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.isInScrollingContainer()) {
                    mTouchDownY = event.getY();
                    return true;
                }
                setPressed(true);
                invalidate();
                onStartTrackingTouch();
                trackTouchEvent(event);
                attemptClaimDrag();
                // Each call to onSizeChanged here re-runs the superclass size logic with swapped
                // dimensions after progress changes, keeping its track and thumb layout in step.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    final float y = event.getY();
                    // In a scrolling container the drag starts only once the finger has moved
                    // vertically past the touch slop from the recorded down position.
                    if (Math.abs(y - mTouchDownY) > mScaledTouchSlop) {
                        setPressed(true);
                        invalidate();
                        onStartTrackingTouch();
                        trackTouchEvent(event);
                        attemptClaimDrag();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should
                    // be interpreted as a tap-seek to that location.
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();

                break;
        }
        return true;
    }

    public void setInScrollingContainer(boolean isInContainer) {
        isInScrollingContainer = isInContainer;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // A reference is kept here as well so onStartTrackingTouch and onStopTrackingTouch in this
        // class can notify the listener.
        super.setOnSeekBarChangeListener(l);
        onSeekBarChangeListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Runs the swapped size logic again so progress set from code redraws in the rotated
        // layout.
        this.onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public void updateTheme(boolean themeColor) {
        // true selects the accent color and false white; because isThemeColor starts false, a
        // first call with false keeps the primary color set in initPaint.
        if (this.isThemeColor != themeColor) {
            this.themeColor = themeColor ? getContext().getResources().getColor(R.color.colorAccent) : 0xffffffff;
            invalidate();
        }
        this.isThemeColor = themeColor;
    }
}
