package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import skin.ThemeBase;
import skin.ThemeChangeListener;
import skin.ThemeManager;

/**
 * An edit field in the app theme's colours: text in the text colour, hint and underline in the
 * secondary and accent colours; recoloured when the theme changes while it is shown.
 */
public class ColorEditText extends AppCompatEditText implements ThemeChangeListener {

    public ColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        ThemeManager.getInstance().addThemeListener(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeThemeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(ThemeBase theme) {
        setTextColor(theme.getTextColor());
        setHintTextColor(theme.getContentTextColor());
        setSupportBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));
    }
}
