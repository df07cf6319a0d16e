/*
 * Passes a content description or tooltip text straight to a SupportMenuItem and returns whatever
 * that item's setter returns.
 */
package menu.compat;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemHelper {

    public static MenuItem setItemContentDescription(SupportMenuItem item, CharSequence contentDescription) {
        return item.setContentDescription(contentDescription);
    }

    public static MenuItem setItemTooltipText(SupportMenuItem item, CharSequence tooltipText) {
        return item.setTooltipText(tooltipText);
    }
}
