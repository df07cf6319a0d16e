/*
 * Lets the user long-press and drag RecyclerView items to reorder them, with swiping turned off.
 * Each hover over another item asks the ItemMoveListener to move the data, and only when it agrees
 * does onMoved tell the adapter to animate the move. Holders that implement DraggableItem are told
 * when a drag starts and when it fully ends.
 */
package com.prisario.photoeditor.myview.recycler.reorder;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DragMoveCallback extends ItemTouchHelper.Callback {

    /**
     * While null, onMove refuses every move.
     */
    private ItemMoveListener listener;

    public DragMoveCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    /**
     * Selects if long press to initiate drag is enabled.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid is checked before LinearLayoutManager because it is a subclass; other layout
        // managers give no drag directions.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP |
                    ItemTouchHelper.DOWN;
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
            RecyclerView.ViewHolder target) {
        if (listener != null) {
            // true leads ItemTouchHelper to call onMoved; false keeps the item in place.
            return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // ItemTouchHelper calls this only after onMove returned true; notifyItemMoved then
        // animates the two holders into their new places.
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(),
                target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start is reported here; the end comes from clearView, which runs after the drop
        // animation finishes.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof DraggableItem) {
                ((DraggableItem) viewHolder).onItemDragStart();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof DraggableItem) {
            ((DraggableItem) viewHolder).onItemDragEnd();
        }
        super.clearView(recyclerView, viewHolder);
    }

}
