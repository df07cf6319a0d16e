/*
 * Keeps the ordered list of chosen photos, in which the same path may appear more than once. An
 * optional listener gets the new size after every add, replace, clear or removal. Reordering only
 * changes order, so moveItem does not notify.
 */
package com.prisario.photoeditor.adapter;

import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.photoeditor.entity.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectionManager {
    private final ArrayList<Photo> selectedPhotos = new ArrayList<>();
    private SelectSizeListener listener;

    private void notifySizeChanged() {
        if (listener != null) {
            listener.onSelectSizeChanged(selectedPhotos.size());
        }
    }

    public void addPhoto(Photo photo) {
        selectedPhotos.add(photo);
        notifySizeChanged();
    }

    public void setPhotos(ArrayList<Photo> photos) {
        selectedPhotos.clear();
        selectedPhotos.addAll(photos);
        notifySizeChanged();
    }

    public void clear() {
        selectedPhotos.clear();
        notifySizeChanged();
    }

    public ArrayList<Photo> getPhotos() {
        // Returns the live list, so callers see later changes.
        return selectedPhotos;
    }

    public int countPath(String path) {
        int count = 0;
        for (Photo p : selectedPhotos) {
            if (p.getPath().equals(path)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps the selected photos whose path is in the given list, in selection order. One copy is
     * added per match, so a path listed twice there is duplicated.
     */
    public void retainOriginals(List<OriginalPhoto> photos) {
        ArrayList<Photo> retainedList = new ArrayList<>();
        for (Photo selectedPhoto : selectedPhotos) {
            for (OriginalPhoto photo : photos) {
                if (selectedPhoto.getPath().equals(photo.path)) {
                    retainedList.add(selectedPhoto);
                }
            }
        }
        setPhotos(retainedList);
    }

    public void removeAt(int position) {
        // An invalid position throws from ArrayList.remove.
        selectedPhotos.remove(position);
        notifySizeChanged();
    }

    public void setListener(SelectSizeListener listener) {
        this.listener = listener;
    }

    /**
     * Shifts one item by adjacent swaps: moving index 1 to index 3 in a,b,c,d gives a,c,d,b.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == 0 && toPosition == 0) {
            return;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(selectedPhotos, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(selectedPhotos, i, i - 1);
            }
        }
    }

    public interface SelectSizeListener {
        void onSelectSizeChanged(int size);
    }
}
