package app.gallery.event;

/**
 * Bus event: the number of photo columns of the gallery grids changed.
 */
public class ColumnsChangeEvent {
}
