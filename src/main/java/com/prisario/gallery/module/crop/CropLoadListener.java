package com.prisario.gallery.module.crop;

/**
 * Told whether the crop view could load its picture.
 */
public interface CropLoadListener {
    void onLoadSuccess();

    void onLoadFailed();
}
