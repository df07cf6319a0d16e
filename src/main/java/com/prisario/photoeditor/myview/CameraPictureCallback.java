/*
 * Receives the captured JPEG bytes and hands them to a background task, then restarts the camera
 * preview. When quick operation is off, ProcessPictureTask saves the photo and readiness is
 * signalled at once. Otherwise PreviewDecodeTask builds a preview, and PreviewShowTask signals
 * readiness later. Both tasks get the "none" filter so they can tell whether a live filter still
 * has to be applied.
 */
package com.prisario.photoeditor.myview;

import android.graphics.BitmapFactory;
import android.hardware.Camera;

import filter.GpuFilter;

import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.BackgroundExecutor;

class CameraPictureCallback implements Camera.PictureCallback {

    final CameraView cameraView;

    CameraPictureCallback(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // The quick-operate preference picks the branch: when it is off, the photo is saved
        // straight away instead of being shown for review first.
        final boolean saveEditedPicture = !CameraPrefs.getInstance().isEnableQuickOperatePhoto();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable decode is asked for so the bitmaps built from these options can be changed
        // later; the same options object is passed on to the task.
        options.inMutable = true;
        // This is compared by reference in the tasks: a view filter equal to it means no extra
        // filtering is needed.
        final GpuFilter filter = cameraView.mActivity.getCameraFilterFactory().getNoneFilter();
        if (saveEditedPicture) {
            BackgroundExecutor.execute(new ProcessPictureTask(CameraPictureCallback.this, data, filter, options));
            // In the save branch the listener is told right away, without waiting for the save. In
            // the preview branch PreviewShowTask calls it once the preview is on screen.
            cameraView.onPictureTaken.onPictureReady();
        } else {
            BackgroundExecutor.execute(new PreviewDecodeTask(CameraPictureCallback.this, options, data, filter));
        }

        try {
            // The Android camera stops its preview after takePicture, so it must be restarted here
            // for the live view to continue. A failure is only printed, and isPreviewing then
            // stays unchanged.
            camera.startPreview();
            cameraView.isPreviewing = true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
