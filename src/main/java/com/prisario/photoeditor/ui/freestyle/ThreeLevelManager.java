/*
 * Hosts one extra overlay view in a FrameLayout above the freestyle screen and dismisses it on
 * back. showView clears any stored back handler, while showViewWithCallback stores one.
 * dismissTopView calls that handler first, then hides the container and removes the child at index
 * 0. Index 0 is the earliest added child. The handler is not cleared on dismissal, so it stays
 * until the next show call replaces it.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.FreestyleActivity;

import editor.base.ui.panel.control.BackHandler;

import photo.selfie.beauty.candy.camera.R;

public class ThreeLevelManager {
    private FreestyleActivity activity;
    private FrameLayout threeLevelViewGroup;
    private BackHandler callback;

    public ThreeLevelManager(FreestyleActivity activity) {
        this.activity = activity;
        threeLevelViewGroup = (FrameLayout) activity.findViewById(R.id.freestyle_three_level_view);
    }

    public void showView(View view) {
        callback = null;
        threeLevelViewGroup.addView(view);
        threeLevelViewGroup.setVisibility(View.VISIBLE);
    }

    public void showViewWithCallback(BackHandler callback, View view) {
        this.callback = callback;
        threeLevelViewGroup.addView(view);
        threeLevelViewGroup.setVisibility(View.VISIBLE);
    }

    public boolean isViewShown() {
        // A null container or a hidden container, including one with a hidden ancestor, reports
        // false.
        return threeLevelViewGroup != null && threeLevelViewGroup.isShown();
    }

    public boolean dismissTopView() {
        View topView = threeLevelViewGroup.getChildAt(0);
        if (topView != null) {
            if (callback != null) {
                callback.onBackPressed();
            }
            threeLevelViewGroup.setVisibility(View.GONE);
            threeLevelViewGroup.removeView(topView);
            return true;
        }
        // Returns false when no child is present, so the caller can fall through to its own back
        // handling.
        return false;
    }
}
