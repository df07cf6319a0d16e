/*
 * Abstract base for touch-driven seek bars that sets up a shared white, shadowed Paint, pixel
 * dimensions and three animators, and leaves drawing to subclasses. Subclasses must also supply
 * onScroll, since the gesture stubs here leave it out. A touch down grows scaleHeight to 1.3 times
 * its base and a touch up shrinks it back, and every frame redraws the view. valueAnimator slides
 * selectX, and subclasses report the chosen integer through selectListener. All this setup happens
 * only in the (Context, AttributeSet) constructor, the one used when inflating from layout XML.
 */
package com.prisario.camerapro.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public abstract class ProSeekBar extends View implements GestureDetector.OnGestureListener {

    /**
     * Fixed base scale height in pixels; both scale animators multiply it, so scaleHeight never
     * drifts.
     */
    private int SCALE_HEIGHT;
    protected GestureDetector gestureDetector;
    protected int scaleHeight;
    protected int hPadding;
    protected int scaleWidth;
    protected int selectScaleWidth;
    protected int textSize;
    protected int themeColor;
    protected final float center_offset = .64F;
    protected Paint paint;
    protected float scaleSpace;
    /**
     * Horizontal position of the selection marker, written by valueAnimator on each frame.
     */
    protected float selectX;

    /**
     * Created with no values, so subclasses must set float values before starting it. Each frame
     * then stores the value in selectX and redraws.
     */
    protected ValueAnimator valueAnimator;
    protected SelectListener selectListener;

    protected ValueAnimator magnifyAnimator;


    protected ValueAnimator shrinkAnimator;


    public ProSeekBar(Context context) {
        super(context);
    }

    public ProSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Before API 28, hardware rendering ignores setShadowLayer on non-text drawing, so a
        // software layer keeps the shadows on shapes.
        if (Build.VERSION.SDK_INT < 28)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        gestureDetector = new GestureDetector(context, this);
        scaleHeight = SCALE_HEIGHT = DensityUtils.dp2px(context, 8f);
        hPadding = DensityUtils.dp2px(context, 24f);
        scaleWidth = DensityUtils.dp2px(context, 1.5f);
        selectScaleWidth = DensityUtils.dp2px(context, 3f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Gives a 1-pixel black shadow with alpha 0x66 around everything drawn with this paint.
        paint.setShadowLayer(1, 0, 0, 0x66000000);
        paint.setStrokeWidth(scaleWidth);
        textSize = DensityUtils.sp2px(context, 12f);
        paint.setTextSize(textSize);
        valueAnimator = ValueAnimator.ofFloat();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                selectX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setDuration(100);

        // Runs from 1.0 to 1.3 over 200 ms. With a base of 16 px, scaleHeight reaches (int)(16 *
        // 1.3) = 20 px.
        magnifyAnimator = ObjectAnimator.ofFloat(1.0f, 1.3f);
        magnifyAnimator.setDuration(200);
        magnifyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        magnifyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 通过设置缓冲出现缩放
                float value = (float) animation.getAnimatedValue();
                scaleHeight = (int) (SCALE_HEIGHT * value);
                invalidate();
            }
        });

        // Reverse of magnifyAnimator. It always starts at 1.3 and returns scaleHeight exactly to
        // SCALE_HEIGHT at the end.
        shrinkAnimator = ObjectAnimator.ofFloat(1.3f, 1f);
        shrinkAnimator.setDuration(200);
        magnifyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 通过设置缓冲出现缩放
                float value = (float) animation.getAnimatedValue();
                scaleHeight = (int) (SCALE_HEIGHT * value);
                invalidate();
            }
        });
        themeColor = context.getResources().getColor(R.color.cameracolorPrimary);
    }

    public ProSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Any running scale animation is cancelled before the opposite one starts, so the two
        // never write scaleHeight at the same time.
        if (action == MotionEvent.ACTION_DOWN) {
            if (magnifyAnimator.isRunning()) {
                magnifyAnimator.cancel();
            }
            if (shrinkAnimator.isRunning()) {
                shrinkAnimator.cancel();
            }
            magnifyAnimator.start();
        } else if (action == MotionEvent.ACTION_UP) {
            if (magnifyAnimator.isRunning()) {
                magnifyAnimator.cancel();
            }
            if (shrinkAnimator.isRunning()) {
                shrinkAnimator.cancel();
            }
            shrinkAnimator.start();

        }
        // Still passes the event through normal dispatch, so onTouchEvent and any gesture handling
        // run after the scale change.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }



    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Receives the integer a subclass selects. The field stays null until setSelectListener is
     * called.
     */
    public interface SelectListener {
        void onSelect(int value);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
