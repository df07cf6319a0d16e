/*
 * A no-op AnimatorListener, so a subclass overrides only the callbacks it needs. For example,
 * overriding onAnimationEnd alone also catches the end that follows a cancel.
 */
package com.lb.library;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that does nothing; override only what is needed.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
