/*
 * Gives layout resource ids a Java name each: every field equals its R.layout entry and can be
 * passed wherever that id is taken, such as an inflate call. Most fields keep the layout file's
 * name, while the shop fields and itemLayout are camelCase forms of it.
 */
package res;

import photo.selfie.beauty.candy.camera.R;

/**
 * Layout resources, read by name.
 */
public final class Layouts {
    public static final int activity_gift_display = R.layout.activity_gift_display;
    public static final int activity_privacy_policy = R.layout.activity_privacy_policy;
    public static final int activity_puzzle_share = R.layout.activity_puzzle_share;
    public static final int dialog_cut_progress = R.layout.dialog_cut_progress;
    /**
     * The camelCase fields map to snake_case files: fragmentShopFrame is fragment_shop_frame and
     * fragmentShopFramePager is fragment_shop_frame_pager, so a search by file name needs the
     * R.layout spelling.
     */
    public static final int fragmentShopFrame = R.layout.fragment_shop_frame;
    public static final int fragmentShopFramePager = R.layout.fragment_shop_frame_pager;
    public static final int fragmentShopLayout = R.layout.fragment_shop_layout;
    public static final int fragmentShopResources = R.layout.fragment_shop_resources;
    /**
     * Editor tool fragments, one layout each for adjust, blur, filter, frame, hdr and mosaic.
     */
    public static final int fragment_adjust = R.layout.fragment_adjust;
    public static final int fragment_blur = R.layout.fragment_blur;
    public static final int fragment_filter = R.layout.fragment_filter;
    public static final int fragment_frame = R.layout.fragment_frame;
    public static final int fragment_hdr = R.layout.fragment_hdr;
    public static final int fragment_mosaic = R.layout.fragment_mosaic;
    public static final int frame_item = R.layout.frame_item;
    public static final int gift_list_view_item = R.layout.gift_list_view_item;
    /**
     * itemLayout and the three itemShop fields follow the same camelCase rule; itemLayout is
     * item_layout.
     */
    public static final int itemLayout = R.layout.item_layout;
    public static final int itemShopFrame = R.layout.item_shop_frame;
    public static final int itemShopLayoutType = R.layout.item_shop_layout_type;
    public static final int itemShopTab = R.layout.item_shop_tab;
    public static final int item_editor_filter_set = R.layout.item_editor_filter_set;
    public static final int item_main_filter = R.layout.item_main_filter;
    /**
     * The puzzle editor ids come in free and template pairs, once as item_ and once as layout_
     * resources.
     */
    public static final int item_puzzle_editor_free = R.layout.item_puzzle_editor_free;
    public static final int item_puzzle_editor_template = R.layout.item_puzzle_editor_template;
    public static final int item_puzzle_popup_share = R.layout.item_puzzle_popup_share;
    public static final int layout_frame_name = R.layout.layout_frame_name;
    /**
     * The three freestyle background layouts: the base one and its image and matte forms.
     */
    public static final int layout_freestyle_bg = R.layout.layout_freestyle_bg;
    public static final int layout_freestyle_bg_image = R.layout.layout_freestyle_bg_image;
    public static final int layout_freestyle_bg_matte = R.layout.layout_freestyle_bg_matte;
    public static final int layout_menu_collage_frame = R.layout.layout_menu_collage_frame;
    public static final int layout_pager_filter = R.layout.layout_pager_filter;
    public static final int layout_puzzle_editor_free = R.layout.layout_puzzle_editor_free;
    public static final int layout_puzzle_editor_template = R.layout.layout_puzzle_editor_template;
    public static final int photo_edit_filter_item = R.layout.photo_edit_filter_item;
    public static final int photoeditor_main = R.layout.photoeditor_main;
    public static final int sticker_item = R.layout.sticker_item;

    /**
     * Private constructor, so the class only holds constants.
     */
    private Layouts() {}
}
