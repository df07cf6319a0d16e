/*
 * Wraps content placed inside a ViewPager2 so that scrollable descendants under the finger can
 * keep a drag instead of the pager taking it. On each down event, it finds the nearest ViewPager2
 * ancestor and collects every RecyclerView, pager or scroll view in its subtree that contains the
 * touch point. If any of them can scroll along the pager's orientation, it asks the parent chain
 * not to intercept. On later move events past the touch slop, it decides again from the drag
 * direction and releases the pager when no touched child can scroll that way. The intercept
 * decision itself is left to FrameLayout.
 */
package com.prisario.photoeditor.view.viewpager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.HashSet;

public final class NestedScrollableHost extends FrameLayout {
    public NestedScrollableHost(Context context) {
        super(context);
    }

    public NestedScrollableHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float initialX;
    private float initialY;

    /**
     * Holds the scrollable descendants found under the touch at the last down event, and is read
     * by the move events that follow.
     */
    private HashSet<View> touchViewSet = new HashSet<>();

    private ViewPager2 getParentViewPager() {
        ViewParent v = getParent();
        View view = null;
        if (v instanceof View) view = (View) v;

        // Walks up the parents until a ViewPager2 is found. A parent that is not a View ends the
        // walk with null.
        while (view != null && !(view instanceof ViewPager2)) {
            v = view.getParent();
            if (v instanceof View) view = (View) v;
            else view = null;
        }
        return view instanceof ViewPager2 ? (ViewPager2) view : null;
    }

    private void handleInterceptTouchEvent(MotionEvent e) {
        ViewPager2 parentViewPager = getParentViewPager();
        Integer orientation = parentViewPager == null ? null : parentViewPager.getOrientation();

        // Without a ViewPager2 ancestor, the host leaves touch handling unchanged.
        if (orientation == null) {
            return;
        }

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            initialX = e.getX();
            initialY = e.getY();
            // The touched set is rebuilt on every down event. Each child's bounds are taken in
            // this host's coordinates, however deep the child sits.
            touchViewSet.clear();
            for (View v : getScrollChildSet()) {
                if (touchEventInView(v, e.getX(), e.getY())) {
                    touchViewSet.add(v);
                }
            }
            for (View v : touchViewSet) {
                // A touched child that can scroll either way along the pager's orientation claims
                // the gesture at once. requestDisallowInterceptTouchEvent is passed up the parent
                // chain to the pager.
                if (canChildScroll(v, orientation, -1f) || canChildScroll(v, orientation, 1f)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // If nothing scrollable was under the down event, the pager is left to handle the
            // move.
            if (touchViewSet.size() == 0) {
                return;
            }
            float dx = e.getX() - initialX;
            float dy = e.getY() - initialY;
            boolean isParentVP = orientation == ViewPager2.ORIENTATION_HORIZONTAL;
            // Movement on the cross axis counts double, so along a horizontal pager a drag needs
            // twice the slop horizontally. For example, with slop 16, dx 40 and dy 10, the scaled
            // values are 20 and 10, which passes the slop and counts as horizontal.
            float scaledDx = Math.abs(dx) * (isParentVP ? .5f : 1f);
            float scaledDy = Math.abs(dy) * (isParentVP ? 1f : .5f);

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                boolean canScroll = false;
                // only a gesture along the pager's orientation lets a scrollable child keep the touch
                if (isParentVP != (scaledDy > scaledDx)) {
                    // In the example above, the check uses dx 40, so each child is asked whether
                    // it can scroll toward the start.
                    for (View v : touchViewSet) {
                        if (canChildScroll(v, orientation, isParentVP ? dx : dy)) {
                            canScroll = true;
                        }
                    }
                }
                // A false value hands the drag back to the pager. This happens either because the
                // drag runs across the pager's axis or because no touched child can move further
                // that way.
                getParent().requestDisallowInterceptTouchEvent(canScroll);
            }
        }
    }

    private boolean touchEventInView(View view, float touchX, float touchY) {
        // The child's bounds are moved into this host's coordinates, where touchX and touchY are.
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(view, rect);
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        // Edges are inclusive, so a touch exactly on the boundary counts as inside.
        return touchY >= top && touchY <= bottom && touchX >= left && touchX <= right;
    }

    private HashSet<View> getScrollChildSet() {
        HashSet<View> set = new HashSet<>();
        getScrollChildView(set, this);
        return set;
    }

    /**
     * Adds each matching view and also recurses into it, so scrollables nested inside other
     * scrollables are collected too.
     */
    private void getScrollChildView(HashSet<View> set, ViewGroup parent) {
        for (int i = 0, len = parent.getChildCount(); i < len; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof RecyclerView
                    || v instanceof ViewPager2
                    || v instanceof ViewPager
                    || v instanceof android.widget.ScrollView
                    || v instanceof android.widget.HorizontalScrollView
                    || v instanceof androidx.core.widget.NestedScrollView
            ) {
                set.add(v);
            }
            if (v instanceof ViewGroup) {
                getScrollChildView(set, (ViewGroup) v);
            }
        }
    }

    private boolean canChildScroll(View child, int orientation, float delta) {
        // The sign is flipped because a finger moving by a positive delta scrolls content toward
        // the start. For example, dx 40 becomes direction -1, which checks
        // canScrollHorizontally(-1). A zero delta gives direction 0.
        int direction = -(int) Math.signum(delta);
        // 0 and 1 are ViewPager2's horizontal and vertical orientation values, and any other value
        // throws.
        switch (orientation) {
            case 0:
                return child.canScrollHorizontally(direction);
            case 1:
                return child.canScrollVertically(direction);
            default:
                throw new IllegalArgumentException();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        handleInterceptTouchEvent(e);
        // Returns FrameLayout's own decision, since the host only adjusts its parents' disallow
        // flag.
        return super.onInterceptTouchEvent(e);
    }
}
