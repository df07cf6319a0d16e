package app.gallery.photo.core.data.event;

/**
 * Bus event: the number of album columns changed.
 */
public class AlbumColumnsChangeEvent {
}
