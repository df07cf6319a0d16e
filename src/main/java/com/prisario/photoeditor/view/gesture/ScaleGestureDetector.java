/*
 * Turns touch events into scale callbacks from the distance between the first two pointers. Any
 * up, cancel or drop below two fingers resets the state and ends a running gesture with
 * onScaleEnd. A new second finger, or the first two-finger event after a reset, records the
 * starting span. The gesture begins once the span is at least minSpan and has moved more than
 * spanSlop from the start; after that each move calls onScale.
 */
package com.prisario.photoeditor.view.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pinch detection like the framework's ScaleGestureDetector, with the span slop and the minimum
 * span settable: a scale starts once two fingers, at least the minimum span apart, moved their
 * span by more than the slop.
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    private final OnScaleGestureListener listener;
    private int spanSlop;
    private int minSpan;
    private boolean inProgress;
    private float initialSpan;
    private float currentSpan;
    private float previousSpan;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        this.listener = listener;
        // Both thresholds default to twice the system touch slop in pixels, e.g. a touch slop of 8
        // gives 16.
        spanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        minSpan = spanSlop;
    }

    public void setSpanSlop(int spanSlop) {
        this.spanSlop = spanSlop;
    }

    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }

    /** Double-tap-and-drag scaling is not detected, so this has nothing to switch. */
    public void setQuickScaleEnabled(boolean enabled) {
    }

    /** How much the span changed since the last onScale, e.g. 1.1 when the fingers spread by a tenth. */
    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // ACTION_POINTER_UP with two pointers means one finger is lifting and one will remain, so
        // it is handled as the end of the gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || event.getPointerCount() < 2
                || action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            // Zero means no starting span is recorded, so the next two-finger event sets one.
            initialSpan = 0;
            return true;
        }
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (action == MotionEvent.ACTION_POINTER_DOWN || initialSpan == 0) {
            initialSpan = previousSpan = currentSpan = span;
            return true;
        }
        currentSpan = span;
        if (!inProgress && span >= minSpan && Math.abs(span - initialSpan) > spanSlop) {
            // Resetting previousSpan here makes the first onScale report a factor of 1 instead of
            // the whole jump across the slop.
            previousSpan = span;
            inProgress = listener.onScaleBegin(this);
        }
        if (inProgress && action == MotionEvent.ACTION_MOVE && listener.onScale(this)) {
            // previousSpan moves only when the listener accepts a step, so a refused step keeps
            // building: spans of 200, then 210 refused, then 220 report 1.1.
            previousSpan = currentSpan;
        }
        return true;
    }
}
