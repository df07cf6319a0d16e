/*
 * Data-free signal; each call to of() returns a new instance.
 */
package app.gallery.photo.core.data.event;

/**
 * Bus event: the album sort order changed.
 */
public class SortTypeChangeEvent {

    public static SortTypeChangeEvent of() {
        return new SortTypeChangeEvent();
    }
}
