package event;

/**
 * Posted on the app bus when the camera's albums change (a picture saved, a folder hidden or moved).
 */
public class AlbumChangedEvent {
    private final int type;

    private AlbumChangedEvent(int type) {
        this.type = type;
    }

    public static AlbumChangedEvent create(int type) {
        return new AlbumChangedEvent(type);
    }

    public int getType() {
        return type;
    }
}
