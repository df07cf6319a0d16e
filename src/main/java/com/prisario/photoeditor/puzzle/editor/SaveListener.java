/*
 * Receives SaveBitmapTask's callbacks on the UI thread: it shows the progress view when saving
 * starts, hides it when saving ends, and then either shows a failure toast or opens the share
 * screen with the saved path.
 */
package com.prisario.photoeditor.puzzle.editor;

import com.lb.library.ToastUtils;
import com.prisario.photoeditor.puzzle.share.PuzzleShareActivity;

import photo.selfie.beauty.candy.camera.R;

/**
 * Shows the progress while the puzzle is saved, then opens the share screen with the saved file.
 */
class SaveListener {

    private final PuzzleActivity mActivity;

    SaveListener(PuzzleActivity activity) {
        mActivity = activity;
    }

    void onSaveStart() {
        mActivity.getPuzzleProgressController().show();
    }

    void onSaveEnd(String path) {
        // A finishing activity is left as it is, with no toast and no new screen.
        if (mActivity.isFinishing()) {
            return;
        }
        mActivity.getPuzzleProgressController().hide();
        if (path == null) {
            ToastUtils.show(mActivity, R.string.photoeditor_saving_failure);
            return;
        }
        PuzzleShareActivity.open(mActivity, path);
    }
}
