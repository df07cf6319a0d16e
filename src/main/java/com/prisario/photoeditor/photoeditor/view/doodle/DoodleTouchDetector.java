/*
 * Wraps a GestureDetector for DoodleView, which passes every touch event here. After the detector
 * has seen an up or cancel event, this class also calls the listener's onUpOrCancel so that the
 * stroke gets committed.
 */
package com.prisario.photoeditor.photoeditor.view.doodle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds the doodle view's touches to its gesture listener, and tells the listener when the
 * finger is lifted, which GestureDetector itself does not report.
 */
public class DoodleTouchDetector {
    private final GestureDetector mDetector;
    private final DoodleOnTouchGestureListener mListener;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        mListener = listener;
        mDetector = new GestureDetector(context, listener);
        // With long press off, a finger held still before moving still gets scroll events instead
        // of ending up in a long press.
        mDetector.setIsLongpressEnabled(false);
    }

    boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so a last onScroll comes before onUpOrCancel.
        boolean handled = mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mListener.onUpOrCancel(event);
            // Up and cancel events always count as handled, whatever the detector returned.
            return true;
        }
        return handled;
    }
}
