/*
 * ItemTouchHelper asks getMovementFlags whether a row may start moving and calls onMove for each
 * row it passes. Both consult the position callback, and onMove forwards the accepted steps to the
 * adapter. Swiping is off, so onSwiped never acts.
 */
package com.prisario.photoeditor.gallery.view.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user reorder albums by long-press dragging. Rows the position callback refuses
 * (divider, trash) neither move nor take a moved row. The adapter hears moves through
 * {@link ItemMoveCallback}.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /** Says whether the row at a position may be dragged or dropped on. */
    public interface PositionCallback {
        boolean canPositionMove(int position);
    }

    private final PositionCallback mCallback;
    private boolean mLongPressDragEnabled = true;

    public DragCallback(PositionCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean the row can't be picked up at all.
        if (!mCallback.canPositionMove(viewHolder.getAdapterPosition())) return 0;
        // In grids a row can move in all four directions; in other layouts only up and down.
        int drag = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // No swipe directions.
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Refusing here keeps a dragged row from landing on a fixed one.
        if (!mCallback.canPositionMove(target.getAdapterPosition())) return false;
        if (recyclerView.getAdapter() instanceof ItemMoveCallback) {
            ((ItemMoveCallback) recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // True tells ItemTouchHelper the move is accepted, even when the adapter does not
        // implement ItemMoveCallback.
        return true;
    }

    /** The album list drags by its handle only, so it turns the long-press drag off. */
    public void setLongPressDragEnabled(boolean enabled) {
        // With long press off, a drag starts only when ItemTouchHelper.startDrag is called for the
        // row.
        mLongPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mLongPressDragEnabled;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
