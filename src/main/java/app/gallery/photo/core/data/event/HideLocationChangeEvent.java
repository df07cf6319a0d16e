package app.gallery.photo.core.data.event;

/**
 * Bus event: the setting that hides the location albums changed.
 */
public class HideLocationChangeEvent {
}
