/*
 * Plays a scale animation loaded from resources when a drawable is first set or when one replaces
 * the default gift icon. Any other replacement changes the image without animation.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import photo.selfie.beauty.candy.camera.R;

public class TwinkleImageView extends AppCompatImageView {

    private final Animation twinkleAnimation;

    public TwinkleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        twinkleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Read before calling super, since afterwards getDrawable returns the new drawable.
        Drawable oldDrawable = getDrawable();

        super.setImageDrawable(drawable);

        // only animate when replacing the default gift icon (or on first set)
        if (oldDrawable != null) {
            Drawable.ConstantState state = oldDrawable.getConstantState();
            // Constant states are compared because drawables loaded from the same resource share
            // one.
            if (state == null || !state.equals(getResources().getDrawable(
                    R.drawable.gift_default_icon).getConstantState())) {
                return;
            }
        }
        // Covers any call made while the superclass constructor runs, before the final field is
        // assigned.
        if (twinkleAnimation != null) {
            startAnimation(twinkleAnimation);
        }
    }
}
