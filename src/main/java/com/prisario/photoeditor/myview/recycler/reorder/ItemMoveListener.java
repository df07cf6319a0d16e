package com.prisario.photoeditor.myview.recycler.reorder;

/**
 * Positions are adapter positions; returning true tells the touch helper the move happened.
 */
public interface ItemMoveListener {

    /**
     * Callback to handle a list item being moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

}
