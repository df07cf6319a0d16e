/*
 * Called at each drag step with the moving row's position and the position it moves to.
 */
package com.prisario.photoeditor.gallery.view.recyclerview;

/**
 * Implemented by adapters whose rows can be reordered by dragging; {@link DragCallback} reports
 * each step of a drag.
 */
public interface ItemMoveCallback {

    void onItemMove(int fromPosition, int toPosition);
}
