/*
 * Restores the free-mode photos' placements from a saved map that holds one entry per photo, keyed
 * by its SelectImage.
 */
package com.prisario.photoeditor.puzzle.editor.free;

import com.prisario.photoeditor.puzzle.editor.PhotoHolder;
import com.prisario.photoeditor.view.sticker.PhotoSticker;

import java.util.Map;

/**
 * Puts the free-mode photos back where the user left them (the state saved by
 * PuzzleFreeController.saveEditorState: each photo's placement keyed by its SelectImage).
 */
class ResumeStateRunnable implements Runnable {
    private final PuzzleFreeController mController;
    private final Object mState;

    ResumeStateRunnable(PuzzleFreeController controller, Object state) {
        mController = controller;
        mState = state;
    }

    @Override
    public void run() {
        // mState must be a Map; any other type throws here.
        Map<?, ?> map = (Map<?, ?>) mState;
        for (PhotoHolder photoHolder : mController.photoHolders) {
            PhotoSticker sticker = photoHolder.getPhotoSticker();
            Object state = map.get(photoHolder.getSelectImage());
            // A photo with no sticker yet, or with no saved entry, keeps its current placement.
            if (sticker != null && state != null) {
                sticker.restoreState(state);
            }
        }
    }
}
