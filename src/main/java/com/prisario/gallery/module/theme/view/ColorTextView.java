package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import skin.ThemeBase;
import skin.ThemeChangeListener;
import skin.ThemeManager;

/**
 * A text view in the app theme's text colour, recoloured when the theme changes while it is shown.
 */
public class ColorTextView extends AppCompatTextView implements ThemeChangeListener {

    public ColorTextView(Context context) {
        super(context);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
    }
}
