/*
 * Flashes the view by fading its alpha from 0.6 to 0 over 200 ms, and ending or cancelling the
 * fade leaves it fully transparent.
 */
package com.prisario.photoeditor.myview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ShootView extends View {
    private final ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0.6f, 0f);

    public ShootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        alpha.setDuration(200);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setAlpha(0);
            }
        });
    }

    public void startAnimator() {
        // Cancelling a running fade resets alpha to 0 through the listener, and start then replays
        // it from 0.6.
        if (alpha.isRunning()) {
            alpha.cancel();
        }
        alpha.start();
    }
}
