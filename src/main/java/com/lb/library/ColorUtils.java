/*
 * Builds a two-value ColorStateList or StateListDrawable from one shared table of states. Pressed
 * and selected both show the second value, and everything else falls back to the normal value.
 */
package com.lb.library;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour and drawable selectors: one value for the normal state and one for the pressed or
 * selected state.
 */
public class ColorUtils {

    /**
     * Order matters: the first matching entry wins, so the empty set, which matches every state,
     * must come last.
     */
    private static final int[][] STATES = {
            {android.R.attr.state_pressed},
            {android.R.attr.state_selected},
            {}
    };

    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        // The colours line up with STATES: pressed, selected, then the normal fallback.
        return new ColorStateList(STATES, new int[]{pressedColor, pressedColor, normalColor});
    }

    public static Drawable createDrawableSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Added in STATES order so that the catch-all normal state is checked last.
        drawable.addState(STATES[0], pressed);
        drawable.addState(STATES[1], pressed);
        drawable.addState(STATES[2], normal);
        return drawable;
    }

    public static Drawable createBackground(int normalColor, int pressedColor) {
        return createDrawableSelector(new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
    }
}
