/*
 * Line-height span that pushes the bottom of each line it covers down by a fixed pixel amount,
 * computed once from dp.
 */
package com.prisario.camera.view.textview;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Adds space (in dp) below the lines it covers, e.g. between a setting's title and its summary.
 */
public class SpacingSpan implements LineHeightSpan {
    private final int extra;

    public SpacingSpan(int spacingDp) {
        // Uses the system display density, e.g. 8 dp at density 2.75 gives 22 px.
        extra = Math.round(spacingDp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        fm.descent += extra;
        fm.bottom += extra;
    }
}
