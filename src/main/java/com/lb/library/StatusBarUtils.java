/*
 * Window helpers for the status bar. setupStatusBar makes the bar transparent, lays the activity
 * out beneath it and picks the icon shade through setLightMode. addTopPadding then pushes a view's
 * content below the bar, using ScreenUtil's status bar height. setStatusBarColor gives the bar a
 * solid colour instead.
 */
package com.lb.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon style, and room for the status bar in layouts drawn behind it.
 */
public class StatusBarUtils {

    /** Dark status bar icons, for a light title area. */
    public static final int STYLE_DARK_ICONS = 0;

    /**
     * Makes the status bar transparent with the activity drawn behind it; {@link #STYLE_DARK_ICONS}
     * gives dark icons, any other style light ones.
     */
    public static void setupStatusBar(Activity activity, int style) {
        Window window = activity.getWindow();
        // The translucent flag draws its own scrim, so it is cleared; DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is needed for the window's status bar colour to be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lays content out under the status bar and LAYOUT_STABLE keeps the
        // insets steady; existing flags are kept by OR-ing.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Style 0 gives dark icons; every other value gives light ones.
        setLightMode(activity, style == STYLE_DARK_ICONS);
    }

    /**
     * Dark status bar icons for a light background (Android 6.0 and later).
     */
    public static void setLightMode(Activity activity, boolean light) {
        // The light status bar flag exists from API 23, so on older versions the icons are left as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Sets or clears only this bit and keeps the other visibility flags.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Adds the status bar height to the view's top padding, so its content clears the status bar.
     */
    public static void addTopPadding(View view) {
        if (view != null) {
            // Adds to the current top padding, so each call adds the height again; call it once
            // per view.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + ScreenUtil.getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
