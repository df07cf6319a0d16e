/*
 * The layout watches touches without taking them until a mostly horizontal drag starts on an item.
 * It then intercepts the gesture, and onTouchEvent maps finger positions to adapter positions in
 * its first RecyclerView child. Without a listener it never intercepts, so the grid scrolls as
 * usual.
 */
package com.prisario.photoeditor.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a gallery grid so that a horizontal drag across its items selects them one after
 * another. The listener hears the first item, every item the finger passes, and the end.
 */
public class SlidingSelectLayout extends FrameLayout {

    /** Told about a sliding selection. */
    public interface OnSlidingCheckListener {
        void onSlidingBegin(int position);

        void onSlidingStart(int startPosition, int endPosition);

        void onSlidingCheck(int position);

        void onSlidingEnd();
    }

    private OnSlidingCheckListener mListener;
    private final int mTouchSlop;
    /**
     * The down point is kept so that both the move decision and the start item use where the
     * finger first touched.
     */
    private float mDownX, mDownY;
    private boolean mSliding;
    private int mStartPosition = RecyclerView.NO_POSITION;
    /**
     * The last item reported, so that each move reports only items not yet passed.
     */
    private int mLastPosition = RecyclerView.NO_POSITION;

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingCheckListener(OnSlidingCheckListener listener) {
        mListener = listener;
    }

    private RecyclerView findRecyclerView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) return (RecyclerView) getChildAt(i);
        }
        return null;
    }

    private int positionAt(float x, float y) {
        RecyclerView rv = findRecyclerView();
        if (rv == null) return RecyclerView.NO_POSITION;
        // findChildViewUnder takes list coordinates, so this layout's coordinates are shifted by
        // the list's offset.
        View child = rv.findChildViewUnder(x - rv.getLeft(), y - rv.getTop());
        return child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each new touch resets the flag, so a slide never carries over to the next
                // gesture.
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Needs more than the touch slop sideways and more than twice the vertical
                // movement: 30 px right with 10 px down passes, 30 with 20 does not, so vertical
                // scrolling stays with the list.
                if (dx > mTouchSlop && dx > dy * 2) {
                    // The start item is the one under the down point, not under the current finger
                    // position.
                    mStartPosition = positionAt(mDownX, mDownY);
                    if (mStartPosition != RecyclerView.NO_POSITION) {
                        mSliding = true;
                        mLastPosition = mStartPosition;
                        mListener.onSlidingBegin(mStartPosition);
                        // The first item is checked right away, before the finger reaches another
                        // one.
                        mListener.onSlidingCheck(mStartPosition);
                        // Intercepting sends the rest of the gesture to onTouchEvent and cancels
                        // it for the list.
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an active slide, the layout behaves as a plain FrameLayout.
        if (!mSliding) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = positionAt(ev.getX(), ev.getY());
                if (position != RecyclerView.NO_POSITION && position != mLastPosition) {
                    // Checks every position between the last one and the new one, so a fast move
                    // skips nothing: last 3 and now 6 checks 4, 5 and 6; last 6 and now 2 checks
                    // 2, 3, 4 and 5.
                    int from = Math.min(mLastPosition, position), to = Math.max(mLastPosition, position);
                    // Passes the range from the first item to the current one.
                    mListener.onSlidingStart(mStartPosition, position);
                    for (int p = from; p <= to; p++) {
                        if (p != mLastPosition) mListener.onSlidingCheck(p);
                    }
                    mLastPosition = position;
                }
                // Moves that fall outside any item are still consumed.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSliding = false;
                mListener.onSlidingEnd();
                return true;
        }
        return true;
    }
}
