/*
 * Shows one panel at a time in a container that consumes touches: show stores the back handler,
 * adds the view and makes the container visible. dismiss calls that handler, then hides the
 * container and removes its first child. It returns false when nothing is shown, so the caller can
 * tell whether a back press was used.
 */
package com.prisario.photoeditor.ui.fit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import editor.base.ui.panel.control.BackHandler;

public class FitThreeLevelView {

    private FrameLayout container;
    private BackHandler callback;

    public FitThreeLevelView(FrameLayout container) {
        this.container = container;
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
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Only the child at index 0 is removed, so show is expected to be called on an empty
     * container.
     */
    public boolean dismiss() {
        View view = container.getChildAt(0);
        if (view != null) {
            if (callback != null) {
                // The handler runs before the view is hidden and removed.
                callback.onBackPressed();
            }
            container.setVisibility(View.GONE);
            container.removeView(view);
            return true;
        }
        return false;
    }
}
