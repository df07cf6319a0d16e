package com.prisario.photoeditor.utils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/**
 * Sets up the editors' menu items and the tab rows of their menus the same way everywhere.
 */
public class MenuItemBinder {

    /** White text for the selected tab, dimmed for the others, and no ripple. */
    public static void styleTabLayout(TabLayout tabLayout) {
        tabLayout.setTabTextColors(0x99FFFFFF, Color.WHITE);
        tabLayout.setTabRippleColor(null);
    }

    /** Gives a menu item its icon and label (its first image and text child) and its click listener. */
    public static void bindMenuItem(View item, int iconRes, int textRes, View.OnClickListener listener) {
        item.setOnClickListener(listener);
        if (item instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) item;
            boolean iconSet = false;
            boolean textSet = false;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!iconSet && child instanceof ImageView) {
                    ((ImageView) child).setImageResource(iconRes);
                    iconSet = true;
                } else if (!textSet && child instanceof TextView) {
                    ((TextView) child).setText(textRes);
                    textSet = true;
                }
            }
        } else if (item instanceof TextView) {
            TextView textView = (TextView) item;
            textView.setText(textRes);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }
}
