/*
 * Gives the app's drawable resource ids a Java name each: every field holds the same int as its
 * R.drawable entry, so callers such as DrawableLoader.getDrawable take it wherever they would take
 * the R value. The fields are grouped by name prefix and sorted by name. Nothing here loads,
 * checks or caches a resource.
 */
package res;

import photo.selfie.beauty.candy.camera.R;

/**
 * Drawable resources, read by name.
 */
public final class DrawableRes {
    /**
     * Each field name equals its resource name, so a search for a drawable's file name also finds
     * its field here, and renaming a field does not rename the file.
     */
    public static final int appwall_dialog_bg = R.drawable.appwall_dialog_bg;
    public static final int appwall_hot_2 = R.drawable.appwall_hot_2;
    public static final int appwall_new_2 = R.drawable.appwall_new_2;
    /**
     * Two separate border ids; filter_set_check_border is its own R entry, not a state of
     * filter_border.
     */
    public static final int filter_border = R.drawable.filter_border;
    public static final int filter_set_check_border = R.drawable.filter_set_check_border;
    /**
     * frame0 to frame8 are nine separate ids, and nothing here turns a number into one of them, so
     * code that picks a frame by index needs its own table of these fields.
     */
    public static final int frame0 = R.drawable.frame0;
    public static final int frame1 = R.drawable.frame1;
    public static final int frame2 = R.drawable.frame2;
    public static final int frame3 = R.drawable.frame3;
    public static final int frame4 = R.drawable.frame4;
    public static final int frame5 = R.drawable.frame5;
    public static final int frame6 = R.drawable.frame6;
    public static final int frame7 = R.drawable.frame7;
    public static final int frame8 = R.drawable.frame8;
    /**
     * frame_select and frame_select_none follow frame8 only because of the name order.
     */
    public static final int frame_select = R.drawable.frame_select;
    public static final int frame_select_none = R.drawable.frame_select_none;
    public static final int gift_display_google = R.drawable.gift_display_google;
    /**
     * The ic_ entries: add, crop, effect, filter, both flips, glitch and its none form, menu_done,
     * mosaic and rotate.
     */
    public static final int ic_add = R.drawable.ic_add;
    public static final int ic_crop = R.drawable.ic_crop;
    public static final int ic_effect = R.drawable.ic_effect;
    public static final int ic_filter = R.drawable.ic_filter;
    public static final int ic_flip_horizontal = R.drawable.ic_flip_horizontal;
    public static final int ic_flip_vertical = R.drawable.ic_flip_vertical;
    public static final int ic_glitch = R.drawable.ic_glitch;
    public static final int ic_glitch_none = R.drawable.ic_glitch_none;
    public static final int ic_menu_done = R.drawable.ic_menu_done;
    public static final int ic_mosaic = R.drawable.ic_mosaic;
    public static final int ic_rotate = R.drawable.ic_rotate;
    /**
     * mosaic_flower1 to mosaic_flower11 are eleven ids in string order, so 10 and 11 come before
     * 2; an index-based lookup must not follow this declaration order.
     */
    public static final int mosaic_flower1 = R.drawable.mosaic_flower1;
    public static final int mosaic_flower10 = R.drawable.mosaic_flower10;
    public static final int mosaic_flower11 = R.drawable.mosaic_flower11;
    public static final int mosaic_flower2 = R.drawable.mosaic_flower2;
    public static final int mosaic_flower3 = R.drawable.mosaic_flower3;
    public static final int mosaic_flower4 = R.drawable.mosaic_flower4;
    public static final int mosaic_flower5 = R.drawable.mosaic_flower5;
    public static final int mosaic_flower6 = R.drawable.mosaic_flower6;
    public static final int mosaic_flower7 = R.drawable.mosaic_flower7;
    public static final int mosaic_flower8 = R.drawable.mosaic_flower8;
    public static final int mosaic_flower9 = R.drawable.mosaic_flower9;
    /**
     * The puzzle_ entries are the share-target icons plus save, share and user_defined.
     */
    public static final int puzzle_fackbook_icon = R.drawable.puzzle_fackbook_icon;
    public static final int puzzle_gmail_icon = R.drawable.puzzle_gmail_icon;
    public static final int puzzle_instagram_icon = R.drawable.puzzle_instagram_icon;
    public static final int puzzle_messenger_icon = R.drawable.puzzle_messenger_icon;
    public static final int puzzle_save_icon = R.drawable.puzzle_save_icon;
    public static final int puzzle_share = R.drawable.puzzle_share;
    public static final int puzzle_twitter_icon = R.drawable.puzzle_twitter_icon;
    public static final int puzzle_user_defined = R.drawable.puzzle_user_defined;
    public static final int puzzle_whatsapp_icon = R.drawable.puzzle_whatsapp_icon;
    public static final int round_corner_background = R.drawable.round_corner_background;
    /**
     * The vector_ entries: three blur modes, the check mark, the main menu icons from adjust to
     * sticker_text, and the sticker delete and rotate handles.
     */
    public static final int vector_blur_linear = R.drawable.vector_blur_linear;
    public static final int vector_blur_mosaic = R.drawable.vector_blur_mosaic;
    public static final int vector_blur_round = R.drawable.vector_blur_round;
    public static final int vector_check = R.drawable.vector_check;
    public static final int vector_main_adjust = R.drawable.vector_main_adjust;
    public static final int vector_main_blur = R.drawable.vector_main_blur;
    public static final int vector_main_crop = R.drawable.vector_main_crop;
    public static final int vector_main_doodle = R.drawable.vector_main_doodle;
    public static final int vector_main_effect = R.drawable.vector_main_effect;
    public static final int vector_main_filter = R.drawable.vector_main_filter;
    public static final int vector_main_frame = R.drawable.vector_main_frame;
    public static final int vector_main_hdr = R.drawable.vector_main_hdr;
    public static final int vector_main_mosaic = R.drawable.vector_main_mosaic;
    public static final int vector_main_sticker = R.drawable.vector_main_sticker;
    public static final int vector_main_sticker_text = R.drawable.vector_main_sticker_text;
    public static final int vector_sticker_delete = R.drawable.vector_sticker_delete;
    public static final int vector_sticker_rotate = R.drawable.vector_sticker_rotate;

    /**
     * Private and empty, so the class only holds constants and is never instantiated.
     */
    private DrawableRes() {}
}
