/*
 * Builds the mosaic screen's blurred fill on a worker thread and then, on the UI thread, stores it
 * on the fragment and makes it the doodle view's colour. The blurred copy is made only while the
 * fragment has none, so later runs skip the blur and only set the colour again. A fragment that is
 * no longer added gets nothing, and a newly built bitmap is then recycled.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import com.prisario.photoeditor.photoeditor.view.doodle.DoodleBitmapItem;

/**
 * Builds the blurred fill of the mosaic screen off the main thread (once; later runs reuse it)
 * and makes it the doodle colour.
 */
class MosaicTask implements Runnable {
    private static final int BLUR_RADIUS = 25;
    private final MosaicFragment mFragment;

    MosaicTask(MosaicFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void run() {
        // A cached mBlurColor is reused as it is; only a missing one costs a call to getBlurColor
        // on this worker thread.
        final DoodleBitmapItem blurColor = mFragment.mBlurColor != null ? mFragment.mBlurColor
                : mFragment.getBlurColor(BLUR_RADIUS);
        mFragment.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed while the blur ran, and its views must then
                // not be touched.
                if (!mFragment.isAdded()) {
                    // Only a bitmap made by this run is recycled; the cached one is left alone
                    // because the fragment still holds it.
                    if (blurColor != mFragment.mBlurColor) {
                        blurColor.getBitmap().recycle();
                    }
                    return;
                }
                // Stored so the next run can skip the blur.
                mFragment.mBlurColor = blurColor;
                mFragment.mDoodleView.setColor(blurColor);
            }
        });
    }
}
