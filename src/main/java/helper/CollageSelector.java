/*
 * Wraps a list of picked images with add, remove, move and clear, each followed by one call to the
 * listener with the new size.
 */
package helper;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered photo selection of the collage picker. The same photo may be picked more than once;
 * the order is the one handed to the editor. Every change is reported to the listener.
 */
public class CollageSelector {

    /** Told after each add, remove, move or clear. */
    public interface SelectSizeListener {
        void onSelectSizeChanged(int size);
    }

    private final List<ImageEntity> mSelected = new ArrayList<>();
    private SelectSizeListener mListener;

    public void setOnSelectSizeListener(SelectSizeListener listener) {
        mListener = listener;
    }

    public List<ImageEntity> getSelected() {
        // Returns the live list, so changes made through it skip the listener.
        return mSelected;
    }

    public void add(ImageEntity imageEntity) {
        mSelected.add(imageEntity);
        notifyChanged();
    }

    public void remove(int index) {
        mSelected.remove(index);
        notifyChanged();
    }

    /** Takes the photo at one place out and puts it back at the other. */
    public void move(int from, int to) {
        // The remove happens first, so to indexes the shortened list: for [A,B,C,D], move(0, 2)
        // gives [B,C,A,D]. Bad indexes throw from the list before the listener runs.
        mSelected.add(to, mSelected.remove(from));
        notifyChanged();
    }

    public void clear() {
        mSelected.clear();
        notifyChanged();
    }

    private void notifyChanged() {
        // The listener is optional; without one, changes go unreported.
        if (mListener != null) mListener.onSelectSizeChanged(mSelected.size());
    }
}
