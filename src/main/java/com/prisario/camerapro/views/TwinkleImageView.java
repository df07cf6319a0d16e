/*
 * Plays a loaded animation on this image view whenever an image is set while none was shown, so
 * the first image or one set after clearing appears with that effect.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import photo.selfie.beauty.candy.camera.R;

public class TwinkleImageView extends AppCompatImageView {

    private final Animation twinkleAnimation;

    public TwinkleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        twinkleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale1);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // The previous drawable must be read before the superclass replaces it.
        Drawable oldDrawable = getDrawable();
        super.setImageDrawable(drawable);
        if (oldDrawable == null) {
            startAnimation(twinkleAnimation);
        }
    }

}
