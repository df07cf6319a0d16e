package app.gallery.event;

/**
 * Bus event telling gallery pages and the camera that the media data changed and should be
 * loaded again.
 */
public class DataChangeEvent2 {
}
