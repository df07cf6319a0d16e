/*
 * Keeps an icon's tint and a paired background view in step with the icon's selected state. Every
 * selection change or colour switch reruns updateColor, which tints the icon only when colouring
 * is enabled and the view is selected.
 */
package com.prisario.photoeditor.gallery.module.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import photo.selfie.beauty.candy.camera.R;

/**
 * An icon that takes the theme colour while selected (when colouring is enabled) and passes its
 * selected state on to a separate background view.
 */
public class ColorImageView extends AppCompatImageView {

    private View mBackgroundView;
    private boolean mColorEnabled = true;

    public ColorImageView(Context context) {
        super(context);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundView(View backgroundView) {
        mBackgroundView = backgroundView;
        // Copies the current state at once, so a background attached after selection still shows
        // as selected.
        if (backgroundView != null) backgroundView.setSelected(isSelected());
    }

    public void setColorEnabled(boolean enabled) {
        mColorEnabled = enabled;
        updateColor();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Mirrors every change, so the two views never disagree while both are attached.
        if (mBackgroundView != null) mBackgroundView.setSelected(selected);
        updateColor();
    }

    private void updateColor() {
        // Both must hold: disabling colouring on a selected icon clears the tint but leaves it
        // selected.
        if (mColorEnabled && isSelected()) {
            setColorFilter(ContextCompat.getColor(getContext(), R.color.activity_theme));
        } else {
            clearColorFilter();
        }
    }
}
