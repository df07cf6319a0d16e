/*
 * Drives long-press drag for a RecyclerView through ItemTouchHelper and adds a delete zone at the
 * list's bottom edge. Moves go to the DragEventListener through onItemMove, and the listener also
 * learns when dragging starts and stops and when the item first enters the zone. Holders that
 * implement DeletableDraggableItem are told of start, end and delete. Release sets deletePending
 * in getAnimationDuration, and the next onChildDraw inside the zone consumes it, so deletion
 * depends on that call order.
 */
package com.prisario.photoeditor.myview.recycler.drag;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DeleteDragCallback extends ItemTouchHelper.Callback {

    private DragEventListener listener;
    /**
     * Set on release and cleared by a delete or by the next drag start, so one release can trigger
     * at most one delete.
     */
    private boolean deletePending = false;
    /**
     * Remembers whether the last drawn frame was in the zone, so onEnterDeleteZone fires once per
     * entry instead of every frame.
     */
    private boolean inDeleteZone = false;

    public DeleteDragCallback(DragEventListener listener) {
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
        // The item at adapter position 0 gets no flags, so it can never be picked up.
        if (viewHolder.getAdapterPosition() == 0) {
            return 0;
        }

        int dragFlags = 0;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // get only one axis; any other layout manager leaves dragFlags at 0.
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
            // Returning true tells ItemTouchHelper the move was applied; false leaves the item
            // where it is.
            return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType,
            float animateDx, float animateDy) {
        // The item was released; onChildDraw checks whether it was dropped inside the delete zone
        deletePending = true;
        listener.setDragging(false);
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state starts a drag and clears a deletePending left by a release outside
        // the zone; the idle state only reaches super.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            deletePending = false;
            listener.setDragging(true);
            if (viewHolder instanceof DeletableDraggableItem) {
                ((DeletableDraggableItem) viewHolder).onItemDragStart();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The dY at which the item's bottom meets the list's bottom: with a list 1000 px high and
        // an item bottom at 300, the zone starts at dY 700.
        int deleteZoneStart = recyclerView.getHeight() - viewHolder.itemView.getBottom();
        if (dY >= deleteZoneStart) {
            if (!inDeleteZone) {
                inDeleteZone = true;
                listener.onEnterDeleteZone();
            }
            if (deletePending) {
                // Dropped inside the delete zone: notify the item and skip the default drawing
                deletePending = false;
                if (viewHolder instanceof DeletableDraggableItem) {
                    ((DeletableDraggableItem) viewHolder).onItemDragDelete();
                }
                // Later frames draw normally again because deletePending is already false.
                return;
            }
        } else {
            // Outside the delete zone
            inDeleteZone = false;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the drag and its animation have ended, whether or not the item was deleted.
        if (viewHolder instanceof DeletableDraggableItem) {
            ((DeletableDraggableItem) viewHolder).onItemDragEnd();
        }
        super.clearView(recyclerView, viewHolder);
    }

}
