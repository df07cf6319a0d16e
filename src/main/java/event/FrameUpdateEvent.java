package event;

public class FrameUpdateEvent {
}
