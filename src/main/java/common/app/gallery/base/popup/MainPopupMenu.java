/*
 * Shows the host's main rows at any anchor, so the anchor only fixes where the menu drops down,
 * not which rows appear.
 */
package common.app.gallery.base.popup;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * The overflow menu of a gallery screen's toolbar.
 */
public class MainPopupMenu extends PopupMenu {

    public MainPopupMenu(Activity activity, MenuItemClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<PopupItem> getItems(View anchor) {
        return mListener.getMainPopupItem();
    }
}
