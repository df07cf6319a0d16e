/*
 * Carries an integer change type, set only through the static factory, to the event's subscribers.
 */
package app.gallery.event;

/**
 * Bus event posted when images were added, deleted or moved on the device, so that gallery pages
 * and the camera reload their media lists.
 */
public class ImageDataChangeEvent {

    private final int mType;

    private ImageDataChangeEvent(int type) {
        this.mType = type;
    }

    public static ImageDataChangeEvent create(int type) {
        return new ImageDataChangeEvent(type);
    }
}
