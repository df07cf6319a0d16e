/*
 * Contract between an editor's bottom menus and the container that shows one at a time. Each menu
 * supplies its view and height, placement flags, show and hide hooks, and its own back handling.
 */
package menu;

import android.view.View;

/**
 * A bottom menu of the collage, freestyle, fit, stitch and template editors, shown one at a time
 * by the editor's MenuContainer.
 */
public interface MenuView {

    /** The view the container adds. */
    View getMenuView();

    int getMenuHeight();

    /** True to lay the menu over the picture instead of in the bottom container. */
    boolean isOverlay();

    /** True to hide the editor's action bar while the menu is open. */
    boolean isHideActionBar();

    void show();

    void hide();

    /** @return true when the menu handled the back key itself */
    boolean onBackPressed();
}
