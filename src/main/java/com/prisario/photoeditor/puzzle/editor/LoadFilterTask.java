/*
 * Fetches a 64dp centre-cropped bitmap of the puzzle photo on a worker thread and stores it on the
 * dialog. It then releases the dialog's latch.
 */
package com.prisario.photoeditor.puzzle.editor;

import com.bumptech.glide.Glide;
import com.lb.library.DensityUtils;

/**
 * Decodes the small square picture of a puzzle photo that the filter list's thumbnails are drawn
 * from, then lets the waiting PuzzleFilterDialog go on (also when decoding fails).
 */
class LoadFilterTask implements Runnable {
    private final PuzzleFilterDialog mDialog;
    private final PhotoHolder mHolder;

    LoadFilterTask(PuzzleFilterDialog dialog, PhotoHolder holder) {
        mDialog = dialog;
        mHolder = holder;
    }

    @Override
    public void run() {
        try {
            int size = DensityUtils.dp2px(mHolder.getContext(), 64);
            // get() blocks this worker thread until Glide has finished; if it fails, bitmap keeps
            // its earlier value.
            mDialog.bitmap = Glide.with(mHolder.getContext().getApplicationContext()).asBitmap()
                    .load(mHolder.getImagePath()).centerCrop().submit(size, size).get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Counted down in finally, so whatever waits on the latch is released even when
            // loading throws.
            mDialog.countDownLatch.countDown();
        }
    }
}
