/*
 * Line height span that pushes each covered line's descent down by a fixed padding scaled by the
 * paint's density, adding space below that text.
 */
package com.prisario.photoeditor.myview.textview;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

public class ExtraDescentSpan implements LineHeightSpan.WithDensity {

    private final int padding;

    public ExtraDescentSpan(int padding) {
        this.padding = padding;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {

    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm, TextPaint paint) {
        // With padding 2 and density 3.0 the descent grows by 6. The compound assignment narrows
        // the float sum back to int.
        fm.descent += padding * paint.density;
    }

}
