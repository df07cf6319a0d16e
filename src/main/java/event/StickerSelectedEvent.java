package event;

/**
 * Bus event: a sticker was picked in a sticker list; the editor on screen adds it. The type is 0
 * for a sticker from the app's assets, 1 for a downloaded one (kept among the recent stickers).
 */
public class StickerSelectedEvent {

    private final String path;
    private final int type;

    public StickerSelectedEvent(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
