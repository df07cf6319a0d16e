package event;

/**
 * Bus event: the set of downloaded fonts changed, so font lists load again.
 */
public class FontUpdateEvent {
}
