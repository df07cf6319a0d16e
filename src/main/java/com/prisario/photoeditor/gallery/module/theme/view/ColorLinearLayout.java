/*
 * Tints the row's background drawable with the theme colour, or removes the tint, on request.
 */
package com.prisario.photoeditor.gallery.module.theme.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import photo.selfie.beauty.candy.camera.R;

/**
 * A row whose background takes the theme colour when colouring is enabled.
 */
public class ColorLinearLayout extends LinearLayout {

    public ColorLinearLayout(Context context) {
        super(context);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorEnabled(boolean enabled) {
        // Without a background there is nothing to tint, and the call does nothing.
        if (getBackground() == null) return;
        if (enabled) {
            // SRC_IN keeps the drawable's shape and alpha but replaces its colours. The filter
            // sits on the current drawable, so a background set later starts untinted.
            getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.activity_theme), PorterDuff.Mode.SRC_IN);
        } else {
            getBackground().clearColorFilter();
        }
    }
}
