/*
 * View helpers: a background setter, and a one-shot layout hook that removes its own global layout
 * listener before it runs the given task.
 */
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View helpers.
 */
public class ViewUtil {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Runs the task once, after the view's next layout pass.
     */
    public static void runOnLayout(final View view, final Runnable task) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so the task runs only once, even if the task
                // itself causes another layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
    }
}
