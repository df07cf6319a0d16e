/*
 * A theme-aware text view that recolors both its text and its end compound drawable to a secondary
 * white or black color, chosen by whether the new theme is dark.
 */
package com.prisario.camera.view.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.graphics.ColorUtils;

import com.prisario.gallery.module.theme.view.ColorTextView;

import photo.selfie.beauty.candy.camera.R;
import skin.ThemeBase;

public class SettingColorTextView extends ColorTextView {

    public SettingColorTextView(Context context) {
        super(context);
    }

    public SettingColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingColorTextView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onThemeChanged(ThemeBase themeBase) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        int color = getResources().getColor(themeBase.isDarkTheme() ? R.color.white_secondary : R.color.black_secondary);
        // Index 2 of the relative array is the end drawable, which may be absent.
        if (drawables != null && drawables[2] != null) {
            // The lighting filter multiplies the drawable by the fully opaque version of the
            // color. The color's own alpha is then applied separately through setAlpha, so both
            // hue and transparency follow the theme color.
            drawables[2].setColorFilter(new LightingColorFilter(ColorUtils.setAlphaComponent(color, 255), 1));
            drawables[2].setAlpha(Color.alpha(color));
        }
        setTextColor(color);
    }
}
