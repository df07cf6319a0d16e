/*
 * A text view that shows a title and a summary on two lines, styled by the TextSpanStyler
 * singleton. While attached, it listens to ThemeManager so each theme change resets the text color
 * and restyles the spans. Both strings come from styleable attributes or from the setters. Styling
 * runs only once both are non-null.
 */
package com.prisario.camera.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import styleable.StyleableAttrs;
import skin.ThemeBase;
import skin.ThemeChangeListener;
import skin.ThemeManager;

public class SettingTextView extends AppCompatTextView implements ThemeChangeListener {

    private String text1, text2;

    public SettingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the title and index 1 the summary; either is null when its attribute is
        // absent.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SettingTextView);
        text1 = a.getString(0);
        text2 = a.getString(1);
        a.recycle();
        if (text1 != null && text2 != null) {
            TextSpanStyler.getInstance().applyStyle(this, text1, text2);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        ThemeManager.getInstance().addThemeListener(this);
        // Applying the current theme at once covers theme changes made while the view was detached
        // and not listening.
        onThemeChanged(ThemeManager.getInstance().getTheme());
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeThemeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(ThemeBase themeBase) {
        // The restyle is needed because the spans carry their own colors, which override the text
        // color. applyStyle picks them from ThemeManager's current theme.
        setTextColor(themeBase.getTextColor());
        if (text1 != null && text2 != null) {
            TextSpanStyler.getInstance().applyStyle(this, text1, text2);
        }
    }

    /**
     * Keeps the current title; nothing changes on screen until both parts are non-null.
     */
    public void setSummaryText(String text2) {
        this.text2 = text2;
        if (text1 != null && text2 != null) {
            TextSpanStyler.getInstance().applyStyle(this, text1, text2);
        }
    }

    public void setText(String text1, String text2) {
        this.text1 = text1;
        this.text2 = text2;
        if (text1 != null && text2 != null) {
            TextSpanStyler.getInstance().applyStyle(this, text1, text2);
        }
    }
}
