/*
 * Re-exports dimension ids of the app's R class as constants in this package; menuHeight maps to
 * menu_height.
 */
package photo.edit.lib;

import photo.selfie.beauty.candy.camera.R;

/**
 * Dimension resources, read by name.
 */
public final class DimenRes {
    public static final int bar_height = R.dimen.bar_height;
    public static final int cancel_bar_height = R.dimen.cancel_bar_height;
    public static final int icon_size = R.dimen.icon_size;
    public static final int image_button_w = R.dimen.image_button_w;
    public static final int menuHeight = R.dimen.menu_height;
    public static final int puzzle_spacing = R.dimen.puzzle_spacing;
    public static final int recycler_view_item_space = R.dimen.recycler_view_item_space;

    /**
     * Private, so the holder is never instantiated.
     */
    private DimenRes() {}
}
