/*
 * Works like the three-level container, but it also hides a separate background view while a panel
 * is shown. From API 21 it opens and closes the panel with a 400 ms circular reveal. dismiss
 * removes only the child at index 0 and makes backgroundView visible again.
 */
package com.prisario.photoeditor.ui.fit;

import android.animation.Animator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import com.lb.library.SimpleAnimatorListener;

import editor.base.ui.panel.control.BackHandler;

public class FitTwoLevelView {

    private FrameLayout container;
    private FrameLayout backgroundView;
    private BackHandler callback;

    public FitTwoLevelView(FrameLayout container, FrameLayout backgroundView) {
        this.container = container;
        this.backgroundView = backgroundView;
        // Consume touches so they do not reach the views underneath
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void show(BackHandler callback, View view) {
        this.callback = callback;
        container.addView(view);
        // INVISIBLE hides the background view but keeps its layout space.
        backgroundView.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= 21) {
            int[] location = new int[2];
            container.getLocationOnScreen(location);
            // The centre x is the container's screen x plus half its width, the centre y is half
            // its height, and the radius grows from 0 to the width. For example, at screen x 0
            // with width 1080 and height 600, the reveal starts at (540, 300) and ends at radius
            // 1080.
            Animator animator = ViewAnimationUtils.createCircularReveal(container,
                    location[0] + container.getWidth() / 2, container.getHeight() / 2,
                    0.0F, container.getWidth());
            animator.setDuration(400L);
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The container is made visible when the animation starts, so it stays hidden
                    // until the reveal begins.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                }
            });
            animator.start();
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    public boolean dismiss() {
        View view = container.getChildAt(0);
        if (view != null) {
            if (callback != null) {
                callback.onBackPressed();
            }
            // On API 21 and up, the view stays child 0 until the shrinking reveal ends 400 ms
            // later, while backgroundView is shown at once.
            if (Build.VERSION.SDK_INT >= 21) {
                int[] location = new int[2];
                container.getLocationOnScreen(location);
                Animator animator = ViewAnimationUtils.createCircularReveal(container,
                        location[0] + container.getWidth() / 2, container.getHeight() / 2,
                        container.getWidth(), 0.0F);
                animator.setDuration(400L);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.setVisibility(View.GONE);
                        // Removing the view only at the end keeps the panel drawn while the circle
                        // shrinks to radius 0.
                        container.removeView(view);
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                container.setVisibility(View.GONE);
                container.removeView(view);
            }
            backgroundView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
