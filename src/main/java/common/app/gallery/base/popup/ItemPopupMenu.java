/*
 * Shows the host's top-more rows wherever it is anchored. When the host returns null or an empty
 * list, show displays nothing.
 */
package common.app.gallery.base.popup;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * The "more" menu of the selection toolbar: actions on the selected items.
 */
public class ItemPopupMenu extends PopupMenu {

    public ItemPopupMenu(Activity activity, MenuItemClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<PopupItem> getItems(View anchor) {
        return mListener.getTopMorePopupItem();
    }
}
