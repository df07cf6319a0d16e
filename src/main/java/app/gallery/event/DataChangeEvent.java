package app.gallery.event;

/**
 * Bus event: the gallery's media rows were synced again from MediaStore.
 */
public class DataChangeEvent {
}
