/*
 * Bridges DoodleView's save callback to the editor: the saved bitmap replaces the current one,
 * then the mosaic screen closes.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.graphics.Bitmap;

import com.prisario.photoeditor.photoeditor.view.doodle.DoodleView;

/**
 * Hands the mosaic screen's saved bitmap to the editor and closes the screen.
 */
class MosaicCallback implements DoodleView.DoodleListener {
    private final MosaicFragment mFragment;

    MosaicCallback(MosaicFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSaved(Bitmap bitmap) {
        // The bitmap is delivered before onBackPressed, so the editor has it when the screen is
        // gone.
        mFragment.mActivity.onBitmapChanged(bitmap);
        mFragment.mActivity.onBackPressed();
    }
}
