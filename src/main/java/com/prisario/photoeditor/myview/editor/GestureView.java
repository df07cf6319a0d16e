/*
 * Remembers up to two finger positions between events. On each move it turns the change since the
 * previous event into d* values, calls the matching abstract hook and redraws. Positions are
 * re-read after every step, so increments are relative to the previous event, not the start of the
 * gesture. The double-tap detector sees every event first, so taps are found alongside the drag
 * handling.
 */
package com.prisario.photoeditor.myview.editor;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into increments for a subclass: one finger gives dTranslationX/Y, two fingers
 * give dScale and dRotation (about their midpoint), a double tap calls {@link #doubleTap()}.
 * The subclass applies each increment in the matching set* method and keeps the current* totals.
 */
public abstract class GestureView extends View {
    /**
     * True from the first finger down until the last finger lifts or the gesture is cancelled.
     */
    protected boolean touch;
    protected final PointF fingerOnePoint = new PointF();
    protected final PointF fingerTwoPoint = new PointF();
    /**
     * Never written here; subclasses keep the running totals in these.
     */
    protected float[] currentTranslation = new float[2];
    protected float currentScale = 1;
    protected float currentRotation;
    protected float dTranslationX;
    protected float dTranslationY;
    /**
     * Starts at 1 so an untouched value is a neutral multiplier.
     */
    protected float dScale = 1;
    protected float dRotation;
    private final GestureDetector gestureDetector;

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTap();
                return true;
            }
        });
    }

    protected abstract void setTranslation();

    protected abstract void setRotation();

    protected abstract void setScale();

    protected abstract void doubleTap();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touch = true;
                fingerOnePoint.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first two pointers are tracked; a third finger down changes nothing.
                if (event.getPointerCount() == 2) {
                    fingerOnePoint.set(event.getX(0), event.getY(0));
                    fingerTwoPoint.set(event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Example: fingers 100 px apart moving to 150 px give dScale 1.5; a line
                    // between them turning from level to straight down gives dRotation 90.
                    float oldDistance = (float) Math.hypot(fingerTwoPoint.x - fingerOnePoint.x, fingerTwoPoint.y - fingerOnePoint.y);
                    float newDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    double oldAngle = Math.atan2(fingerTwoPoint.y - fingerOnePoint.y, fingerTwoPoint.x - fingerOnePoint.x);
                    double newAngle = Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
                    // Two fingers on the same spot would divide by zero, so scaling is skipped for
                    // that event.
                    if (oldDistance > 0) {
                        dScale = newDistance / oldDistance;
                        setScale();
                    }
                    dRotation = (float) Math.toDegrees(newAngle - oldAngle);
                    setRotation();
                    fingerOnePoint.set(event.getX(0), event.getY(0));
                    fingerTwoPoint.set(event.getX(1), event.getY(1));
                } else {
                    // With one finger, only the translation hook runs.
                    dTranslationX = event.getX(0) - fingerOnePoint.x;
                    dTranslationY = event.getY(0) - fingerOnePoint.y;
                    setTranslation();
                    fingerOnePoint.set(event.getX(0), event.getY(0));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen goes on dragging from where it is
                int up = event.getActionIndex();
                // Example: with three fingers down and index 1 lifting, index 0 stays as finger
                // one and index 2 becomes finger two.
                int keep = up == 0 ? 1 : 0;
                fingerOnePoint.set(event.getX(keep), event.getY(keep));
                if (event.getPointerCount() > 2) {
                    int second = up <= 1 ? 2 : 1;
                    fingerTwoPoint.set(event.getX(second), event.getY(second));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touch = false;
                invalidate();
                break;
            default:
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }
}
