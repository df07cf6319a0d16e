/*
 * Manages the collage_three_level_view container that shows a panel above the rest, with an
 * optional BackHandler notified on dismissal. showView and showViewWithCallback add a view and
 * make the container visible, each replacing the stored callback; dismissTopView removes a child,
 * hides the container and reports whether anything was removed.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.widget.FrameLayout;

import editor.base.ui.panel.control.BackHandler;

import com.prisario.photoeditor.activity.GridCollageActivity;

import photo.selfie.beauty.candy.camera.R;

public class ThreeLevelCollageView {

    private FrameLayout container;
    private BackHandler callback;
    private GridCollageActivity activity;

    public ThreeLevelCollageView(GridCollageActivity activity) {
        this.activity = activity;
        this.container = activity.findViewById(R.id.collage_three_level_view);
    }

    public void showView(View view) {
        this.callback = null;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    public void showViewWithCallback(BackHandler callback, View view) {
        this.callback = callback;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return container != null && container.isShown();
    }

    /**
     * Removes child 0, the earliest added view when several were shown; the callback runs before
     * removal and stays set afterwards.
     */
    public boolean dismissTopView() {
        View topView = container.getChildAt(0);
        if (topView != null) {
            if (callback != null) callback.onBackPressed();
            container.setVisibility(View.GONE);
            container.removeView(topView);
            return true;
        }
        return false;
    }
}
