/*
 * Converts dp and sp to pixels by the context's display metrics, rounded to the nearest pixel.
 */
package com.lb.library;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and sp to pixels, by the display metrics of the given context, rounded to whole pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // For example, 10dp at density 2.625 is 26.25px, which rounds to 26. sp also applies the
        // user's font scale.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
