package com.prisario.photoeditor.myview.recycler.reorder;

/**
 * View holders that don't implement this get no drag start or end calls.
 */
public interface DraggableItem {

    /**
     * Callback for handling drag begin events.
     */
    void onItemDragStart();

    /**
     * Callback for handling drag end events.
     */
    void onItemDragEnd();

}
