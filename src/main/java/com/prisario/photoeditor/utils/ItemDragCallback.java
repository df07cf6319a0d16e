package com.prisario.photoeditor.utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.adapter.DraggableAdapter;

import drag.ItemMoveListener;

/**
 * Long-press drag to reorder a list, in every direction, without swipe. The items move either
 * through a {@link DraggableAdapter} or through an {@link ItemMoveListener}, which may also keep
 * some items in place.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private DraggableAdapter mAdapter;
    private ItemMoveListener mListener;

    public ItemDragCallback(DraggableAdapter adapter) {
        this.mAdapter = adapter;
    }

    public ItemDragCallback(ItemMoveListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (mListener != null && !mListener.canDrag(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (mListener != null) {
            return mListener.canDrag(to) && mListener.onItemMove(from, to);
        }
        mAdapter.moveItem(from, to);
        mAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }
}
