/*
 * A manual-focus scale with an auto icon on the left and 50 ticks across the rest of the width,
 * with macro and long-focus icons above the first and last tick. Dragging or tapping on the scale
 * leaves auto mode and moves a marker, which animates to the nearest tick on release; tapping the
 * icon restores auto. onDraw reports 1..50 for a tick or 0 for auto, only when the value changes.
 * onSizeChanged must have set the icon region and tick spacing before touches are handled.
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

import photo.selfie.beauty.candy.camera.R;

public class ProAFSeekBar extends ProSeekBar {


    private Drawable drawable;
    private Drawable macroDrawable;
    private Drawable longFocusDrawable;
    /**
     * The ticks are indexed 0..49.
     */
    public static final int lines = 50;

    private int drawableSize;
    private int iconSize;
    private int drawableMargin;

    private boolean isAUTO;

    private Region region;
    /**
     * The last reported value. It starts at 0, matching auto mode, so the first auto draw reports
     * nothing.
     */
    private int value;

    public ProAFSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        macroDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.vector_af_macro);
        longFocusDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.vector_af_long_focus);
        iconSize = DensityUtils.dp2px(context, 14f);
        // This loads the auto icon; without it, drawable would be null in onDraw.
        setAUTO(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        drawable.draw(canvas);
        // The left edge of the first tick: the icon, its margin, then the padding.
        int x = drawableSize + drawableMargin + hPadding;
        // Ticks sit at 64% of the height left after the tick height; the icon rectangle in
        // onSizeChanged uses the same 0.64 factor.
        float y = (getHeight() - scaleHeight) * 0.64f;
        for (int i = 0; i < lines; i++) {

            int lineWidth;
            // The two end ticks are drawn at the wider selected stroke.
            if (i == 0 || i == lines - 1) {
                lineWidth = selectScaleWidth;
            } else {
                lineWidth = scaleWidth;
            }
            paint.setStrokeWidth(lineWidth);
            canvas.drawLine(x + scaleSpace * i, y, x + scaleSpace * i, y + scaleHeight, paint);
        }

        // Each icon is an iconSize square centred on its end tick and placed one to two icon sizes
        // above it.
        macroDrawable.setBounds(x - iconSize / 2, (int) (y - iconSize * 2), x + iconSize / 2, (int) (y - iconSize));
        longFocusDrawable.setBounds((int) (x + scaleSpace * (lines - 1) - iconSize / 2), (int) (y - iconSize * 2), (int) (x + scaleSpace * (lines - 1) + iconSize / 2), (int) (y - iconSize));
        macroDrawable.draw(canvas);
        longFocusDrawable.draw(canvas);

        if (!isAUTO) {
            //绘制进度
            paint.setColor(themeColor);
            paint.setStrokeWidth(selectScaleWidth);
            canvas.drawLine(selectX, y - scaleHeight * 0.8f, selectX, y + scaleHeight * 1.8f, paint);
            // Rounds to the nearest tick, then ++cur makes the result 1-based. With x=100,
            // scaleSpace 10 and selectX 137: 3.7 + 0.5 truncates to 4, and the value reported is
            // 5. Because this runs in onDraw, each tick passed during the snap animation is
            // reported.
            int cur = (int) ((selectX - x) / scaleSpace + 0.5);
            if (selectListener != null && value != ++cur) {
                value = cur;
                selectListener.onSelect(value);
            }
        } else {
            // Auto mode reports 0 once, on the first draw after leaving a tick.
            if (selectListener != null && value != 0) {
                value = 0;
                selectListener.onSelect(value);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Clamps the marker between the first and last tick.
        selectX = e2.getX();
        int x = drawableSize + drawableMargin + hPadding;
        if (selectX < x) {
            selectX = x;
        } else if (selectX > x + scaleSpace * (lines - 1)) {
            selectX = x + scaleSpace * (lines - 1);
        }
        setAUTO(false);
        invalidate();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        // A tap outside the icon returns false, leaving onTouchEvent to treat the release as a
        // tick selection.
        if (region.contains(x, y)) {
            setAUTO(true);
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawableSize = DensityUtils.dp2px(getContext(), 26f);
        drawableMargin = DensityUtils.dp2px(getContext(), 16f);
        // The icon is a drawableSize square at hPadding, centred vertically at 64% of the height.
        Rect rect = new Rect(hPadding, (int) (h * 0.64f - drawableSize / 2), hPadding + drawableSize, (int) (h * 0.64f + drawableSize / 2));
        region = new Region(rect);
        drawable.setBounds(rect);
        // Splits the width left after the icon, margin and both paddings into 49 gaps. For
        // example, w=1000, icon 78, margin 48, padding 40 gives 794/49 ≈ 16.2.
        scaleSpace = (w - drawableSize - drawableMargin - hPadding * 2f) / (lines - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = gestureDetector.onTouchEvent(event);
        // Runs only when the gesture detector did not consume the release.
        if (event.getAction() == MotionEvent.ACTION_UP && !ret) {
            selectX = event.getX();
            int x = drawableSize + drawableMargin + hPadding;
            if (selectX < x) {
                selectX = x;
            } else if (selectX > x + scaleSpace * (lines - 1)) {
                selectX = x + scaleSpace * (lines - 1);
            }
            setAUTO(false);

            //修正x坐标到最近的一个刻度线上面
            float dx = 0;
            // Strict < keeps the lower tick on a tie, and each gap is truncated to an int before
            // comparing.
            int minGap = Integer.MAX_VALUE;
            for (int i = 0; i < lines; i++) {
                float delX = x + scaleSpace * i;
                int gap = (int) Math.abs(selectX - delX);
                if (gap < minGap) {
                    dx = delX;
                    minGap = gap;
                }
            }
            // Animates from the release point to the nearest tick.
            valueAnimator.setFloatValues(selectX, dx);
            valueAnimator.start();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press stops any snap still in progress.
            if(valueAnimator.isRunning()){
                valueAnimator.cancel();
            }
        }
        return true;
    }

    public void reset() {
        setAUTO(true);
        invalidate();
    }

    /**
     * Swaps the icon and carries over the old bounds. On the first call there are none, so
     * onSizeChanged sets them. It does not redraw, so callers invalidate.
     */
    public void setAUTO(boolean AUTO) {
        isAUTO = AUTO;
        Rect targetRect = null;
        if (drawable != null) {
            targetRect = drawable.getBounds();
        }
        drawable = androidx.core.content.ContextCompat.getDrawable(getContext(), AUTO ? R.drawable.vector_awb_auto_selected : R.drawable.vector_awb_auto);
        if (targetRect != null)
            drawable.setBounds(targetRect);
    }
}
