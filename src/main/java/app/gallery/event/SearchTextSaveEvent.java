package app.gallery.event;

/**
 * Bus event: the current search text should be stored in the search history.
 */
public class SearchTextSaveEvent {
}
