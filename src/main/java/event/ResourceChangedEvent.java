package event;

/**
 * Bus event: the downloaded resources (stickers, backgrounds) changed, so resource lists load again.
 */
public class ResourceChangedEvent {
}
