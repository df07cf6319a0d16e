/*
 * Carries one flag, true for the list layout and false for the grid; the private constructor makes
 * of() the only way to build one.
 */
package app.lib.photo.gallery.data.event;

/**
 * Bus event: the album page switched between list and grid.
 */
public class ViewChangeEvent {

    private final boolean listView;

    private ViewChangeEvent(boolean listView) {
        this.listView = listView;
    }

    public static ViewChangeEvent of(boolean listView) {
        return new ViewChangeEvent(listView);
    }

    public boolean isListView() {
        return listView;
    }
}
