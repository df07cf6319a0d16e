/*
 * Computes each item's offsets from its adapter position and the item count. Lists put mSpace
 * after every item but the last and mEdge at both ends; grids split mSpace across the columns and
 * put mEdge above the first row. The two-argument constructor makes a grid decoration.
 */
package lib.editor.core.util.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the items of a list or grid. {@code orientation} is the list's scroll direction
 * (0 horizontal, 1 vertical) or -1 for a grid; {@code edge} is the space before the first and after
 * the last item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mSpace;
    private final int mEdge;

    public SpaceItemDecoration(int space, int edge) {
        this(-1, space, edge);
    }

    public SpaceItemDecoration(int orientation, int space, int edge) {
        this.mOrientation = orientation;
        this.mSpace = space;
        this.mEdge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position return with outRect untouched.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        if (mOrientation == RecyclerView.HORIZONTAL) {
            // Example: 3 items, edge 16, space 8 give lefts 16, 0, 0 and rights 8, 8, 16. A single
            // item gets 16 on both sides.
            outRect.set(position == 0 ? mEdge : 0, 0, position == count - 1 ? mEdge : mSpace, 0);
        } else if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, position == 0 ? mEdge : 0, 0, position == count - 1 ? mEdge : mSpace);
        } else {
            int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                    ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
            // The column is found by assuming every item takes one span.
            int column = position % spanCount;
            // Share the gaps between the columns so that every cell keeps the same width.
            outRect.left = column * mSpace / spanCount;
            // Example: span 3, space 30 gives left/right of 0/20, 10/10 and 20/0, so every cell
            // loses 20 and each gap between cells totals 30.
            outRect.right = mSpace - (column + 1) * mSpace / spanCount;
            // First-row items get mEdge above and later rows get mSpace; a grid gets no bottom
            // offset.
            outRect.top = position < spanCount ? mEdge : mSpace;
        }
    }
}
