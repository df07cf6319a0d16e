/*
 * Hosts at most one second-level panel in the given container. attach() replaces any child with
 * the new view, shows the container and remembers the page. onBackPressed() lets that page react
 * first, then hides the container and removes the view.
 */
package com.prisario.photoeditor.ui.multifit;

import android.view.View;
import android.view.ViewGroup;

import menu.MenuPage;

/**
 * The second-level menu of the multi-fit fit menu: holds one panel (colour, gradient, matte or
 * image group) over the first-level panels until back or close removes it.
 */
public class BeautyModule {

    private final ViewGroup container;
    /**
     * The page last attached. Back does not clear it, but it is only consulted while the container
     * has a child.
     */
    private MenuPage page;

    public BeautyModule(ViewGroup container) {
        this.container = container;
    }

    public void attach(MenuPage page, View view) {
        this.page = page;
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the open panel after telling it of the back press; false when none is open.
     */
    public boolean onBackPressed() {
        // An empty container means no panel is open, so the caller can handle back itself.
        View child = container.getChildAt(0);
        if (child == null) {
            return false;
        }
        if (page != null) {
            page.onBackPressed();
        }
        container.setVisibility(View.GONE);
        container.removeView(child);
        return true;
    }
}
