/*
 * Renders one filter row's thumbnail on a worker thread and posts it to the row's image view. The
 * result is only set if the holder still shows the same adapter position, because a recycled
 * holder may now belong to another row.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.graphics.Bitmap;

import lib.puzzle.core.gpu.factory.FilterFactory;

/**
 * Draws one row's thumbnail of the puzzle filter list (the photo through the filter of the row's
 * type) off the main thread, and shows it if the row still shows that filter.
 */
class FilterThumbTask implements Runnable {
    private final PuzzleFilterDialog.FilterHolder mHolder;
    private final int mPosition;

    FilterThumbTask(PuzzleFilterDialog.FilterHolder holder, int position) {
        mHolder = holder;
        mPosition = position;
    }

    @Override
    public void run() {
        final Bitmap thumb;
        // Setting the filter and rendering must happen together; the lock keeps another task using
        // this same GPUImage from swapping the filter in between.
        synchronized (mHolder.gpuImage) {
            // The row position is passed to FilterFactory as the filter type.
            mHolder.gpuImage.setFilter(FilterFactory.createFilter(mPosition, mHolder.itemView.getContext()));
            thumb = mHolder.gpuImage.getBitmapWithFilterApplied();
        }
        mHolder.mImageView.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, where the holder's position is current.
                if (mHolder.getAdapterPosition() == mPosition) {
                    mHolder.mImageView.setImageBitmap(thumb);
                }
            }
        });
    }
}
