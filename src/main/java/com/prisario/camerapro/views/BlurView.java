/*
 * Feeds every touch to two detectors: a GestureDetector for taps and one-finger drags, and a
 * ScaleGestureDetector for pinches. Centre and radius are kept in view pixels, with -1 meaning the
 * default: the view's middle and a sixth of its shorter side. The listener receives the centre
 * normalised to 0–1 and the radius in pixels.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The tilt-blur control over the preview: a ring marks the sharp circle, a drag moves it, a pinch
 * sizes it, and a tap that the listener does not intercept goes on as a focus tap.
 */
public class BlurView extends View {

    public interface BlurChangedListener {
        void onBlurCenterChanged(float x, float y);

        /**
         * Returning true keeps a tap from being passed on through onSingleTap.
         */
        boolean interceptTouch();

        void onSingleTap(int x, int y);

        /** The sharp circle's radius in pixels. */
        void onBlurRadiusChanged(int radius);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private BlurChangedListener listener;
    private final android.view.ScaleGestureDetector scaleDetector;
    /**
     * -1 means the view's middle (see onDraw).
     */
    private float centerX = -1, centerY = -1;
    private float radius = -1;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // A 3 dp outline, converted to pixels through the display density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report the scroll or
                // tap, because its result becomes onTouchEvent's return value.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null && !listener.interceptTouch()) {
                    listener.onSingleTap((int) e.getX(), (int) e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Moves with more than one finger belong to the pinch and leave the centre where
                // it is.
                if (e2.getPointerCount() > 1) return false;
                setCenterPosition(e2.getX(), e2.getY());
                if (listener != null) {
                    // Normalised to the view, e.g. x 540 in a 1080-wide view gives 0.5.
                    listener.onBlurCenterChanged(centerX / getWidth(), centerY / getHeight());
                }
                return true;
            }
        });
        scaleDetector = new android.view.ScaleGestureDetector(context, new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(android.view.ScaleGestureDetector detector) {
                // Scales the current (or default) radius and clamps it between 20 px and the
                // view's longer side, e.g. 1080x1920: default 180 × factor 1.5 = 270.
                radius = Math.max(20f, Math.min(radius() * detector.getScaleFactor(), Math.max(getWidth(), getHeight())));
                invalidate();
                if (listener != null) {
                    listener.onBlurRadiusChanged((int) radius);
                }
                return true;
            }
        });
    }

    private float radius() {
        // Falls back to a sixth of the shorter side until a pinch sets a radius.
        return radius < 0 ? Math.min(getWidth(), getHeight()) / 6f : radius;
    }

    public void setOnBlurChangedListener(BlurChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only redraws; the listener is not told.
     */
    public void setCenterPosition(float x, float y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    /** Back to the middle of the view. */
    public void reset() {
        // Does not notify the listener.
        centerX = centerY = -1;
        radius = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; its result is ignored and the gesture
        // detector's result is returned.
        scaleDetector.onTouchEvent(event);
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = centerX < 0 ? getWidth() / 2f : centerX;
        float y = centerY < 0 ? getHeight() / 2f : centerY;
        canvas.drawCircle(x, y, radius(), paint);
    }
}
