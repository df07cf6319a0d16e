/*
 * Runs on the UI thread and shows the processed and original bitmaps in the activity's preview
 * view. It also passes the raw JPEG and a sample factor for decoding the full picture within the
 * GL texture limit. The picture listener is called last, once the preview is showing.
 */
package com.prisario.photoeditor.myview;

import android.graphics.Bitmap;

class PreviewShowTask implements Runnable {

    final PreviewDecodeTask decodeTask;
    final Bitmap processedBitmap;
    final Bitmap originalBitmap;

    PreviewShowTask(PreviewDecodeTask decodeTask, Bitmap processedBitmap, Bitmap originalBitmap) {
        this.decodeTask = decodeTask;
        this.processedBitmap = processedBitmap;
        this.originalBitmap = originalBitmap;
    }

    @Override
    public void run() {
        // The longer picture side is divided by the texture limit. Example: 4000 against 4096
        // gives 1, and against 2048 gives 2.
        int w = Math.max(decodeTask.pictureCallback.cameraView.cameraSize.width, decodeTask.pictureCallback.cameraView.cameraSize.height);
        PicPreviewView previewView = decodeTask.pictureCallback.cameraView.mActivity.mPreviewView;
        previewView.show(processedBitmap, originalBitmap, decodeTask.data,
                decodeTask.pictureCallback.cameraView.isFrontCamera, (int) Math.ceil(w / (float) decodeTask.pictureCallback.cameraView.maxTextureSize),
                decodeTask.pictureCallback.cameraView.cameraSize, decodeTask.pictureCallback.cameraView);
        decodeTask.pictureCallback.cameraView.onPictureTaken.onPictureReady();
    }
}
