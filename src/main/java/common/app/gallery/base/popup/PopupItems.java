/*
 * Builds fresh row lists from the gallery settings on each call, so the checked row matches the
 * saved column count, sort mode or page mode at the time of the call.
 */
package common.app.gallery.base.popup;

import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The fixed menus shared by several gallery screens: column counts, album sorting, the
 * album-cover choices and the video page modes.
 */
public class PopupItems {

    /**
     * The count is both the id and the title text. With a saved count of 3, only the row titled
     * "3" is checked.
     */
    private static PopupItem number(int count, int current) {
        PopupItem item = PopupItem.create(count, String.valueOf(count));
        item.setChecked(count == current);
        return item;
    }

    /** Photo grid columns: 2, 3, 4 or 6. */
    public static List<PopupItem> getColumnItems() {
        return createSecondItems(false);
    }

    /** Column choices: 2 to 4 for albums, 2, 3, 4 or 6 for photos. */
    public static List<PopupItem> createSecondItems(boolean album) {
        // A saved count that is not offered, such as 5, leaves no row checked.
        int current = album ? GallerySettings.getInstance().getAlbumColumns() : GallerySettings.getInstance().getColumnCount();
        List<PopupItem> items = new ArrayList<>();
        items.add(number(2, current));
        items.add(number(3, current));
        items.add(number(4, current));
        if (!album) items.add(number(6, current));
        return items;
    }

    /** Album sort modes and the reverse switch. */
    public static List<PopupItem> createThirdItems() {
        int mode = GallerySettings.getInstance().getSortMode();
        int[] titles = {R.string.sort_default, R.string.sort_by_name, R.string.sort_by_count, R.string.sort_by_date};
        // Kept in the same order as titles, so index i pairs a title with its mode. A mode that
        // matches none leaves every sort row unchecked.
        int[] modes = {GalleryConfig.SORT_DEFAULT, GalleryConfig.SORT_BY_NAME, GalleryConfig.SORT_BY_COUNT, GalleryConfig.SORT_BY_DATE};
        List<PopupItem> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            items.add(mode == modes[i] ? PopupItem.createChecked(titles[i]) : PopupItem.create(titles[i]));
        }
        // The reverse row is never checked, whatever the current order.
        items.add(PopupItem.create(R.string.sort_reverse));
        return items;
    }

    /** Album cover: 0 picks a photo, 1 goes back to the newest item. */
    public static List<PopupItem> createTopItems() {
        List<PopupItem> items = new ArrayList<>();
        // Ids 0 and 1 are plain numbers with resource titles, so hosts tell the two rows apart by
        // id.
        items.add(PopupItem.create(0, R.string.cover_choose_photo));
        items.add(PopupItem.create(1, R.string.cover_newest_item));
        return items;
    }

    /** Video page modes: by folder or as a timeline. */
    public static List<PopupItem> getSubItems() {
        boolean timeline = GallerySettings.getInstance().isTimelineMode();
        List<PopupItem> items = new ArrayList<>();
        // Exactly one of the two rows is checked, chosen by the timeline flag.
        items.add(timeline ? PopupItem.create(R.string.folder) : PopupItem.createChecked(R.string.folder));
        items.add(timeline ? PopupItem.createChecked(R.string.timeline) : PopupItem.create(R.string.timeline));
        return items;
    }
}
