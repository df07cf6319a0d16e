package event;

/**
 * Posted on the app's EventBus after an editor's frame changed, so views showing it redraw.
 */
public class FrameUpdateEvent {
}
