/*
 * Shows the items that the click listener returns from getTopSubPopupItem; the menu holds no items
 * of its own and doesn't read the anchor view.
 */
package app.lib.photo.gallery.popup;

import android.app.Activity;
import android.view.View;

import java.util.List;

import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupMenu;

/**
 * The album-cover submenu (the host's top submenu).
 */
public class SetCoverMenu extends PopupMenu {

    public SetCoverMenu(Activity activity, MenuItemClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<PopupItem> getItems(View anchor) {
        return mListener.getTopSubPopupItem();
    }
}
