/*
 * Smooth-scrolls a RecyclerView so the target item ends up centered rather than just visible. Both
 * entry points hand the position to CenterSmoothScroller. It computes the centering offset and a
 * speed that keeps the scroll time roughly constant.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLinearLayoutManager extends LinearLayoutManager {

    public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void smoothScrollToCenter(Context context, int position) {
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(context);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        private int distanceToFit;

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The offset from the item's center to the box's center. Example: a box of 0..1000 and
            // an item of 800..1000 give 500 - 900 = -400.
            return distanceToFit = boxStart + ((boxEnd - boxStart) / 2) - (viewStart + ((viewEnd - viewStart) / 2));
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            float time = 500;
            float speed = distanceToFit / time;
            // For a distance d held in distanceToFit, the milliseconds per pixel are
            // 80/dpi/(d/500). The whole scroll then takes about 40000/dpi ms for any d, which is
            // 100 ms at 400 dpi. With a zero distance it falls back to the default.
            return Math.abs(speed) > 0 ? 80 / (float) displayMetrics.densityDpi / Math.abs(speed) : super.calculateSpeedPerPixel(displayMetrics);
        }
    }
}
