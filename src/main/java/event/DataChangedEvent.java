package event;

/**
 * Posted on the app bus when the location text for stamps changed (edited or newly found).
 */
public class DataChangedEvent {
}
