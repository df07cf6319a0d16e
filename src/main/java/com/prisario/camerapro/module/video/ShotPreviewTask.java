/*
 * Applies a pending preview layout on the UI thread: hides the camera view, passes the snapshot to
 * setBlurBitmap, sets the new layout params, then repositions the AE/AF lock label and fades the
 * preview back in 700 ms later.
 */
package com.prisario.camerapro.module.video;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

class ShotPreviewTask implements Runnable {
    final int width;
    final int height;
    final IntBuffer buffer;
    final ShotCallback uio2;

    ShotPreviewTask(ShotCallback callback, int width, int height, IntBuffer buffer) {
        this.uio2 = callback;
        this.width = width;
        this.height = height;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        // An already hidden view (alpha 0, as right after VideoUI construction) yields no bitmap,
        // so setBlurBitmap receives null.
        if (this.uio2.uio.mCameraView.getAlpha() != 0.0F) {
            this.uio2.uio.mCameraView.setAlpha(0.0F);
            bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(this.buffer);
        }

        this.uio2.uio.mActivity.setBlurBitmap(bitmap, this.uio2.lp, true);
        this.uio2.uio.previewLayout.setLayoutParams(this.uio2.lp);
        this.uio2.uio.mCameraView.post(new AeAfLockLayoutTask(this));
        this.uio2.uio.mCameraView.postDelayed(new CameraFadeInTask(this),
                700L);
    }
}
