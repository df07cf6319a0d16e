/*
 * Maps GestureDetector callbacks onto the DoodleView stroke calls: onDown starts a stroke,
 * onScroll extends it, and onUpOrCancel, called by DoodleTouchDetector, adds the last point and
 * commits it. The stroke points stay in view coordinates here; DoodleView maps them to the photo.
 */
package com.prisario.photoeditor.photoeditor.view.doodle;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns one-finger gestures on the doodle view into a stroke: down starts it, scrolling extends
 * it and lifting the finger finishes it (a tap leaves a dot).
 */
public class DoodleOnTouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final DoodleView mDoodleView;
    private final DoodleView.OnTouchDownListener mTouchDownListener;

    /**
     * @param touchDownListener told when a stroke starts; may be null
     */
    public DoodleOnTouchGestureListener(DoodleView doodleView, DoodleView.OnTouchDownListener touchDownListener) {
        mDoodleView = doodleView;
        mTouchDownListener = touchDownListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (mTouchDownListener != null) {
            mTouchDownListener.OnTouchDown();
        }
        // startStroke must come first, because moveStroke does nothing while no stroke is current.
        mDoodleView.startStroke(e.getX(), e.getY());
        // A tap draws a dot: a zero-length segment with a round cap
        mDoodleView.moveStroke(e.getX(), e.getY());
        // Returning true is what makes the view claim the gesture, so that the later move and up
        // events reach it.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Uses e2's absolute position and ignores the distances, because the path needs points,
        // not deltas.
        mDoodleView.moveStroke(e2.getX(), e2.getY());
        return true;
    }

    /**
     * A cancelled gesture also commits its stroke, ending at the last reported point.
     */
    void onUpOrCancel(MotionEvent e) {
        mDoodleView.moveStroke(e.getX(), e.getY());
        mDoodleView.endStroke();
    }
}
