/*
 * Holds a panel view inside a given ViewGroup and closes it on back: attach adds and shows the
 * view, and dismiss notifies the stored MenuPage, hides the group and removes its first child,
 * returning whether there was one to close.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.View;
import android.view.ViewGroup;

import menu.MenuPage;

public class PanelContainer {

    private MenuPage menu;

    private ViewGroup container;

    public PanelContainer(ViewGroup container) {
        this.container = container;
    }

    public void attach(MenuPage menu, View container) {
        this.menu = menu;
        this.container.addView(container);
        this.container.setVisibility(View.VISIBLE);
    }

    public boolean dismiss() {
        View child = container.getChildAt(0);
        if (child != null) {
            if (menu != null) {
                menu.onBackPressed();
            }
            container.setVisibility(View.GONE);
            container.removeView(child);
            return true;
        }
        return false;
    }
}
