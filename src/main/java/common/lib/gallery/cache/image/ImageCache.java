/*
 * Keeps one list of image entities for the whole process. setImages stores the caller's own list
 * object, not a copy.
 */
package common.lib.gallery.cache.image;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Process-wide holder of the camera folder's images, filled once at start-up.
 */
public class ImageCache {
    private static final ImageCache sInstance = new ImageCache();
    private List<ImageEntity> mImages;

    public static ImageCache getInstance() {
        return sInstance;
    }

    public void setImages(List<ImageEntity> images) {
        mImages = images;
    }
}
