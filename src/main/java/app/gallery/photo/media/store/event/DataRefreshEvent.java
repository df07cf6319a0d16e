package app.gallery.photo.media.store.event;

/**
 * Bus event: the gallery data was reloaded and lists should refresh.
 */
public class DataRefreshEvent {
}
