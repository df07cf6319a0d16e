/*
 * Carries the list of added images from the factory to subscribers; the list is held by reference,
 * so later changes to it show through getImages.
 */
package app.gallery.event;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Bus event: images were added to the gallery.
 */
public class ImageInsertEvent {

    private final List<ImageEntity> images;

    private ImageInsertEvent(List<ImageEntity> images) {
        this.images = images;
    }

    public static ImageInsertEvent create(List<ImageEntity> images) {
        return new ImageInsertEvent(images);
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
