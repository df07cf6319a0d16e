/*
 * Works out each item's four offsets from its line (a row or column along the scroll direction)
 * and its span within that line. It uses GridLayoutManager's span lookup when one is present and
 * treats any other list as one span per line. Offsets along the scroll direction depend on the
 * line and those across it on the span; each pair is written only when its flag is on.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the items of a list or grid. {@code horizontal}/{@code vertical} turn the gaps
 * on for each direction; along the scroll direction the first item gets {@code firstOffset} before
 * it and the last one {@code lastOffset} after it instead of a gap.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final boolean mHorizontal;
    private final boolean mVertical;
    private final int mFirstOffset;
    private final int mLastOffset;

    public SpacingItemDecoration(int space, boolean horizontal, boolean vertical) {
        this(space, horizontal, vertical, 0, 0);
    }

    public SpacingItemDecoration(int space, boolean horizontal, boolean vertical, int firstOffset, int lastOffset) {
        this.mSpace = space;
        this.mHorizontal = horizontal;
        this.mVertical = vertical;
        this.mFirstOffset = firstOffset;
        this.mLastOffset = lastOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager is a LinearLayoutManager, so horizontal grids count too; any other
        // layout manager is treated as scrolling vertically.
        boolean scrollsHorizontally = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        int spanCount = 1;
        int spanIndex = 0;
        int line = position;
        int lastLine = count - 1;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            // Items in the same span group share this index, so a whole row of a grid gets the
            // same offsets along the scroll direction.
            line = lookup.getSpanGroupIndex(position, spanCount);
            lastLine = lookup.getSpanGroupIndex(count - 1, spanCount);
        }
        // Along the scroll direction: a gap after every line, the offsets at both ends.
        int before = line == 0 ? mFirstOffset : 0;
        // Example with space 12: every line but the last gets 12 after it, the last gets
        // lastOffset, and only the first line gets firstOffset before it.
        int after = line == lastLine ? mLastOffset : mSpace;
        // Across it: the gaps between the spans shared out so every cell keeps the same size.
        int start = spanIndex * mSpace / spanCount;
        // With space 12 and 3 spans, span 0 gets 0 and 8, span 1 gets 4 and 4, and span 2 gets 8
        // and 0. Every cell loses 8, and each gap between cells is 12.
        int end = mSpace - (spanIndex + 1) * mSpace / spanCount;
        if (scrollsHorizontally) {
            if (mHorizontal) {
                outRect.left = before;
                outRect.right = after;
            }
            // With a single span there is nothing to share out across the scroll direction, so
            // those sides are left untouched.
            if (mVertical && spanCount > 1) {
                outRect.top = start;
                outRect.bottom = end;
            }
        } else {
            if (mVertical) {
                outRect.top = before;
                outRect.bottom = after;
            }
            if (mHorizontal && spanCount > 1) {
                outRect.left = start;
                outRect.right = end;
            }
        }
    }
}
