/*
 * Reserves mLineSize pixels after each item in getItemOffsets and paints that gap in onDraw, so
 * the two methods must agree on which side the line goes.
 */
package photo.editor.core.util.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider line of one colour between the items of a list. {@code orientation} is the
 * list's scroll direction (0 horizontal, 1 vertical).
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mLineSize;
    private final int mOrientation;

    public LineItemDecoration(int color, int lineSize, int orientation) {
        mPaint.setColor(color);
        mLineSize = lineSize;
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than RecyclerView.VERTICAL (1) is treated as horizontal. The last item
        // gets the gap as well, so a line follows it too.
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, mLineSize);
        } else {
            outRect.set(0, 0, mLineSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw runs before the items are drawn, so a child that overlaps the gap covers the
        // line.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == RecyclerView.VERTICAL) {
                // The line fills the gap below the child, from its left to its right edge;
                // translation and margins are not taken into account.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mLineSize, mPaint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mLineSize, child.getBottom(), mPaint);
            }
        }
    }
}
