package com.prisario.photoeditor.myview.recycler.drag;

public interface DragEventListener {

    /**
     * Callback to handle an item being dragged into the delete zone.
     */
    void onEnterDeleteZone();

    /**
     * Callback to handle a list item being moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Receives true when a drag starts and false once the dragged item is released.
     */
    void setDragging(boolean dragging);

}
