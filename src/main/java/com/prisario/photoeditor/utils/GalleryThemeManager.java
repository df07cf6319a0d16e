/*
 * Wires the direct children of a menu bar to the activity's click handler and colours the bar from
 * ThemeManager. Both steps are optional: nothing is wired unless the activity is a listener, and
 * nothing is coloured unless a theme is available.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import skin.ThemeBase;
import skin.ThemeManager;

/**
 * Sets up an editor's bottom menu bar: every item in it reports its clicks to the activity, and
 * the bar takes the primary colour of the app theme when the host app set one up.
 */
public class GalleryThemeManager {

    public static void applyTheme(Activity activity, LinearLayout menuLayout) {
        // Only direct children are wired; views nested inside an item get no listener from here.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View item = menuLayout.getChildAt(i);
            // Items are wired only when the activity itself implements View.OnClickListener;
            // otherwise their existing listeners are left alone.
            if (activity instanceof View.OnClickListener) {
                item.setOnClickListener((View.OnClickListener) activity);
            }
        }
        // getTheme is asked only when a theme provider is set; with no provider, or a null theme,
        // the bar keeps its layout background.
        ThemeBase theme = ThemeManager.getInstance().getThemeProvider() == null ? null : ThemeManager.getInstance().getTheme();
        if (theme != null) {
            menuLayout.setBackgroundColor(theme.getPrimaryColor());
        }
    }
}
