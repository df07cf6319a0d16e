package app.gallery.event;

/**
 * Bus event: the current search text should be stored in the search history. The search
 * results post it when one of them is opened.
 */
public class SearchTextSaveEvent {
}
