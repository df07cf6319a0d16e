/*
 * Makes the camera preview fully visible again; ShotPreviewTask posts it 700 ms after applying a
 * new layout.
 */
package com.prisario.camerapro.module.video;

class CameraFadeInTask implements Runnable {
    final ShotPreviewTask vt2;

    CameraFadeInTask(ShotPreviewTask task) {
        this.vt2 = task;
    }

    @Override
    public void run() {
        this.vt2.uio2.uio.mCameraView.setAlpha(1.0F);
    }
}
