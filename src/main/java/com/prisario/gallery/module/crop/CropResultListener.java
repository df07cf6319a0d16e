package com.prisario.gallery.module.crop;

import android.graphics.Bitmap;

/**
 * Receives the part of the picture the crop view shows, on the main thread.
 */
public interface CropResultListener {
    void onCropFailed();

    void onCropped(Bitmap bitmap);
}
