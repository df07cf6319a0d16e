/*
 * Runs on a worker thread and renders the full-size current bitmap through the blur preview's
 * filter in an off-screen GPUImage. It then returns to the UI thread to hand the result to the
 * activity. It reads the fragment's package-visible mGpuImage and mActivity fields, so the
 * fragment must have set them before this runs.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Renders the blur screen's current filter over the full-size bitmap off the main thread, hands
 * the result to the editor and closes the screen.
 */
class BlurApplyTask implements Runnable {
    private final BlurFragment mFragment;

    BlurApplyTask(BlurFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void run() {
        GPUImageFilter filter = mFragment.mGpuImage.getFilter();
        // The filter was set up in the preview's GL context; it is set up again in the off-screen one.
        filter.destroy();
        GPUImage gpuImage = new GPUImage(mFragment.mActivity);
        gpuImage.setFilter(filter);
        final Bitmap result = gpuImage.getBitmapWithFilterApplied(mFragment.mActivity.getCurrentBitmap());
        // Activity calls must happen on the UI thread. The order matters: processing ends, the new
        // bitmap is delivered, then the screen closes.
        mFragment.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.mActivity.processing(false);
                mFragment.mActivity.onBitmapChanged(result);
                mFragment.mActivity.onBackPressed();
            }
        });
    }
}
