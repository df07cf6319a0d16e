/*
 * Chooses which host submenu to show from the row the menu is anchored at, read through the
 * PopupItem tag that menu rows carry.
 */
package common.app.gallery.base.popup;

import android.app.Activity;
import android.view.View;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The submenu opened from a "view as" or "display columns" row: the host's first or second
 * submenu, chosen by the row it is anchored at. A host with no second submenu (the album screen)
 * gives its columns as its first.
 */
public class DisplayColumnsMenu extends PopupMenu {

    public DisplayColumnsMenu(Activity activity, MenuItemClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<PopupItem> getItems(View anchor) {
        Object tag = anchor.getTag();
        // Only a display_columns row asks for the second submenu. An untagged anchor or any other
        // row gets the first, and so does a host that returns null here.
        if (tag instanceof PopupItem && ((PopupItem) tag).getId() == R.string.display_columns) {
            List<PopupItem> columns = mListener.getSecondSubPopupItem();
            if (columns != null) return columns;
        }
        return mListener.getFirstSubPopupItem();
    }
}
