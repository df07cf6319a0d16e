/*
 * Receives a preview snapshot requested by setupResolution and hands it, together with the pending
 * preview layout params and top offset, to a ShotPreviewTask.
 */
package com.prisario.camerapro.module.video;

import android.widget.FrameLayout;

import com.prisario.camerapro.views.PhotoCameraView;

import java.nio.IntBuffer;

class ShotCallback implements PhotoCameraView.TakeShotListener {
    final VideoUI uio;
    final FrameLayout.LayoutParams lp;
    final int orientationId;

    ShotCallback(VideoUI ui, FrameLayout.LayoutParams params, int topOffset) {
        this.uio = ui;
        this.lp = params;
        this.orientationId = topOffset;
    }

    @Override
    public void onShot(IntBuffer buffer, int width, int height) {
        // All view work is forwarded to the UI thread through runOnUiThread.
        uio.mActivity.runOnUiThread(new ShotPreviewTask(this, width, height, buffer));
    }
}
