/*
 * Names the attribute arrays of the custom views: each field refers to the same array as its
 * R.styleable entry, for use with obtainStyledAttributes, and the values in the result are read
 * with the matching R.styleable index constants.
 */
package styleable;

import photo.selfie.beauty.candy.camera.R;

/**
 * Attribute arrays of the custom views; each view reads the entries by index.
 */
public final class StyleableAttrs {
    /**
     * Field names mix styles, but each R.styleable name is the snake_case form, as
     * ButtonProgressView is button_progress_view.
     */
    public static final int[] ButtonProgressView = R.styleable.button_progress_view;
    public static final int[] HOME_IMAGE_BUTTON = R.styleable.home_image_button;
    public static final int[] MY_LINEAR_LAYOUT_COMPAT = R.styleable.my_linear_layout_compat;
    public static final int[] NUMBER_SEEK_BAR = R.styleable.number_seek_bar;
    public static final int[] RoundImageView = R.styleable.round_image_view;
    public static final int[] SelectView = R.styleable.select_view;
    public static final int[] SettingLinearLayoutCompat = R.styleable.setting_linear_layout_compat;
    public static final int[] SettingTextView = R.styleable.setting_text_view;
    public static final int[] SquareFrameLayout = R.styleable.square_frame_layout;
    public static final int[] SquareImageView = R.styleable.square_image_view;
    public static final int[] WatermarkProgressView = R.styleable.watermark_progress_view;

    private StyleableAttrs() {}
}
