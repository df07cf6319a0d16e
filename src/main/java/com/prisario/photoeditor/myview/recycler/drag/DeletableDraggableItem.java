package com.prisario.photoeditor.myview.recycler.drag;

/**
 * View holders implementing this get drag start, end and delete calls from DeleteDragCallback.
 */
public interface DeletableDraggableItem {

    /**
     * Callback for handling drag begin events.
     */
    void onItemDragStart();

    /**
     * Callback for handling drag end events.
     */
    void onItemDragEnd();

    /**
     * Callback for handling delete events.
     */
    void onItemDragDelete();

}
