/*
 * Turns raw touches over the video into gesture callbacks. onTouchEvent feeds each event to a
 * ScaleGestureDetector and then to a GestureDetector. onDown resets the drag kind, the first
 * scroll fixes it for the rest of the gesture, and each later scroll reports a signed distance as
 * a fraction of the view. Pinches keep a running zoom product and block drags while they last; up
 * or cancel clears that state and tells the listener to release its overlays.
 */
package com.prisario.photoeditor.gallery.module.video.play.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The touch layer over the video. A tap toggles the controls and a double tap plays or pauses; a
 * horizontal drag seeks, a vertical drag changes the brightness (left half) or the speed (right
 * half), and a pinch zooms. While locked only taps pass.
 */
public class SurfaceOverlayView extends View {

    /** Told about the gestures; drag distances are fractions of the view's width or height. */
    public interface onSurfaceTouchListener {
        /** The pinch ended with this zoom factor against its start. */
        void onZoomChanged(float zoomScale);

        void onSurfaceZoom(SurfaceOverlayView surfaceView, float scale);

        /** scrollType 2 seek (right is positive), 0 brightness, 1 speed (up is positive). */
        void onSurfaceScroll(SurfaceOverlayView surfaceView, int scrollType, float distance);

        /** A new gesture starts. */
        void resetSeekState();

        /** The gesture ended. */
        void releaseOverlays();

        void onSurfaceTap(SurfaceOverlayView surfaceView);

        void onSurfaceClick(SurfaceOverlayView surfaceView, int gestureHintState);
    }

    private onSurfaceTouchListener mListener;
    private boolean mLocked;
    /** The kind of the current drag (as in onSurfaceScroll), or -1 before it is known. */
    private int mScrollType = -1;
    /**
     * True from the start of a pinch until the finger lifts, so onScroll ignores the movement of a
     * pinch.
     */
    private boolean mScaling;
    /**
     * Product of all scale factors since the pinch began.
     */
    private float mZoom = 1f;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public SurfaceOverlayView(Context context) {
        this(context, null);
    }

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Every new finger-down forgets the previous drag kind, so each gesture can pick a
                // different one.
                mScrollType = -1;
                if (mListener != null) {
                    mListener.resetSeekState();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onSurfaceTap(SurfaceOverlayView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null && !mLocked) {
                    mListener.onSurfaceClick(SurfaceOverlayView.this, 0);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 can be null when the down event was not seen; zero sizes would divide by zero
                // below.
                if (mListener == null || mLocked || mScaling || e1 == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                if (mScrollType == -1) {
                    // The first move decides: a mostly sideways move means seek; otherwise the
                    // side where the drag began picks brightness (left half) or speed. On a 1000
                    // px view, a vertical drag starting at x 300 is brightness.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        mScrollType = 2;
                    } else {
                        mScrollType = e1.getX() < getWidth() / 2f ? 0 : 1;
                    }
                }
                if (mScrollType == 2) {
                    // distanceX is the previous minus the current x, so it is negated: 50 px to
                    // the right on a 1000 px view gives +0.05.
                    mListener.onSurfaceScroll(SurfaceOverlayView.this, 2, -distanceX / getWidth());
                } else {
                    // distanceY is the previous minus the current y, so moving up is already
                    // positive: 40 px up on an 800 px view gives +0.05.
                    mListener.onSurfaceScroll(SurfaceOverlayView.this, mScrollType, distanceY / getHeight());
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false declines the pinch, so no scale or end callbacks follow and
                // mScaling stays false.
                if (mLocked || mListener == null) {
                    return false;
                }
                mScaling = true;
                mZoom = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply per event: 1.1 then 1.2 give 1.32 against the pinch start.
                mZoom *= detector.getScaleFactor();
                mListener.onSurfaceZoom(SurfaceOverlayView.this, mZoom);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mListener.onZoomChanged(mZoom);
            }
        });
    }

    public void setOnSurfaceTouchListener(onSurfaceTouchListener listener) {
        mListener = listener;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector runs first, so mScaling is already set when the gesture detector
        // handles the same event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Overlays are released on every lift or cancel, also after taps.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mScaling = false;
            if (mListener != null) {
                mListener.releaseOverlays();
            }
        }
        // Always consuming the event keeps the whole gesture coming to this view, even while
        // locked.
        return true;
    }
}
