/*
 * Shows the items that the click listener returns from getThirdSubPopupItem; the menu holds no
 * items of its own and doesn't read the anchor view.
 */
package app.lib.photo.gallery.popup;

import android.app.Activity;
import android.view.View;

import java.util.List;

import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupMenu;

/**
 * The album sort submenu (the host's third submenu).
 */
public class SortPopupMenu extends PopupMenu {

    public SortPopupMenu(Activity activity, MenuItemClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<PopupItem> getItems(View anchor) {
        return mListener.getThirdSubPopupItem();
    }
}
