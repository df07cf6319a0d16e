/*
 * Reserves mHeight pixels below each qualifying item in getItemOffsets and paints a rectangle into
 * that space in onDraw. One shared rule decides both, so the space and the line always match. The
 * line spans the list's width inside its padding.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given height and colour under each item of a vertical list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int mHeight;
    private final Paint mPaint = new Paint();
    private final boolean mDrawAfterLast;

    public DividerDecoration(int height, int color, boolean drawAfterLast) {
        this.mHeight = height;
        this.mPaint.setColor(color);
        this.mDrawAfterLast = drawAfterLast;
    }

    /**
     * Items without an adapter position get nothing. Otherwise every item qualifies when
     * drawAfterLast is set, and all but the last when it is not: with 5 items, positions 0 to 3.
     */
    private boolean hasDivider(View view, RecyclerView parent, int itemCount) {
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && (mDrawAfterLast || position < itemCount - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent, state.getItemCount())) {
            outRect.bottom = mHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent, state.getItemCount())) {
                // The rectangle starts at the child's bottom edge, inside the offset reserved
                // below it.
                int top = child.getBottom();
                canvas.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}
