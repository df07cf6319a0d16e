package event;

/**
 * Bus event: the downloaded decorations changed, so the shop's decoration list loads again.
 */
public class DecorateChangedEvent {
}
