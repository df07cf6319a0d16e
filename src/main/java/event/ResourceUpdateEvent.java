package event;

/**
 * Bus event: an editor made a new resource of its own (a cutout sticker), so resource lists load again.
 */
public class ResourceUpdateEvent {

    public static ResourceUpdateEvent create() {
        return new ResourceUpdateEvent();
    }
}
