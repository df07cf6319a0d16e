/*
 * Turns touches on the floating window into drag steps, down/up notices and clicks for an
 * OnFloatingTouchListener. A move is reported only after the finger travels the threshold on
 * either axis, and a release with no reported move counts as a click. onTouch returns true for
 * every event, so the touched view's own touch handling never runs.
 */
package com.prisario.photoeditor.gallery.module.video.play.floating;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lb.library.LogUtil;

public class FloatingViewGestureDetector implements View.OnTouchListener {
    /**
     * Raw coordinates of the last point reported to the listener; they stay put during smaller
     * moves, so small steps add up until one crosses the threshold.
     */
    private float mLastX;
    private float mLastY;

    /**
     * Zero until the first down event sets it; it is never changed after that.
     */
    private float mMinDistance;
    private final OnFloatingTouchListener mOnFloatingTouchListener;
    private boolean mMoved;

    public FloatingViewGestureDetector(OnFloatingTouchListener onFloatingTouchListener) {
        mOnFloatingTouchListener = onFloatingTouchListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                mOnFloatingTouchListener.onTouchUp();
                if (!mMoved) {
                    mOnFloatingTouchListener.onClick(view);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates stay stable even when the listener moves the view in
                // response.
                float x = motionEvent.getRawX();
                float y = motionEvent.getRawY();
                if (Math.abs(x - mLastX) >= mMinDistance || Math.abs(y - mLastY) >= mMinDistance) {
                    // The casts drop fractions: moving from 100.0 to 112.7 reports 12 but stores
                    // 112.7, so the 0.7 is lost.
                    int tx = (int) (x - mLastX);
                    int ty = (int) (y - mLastY);
                    mLastX = x;
                    mLastY = y;

                    if (!mMoved) {
                        mMoved = true;
                    }

                    mOnFloatingTouchListener.onMove(view, tx, ty);
                }

                break;
            case MotionEvent.ACTION_DOWN:
                mOnFloatingTouchListener.onTouchDown();
                mLastX = motionEvent.getRawX();
                mLastY = motionEvent.getRawY();

                if (mMinDistance == 0) {
                    // A slop of 24 px gives a threshold of 24, while any slop below 5 is raised to
                    // 5.
                    int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if(LogUtil.DEBUG) {
                        Log.e("VideoFloatingSize", "touchSlop:" + touchSlop);
                    }
                    mMinDistance = Math.max(5, touchSlop);
                }
                mMoved = false;
                break;
            default:
                break;
        }
        return true;
    }


    public interface OnFloatingTouchListener {
        void onClick(View view);

        void onMove(View view, int changeX, int changeY);

        void onTouchDown();

        void onTouchUp();
    }
}
