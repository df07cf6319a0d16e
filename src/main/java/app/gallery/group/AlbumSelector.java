/*
 * Keeps an album list's select mode and chosen albums in one list, in the order they were chosen,
 * and pushes every change to the registered listeners. A mode change empties the selection and
 * reports the new mode before the new count, so listeners always see a count of zero right after a
 * switch. Selection changes report only the count.
 */
package app.gallery.group;

import com.prisario.photoeditor.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection of albums in an album list: whether select mode is on and which albums are
 * chosen, in the order they were chosen.
 */
public class AlbumSelector {

    /** Told about changes of the selection. */
    public interface AlbumSelectorListener {
        void onSelectSizeChanged(int size);

        void onSelectStateChanged(boolean selectMode);
    }

    private final List<GroupEntity> mSelected = new ArrayList<>();
    private final List<AlbumSelectorListener> mListeners = new ArrayList<>();
    private boolean mSelectMode;

    public void addListener(AlbumSelectorListener listener) {
        // A listener already present is not added again, so it never hears one event twice.
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    /** Turns select mode on or off; leaving it clears the selection. */
    public void setSelectMode(boolean selectMode) {
        // Asking for the current mode again returns before the clear, so the selection is kept and
        // nothing fires.
        if (mSelectMode == selectMode) return;
        mSelectMode = selectMode;
        mSelected.clear();
        for (AlbumSelectorListener l : mListeners) l.onSelectStateChanged(selectMode);
        notifySize();
    }

    private void notifySize() {
        for (AlbumSelectorListener l : mListeners) l.onSelectSizeChanged(mSelected.size());
    }

    public List<GroupEntity> getSelectedGroups() {
        // Returns a copy, so changing the returned list leaves the selection alone.
        return new ArrayList<>(mSelected);
    }

    public boolean isSelected(GroupEntity group) {
        return mSelected.contains(group);
    }

    public void setSelected(GroupEntity group, boolean selected) {
        // Removing before adding keeps one entry per album and moves a reselected album to the
        // end. Unselecting an album that wasn't chosen changes nothing but still reports the
        // count.
        mSelected.remove(group);
        if (selected) mSelected.add(group);
        notifySize();
    }

    /** Selects exactly these albums. */
    public void selectGroups(List<GroupEntity> groups) {
        mSelected.clear();
        mSelected.addAll(groups);
        notifySize();
    }

    public void clearSelection() {
        mSelected.clear();
        notifySize();
    }
}
