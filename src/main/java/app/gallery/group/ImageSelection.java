/*
 * Holds a gallery grid's select mode and chosen items, without duplicates, and tells the
 * registered listeners about each change. Single-item changes report only the new count. Bulk
 * changes report an item change first and then the count, so listeners that redraw every cell get
 * that hint before the counter updates. A mode switch empties the selection, reports the new mode,
 * then reports a count of zero.
 */
package app.gallery.group;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The selection of photos and videos in a gallery grid: whether select mode is on and which
 * items are chosen. Listeners hear about mode, count and item changes.
 */
public class ImageSelection {

    /** Told about changes of the selection. */
    public interface SelectListener {
        void onSelectSizeChanged(int size);

        void onSelectItemChange();

        void onSelectStateChanged(boolean selectMode);
    }

    /**
     * Because this is a LinkedHashSet, choosing an item already chosen changes nothing, and
     * getSelectedList returns items in the order they were first chosen.
     */
    private final Set<ImageEntity> mSelected = new LinkedHashSet<>();
    private final List<SelectListener> mListeners = new ArrayList<>();
    private boolean mSelectMode;

    public void addListener(SelectListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    /** Turns select mode on or off; leaving it clears the selection. */
    public void setSelectMode(boolean selectMode) {
        // Asking for the current mode again returns early, which keeps the selection and fires
        // nothing.
        if (mSelectMode == selectMode) return;
        mSelectMode = selectMode;
        mSelected.clear();
        for (SelectListener l : mListeners) l.onSelectStateChanged(selectMode);
        notifySize();
    }

    private void notifySize() {
        for (SelectListener l : mListeners) l.onSelectSizeChanged(mSelected.size());
    }

    private void notifyItems() {
        for (SelectListener l : mListeners) l.onSelectItemChange();
        notifySize();
    }

    public List<ImageEntity> getSelectedList() {
        return new ArrayList<>(mSelected);
    }

    public boolean isSelected(ImageEntity image) {
        return mSelected.contains(image);
    }

    public void setSelectedImage(ImageEntity image, boolean selected) {
        if (selected) mSelected.add(image);
        else mSelected.remove(image);
        notifySize();
    }

    /** Selects or unselects all of the items, e.g. a day of the timeline. */
    public void updateSelection(List<ImageEntity> images, boolean selected) {
        if (selected) mSelected.addAll(images);
        else mSelected.removeAll(images);
        notifyItems();
    }

    /** Selects exactly these items. */
    public void setSelectedList(List<ImageEntity> images) {
        mSelected.clear();
        mSelected.addAll(images);
        notifyItems();
    }

    public void clearSelection() {
        mSelected.clear();
        notifyItems();
    }

    /** Drops selected items that are no longer in the list. */
    public void retainSelected(List<ImageEntity> images) {
        // retainAll reports whether anything was removed, so listeners hear nothing when every
        // selected item is still in the list.
        if (mSelected.retainAll(images)) notifyItems();
    }

    public boolean containsAllSelected(List<ImageEntity> images) {
        // An empty list gives false, so an empty group never counts as fully selected.
        return !images.isEmpty() && mSelected.containsAll(images);
    }

    /** True when every selected item is a favourite. */
    public boolean allSelectedUnlocked() {
        for (ImageEntity e : mSelected) {
            if (!e.isFavorite()) return false;
        }
        // An empty selection gives false; otherwise the result is true only when no selected item
        // failed isFavorite.
        return !mSelected.isEmpty();
    }
}
