package com.prisario.gallery.dialog;

import photo.selfie.beauty.candy.camera.R;

/**
 * The drawables of themed controls, one set for the light themes and one for night.
 */
public class ThemeDrawables {
    public static final int checkbox = R.drawable.theme_checkbox;
    public static final int checkboxNight = R.drawable.theme_checkbox_night;
    public static final int seekBar = R.drawable.theme_seekbar;
    public static final int seekBarNight = R.drawable.theme_seekbar_night;
    public static final int switchThumb = R.drawable.theme_switch_thumb;
    public static final int switchThumbNight = R.drawable.theme_switch_thumb_night;
}
