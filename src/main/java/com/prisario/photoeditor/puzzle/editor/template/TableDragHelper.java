/*
 * Lets the user reorder grid cells by dragging after a long press. The table passes its intercept
 * and touch events here, and until a long press lands on a cell they only feed the gesture
 * detector. startDrag copies the cell into an overlay image, hides the cell and sets mDragSource;
 * from then on every event goes to drag. The overlay follows each move, and on release over
 * another cell the two cells' layout params are exchanged and the listener is told. endDrag always
 * shows the cell again and clears the overlay, which ends the drag.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Swaps two cells of a {@link TableLayout}: a long press lifts a cell's picture, which then
 * follows the finger above the table, and dropping it on another cell swaps the two cells. The
 * table sits in a dragging container that also holds the lifted picture.
 */
public class TableDragHelper {

    /**
     * Told after two cells (their views) have changed places.
     */
    public interface OnTableSwapListener {
        void onTableSwap(View from, View to);
    }

    private final TableLayout mTableLayout;
    private final FrameLayout mDraggingContainer;
    private final ImageView mDragView;
    private final GestureDetector mGestureDetector;
    /**
     * Reused by findChild so no new rect is allocated per lookup.
     */
    private final Rect mHitRect = new Rect();
    private OnTableSwapListener mOnTableSwapListener;
    /**
     * Non-null exactly while a drag is running; both touch entry points branch on it.
     */
    private View mDragSource;

    TableDragHelper(TableLayout tableLayout) {
        mTableLayout = tableLayout;
        mDraggingContainer = new FrameLayout(tableLayout.getContext());
        // The table fills the container's width (-1 is MATCH_PARENT) and wraps its height (-2 is
        // WRAP_CONTENT).
        mDraggingContainer.addView(tableLayout, new FrameLayout.LayoutParams(-1, -2));
        mDragView = new ImageView(tableLayout.getContext());
        mDragView.setAlpha(0.7f);
        mDragView.setVisibility(View.GONE);
        // Added after the table so the overlay draws above it; its real size is set when a drag
        // starts.
        mDraggingContainer.addView(mDragView, new FrameLayout.LayoutParams(0, 0));
        // Only long presses are handled; every other gesture falls through to the default
        // listener, which does nothing.
        mGestureDetector = new GestureDetector(tableLayout.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag(e);
            }
        });
    }

    FrameLayout getDraggingContainer() {
        return mDraggingContainer;
    }

    void setOnTableSwapListener(OnTableSwapListener listener) {
        mOnTableSwapListener = listener;
    }

    boolean onInterceptTouchEvent(MotionEvent event) {
        if (mDragSource != null) {
            drag(event);
            // Returning true while dragging takes the gesture away from the cells, so they receive
            // no further events of it.
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (mDragSource != null) {
            drag(event);
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Coordinates are in the table's own space. The scan starts from the last child so that, where
     * cells overlap, the one drawn on top is found. It returns null between cells or outside the
     * table.
     */
    private View findChild(float x, float y) {
        for (int i = mTableLayout.getChildCount() - 1; i >= 0; i--) {
            View child = mTableLayout.getChildAt(i);
            child.getHitRect(mHitRect);
            if (mHitRect.contains((int) x, (int) y)) {
                return child;
            }
        }
        return null;
    }

    private void startDrag(MotionEvent event) {
        View source = findChild(event.getX(), event.getY());
        // A press between cells is ignored. A cell that has not been laid out yet is skipped,
        // because Bitmap.createBitmap rejects a zero width or height.
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(bitmap));
        mDragView.setImageBitmap(bitmap);
        mDragView.setLayoutParams(new FrameLayout.LayoutParams(source.getWidth(), source.getHeight()));
        mDragView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the cell's space in the table while its picture is
        // lifted.
        source.setVisibility(View.INVISIBLE);
        mDragSource = source;
        moveDragView(event);
    }

    private void moveDragView(MotionEvent event) {
        // Adds the table's offset inside the container to the touch point, then subtracts half the
        // cell size so the picture is centred under the finger. For example, table left 0, touch x
        // 300 and cell width 200 give 200.
        mDragView.setTranslationX(mTableLayout.getLeft() + event.getX() - mDragSource.getWidth() / 2f);
        mDragView.setTranslationY(mTableLayout.getTop() + event.getY() - mDragSource.getHeight() / 2f);
    }

    private void drag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDragView(event);
                break;
            case MotionEvent.ACTION_UP:
                View target = findChild(event.getX(), event.getY());
                // Dropping outside every cell, or back on the source cell, changes nothing.
                if (target != null && target != mDragSource) {
                    // Exchanging layout params moves each cell to the other's grid position; the
                    // child order inside the table stays the same.
                    TableLayout.LayoutParams params = (TableLayout.LayoutParams) mDragSource.getLayoutParams();
                    mDragSource.setLayoutParams(target.getLayoutParams());
                    target.setLayoutParams(params);
                    if (mOnTableSwapListener != null) {
                        mOnTableSwapListener.onTableSwap(mDragSource, target);
                    }
                }
                // endDrag needs mDragSource still set, so it runs only after the listener has been
                // called.
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
    }

    private void endDrag() {
        mDragSource.setVisibility(View.VISIBLE);
        mDragSource = null;
        mDragView.setVisibility(View.GONE);
        // Drops the overlay's reference to the copied bitmap.
        mDragView.setImageDrawable(null);
    }
}
