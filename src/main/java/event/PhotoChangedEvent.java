package event;

/**
 * Posted on the app bus when pictures of the camera folder were added or removed.
 */
public class PhotoChangedEvent {
}
