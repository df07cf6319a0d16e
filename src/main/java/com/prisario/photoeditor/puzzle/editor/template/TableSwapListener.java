/*
 * Keeps the controller's mTableItems list in the same order as the grid after two cells swap
 * places.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.view.View;

import com.prisario.photoeditor.puzzle.editor.PhotoHolder;

import java.util.Collections;

/**
 * Keeps the photo order of the grid editor in step with a swap of two cells, so that the list
 * index of a photo stays the index of its cell (the next template places photos by it).
 */
class TableSwapListener implements TableDragHelper.OnTableSwapListener {
    private final PuzzleTemplateController mController;

    TableSwapListener(PuzzleTemplateController controller) {
        mController = controller;
    }

    @Override
    public void onTableSwap(View from, View to) {
        int fromIndex = -1;
        int toIndex = -1;
        for (int i = 0; i < mController.mTableItems.size(); i++) {
            PhotoHolder holder = mController.mTableItems.get(i);
            if (holder.getPhotoView() == from) {
                fromIndex = i;
            } else if (holder.getPhotoView() == to) {
                toIndex = i;
            }
        }
        // If either view has no holder in the list, the list is left unchanged rather than being
        // half-swapped.
        if (fromIndex >= 0 && toIndex >= 0) {
            Collections.swap(mController.mTableItems, fromIndex, toIndex);
        }
    }
}
