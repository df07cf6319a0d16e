/*
 * Shows one page's view inside a container; dismissTop lets the page handle the back press, then
 * hides the container and removes the view.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.view.ViewGroup;

import menu.MenuPage;

public class MenuHolder {
    private ViewGroup container;
    private MenuPage menu;

    public MenuHolder(ViewGroup container) {
        this.container = container;
    }

    public void attach(MenuPage menu, View view) {
        this.menu = menu;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    public boolean dismissTop() {
        // Only child 0 is checked, and menu is not cleared afterwards; once no child is left, the
        // call returns false.
        View view = container.getChildAt(0);
        if (view != null) {
            if (menu != null) {
                menu.onBackPressed();
            }
            container.setVisibility(View.GONE);
            container.removeView(view);
            return true;
        }
        return false;
    }
}
