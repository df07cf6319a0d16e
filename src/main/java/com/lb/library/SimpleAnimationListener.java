/*
 * A no-op AnimationListener, so a subclass overrides only the callbacks it needs, such as
 * onAnimationEnd.
 */
package com.lb.library;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; override only what is needed.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
