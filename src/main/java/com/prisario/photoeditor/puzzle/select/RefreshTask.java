/*
 * Reloads the album list and then the images of the open album, once the observer's delay has
 * passed.
 */
package com.prisario.photoeditor.puzzle.select;

/**
 * Reloads the album list and the current album's images after the media store changed.
 */
class RefreshTask implements Runnable {

    private final PuzzleSelectActivity mActivity;

    RefreshTask(PuzzleSelectActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        // This runs after a delay, so the activity may already be finishing; in that case nothing
        // is reloaded.
        if (mActivity.isFinishing()) {
            return;
        }
        mActivity.mPuzzleMenuController.loadAlbums();
        mActivity.mPuzzleBodyController.reloadAlbumImages();
    }
}
