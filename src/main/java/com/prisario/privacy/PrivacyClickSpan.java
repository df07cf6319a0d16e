/*
 * Clickable text span that draws in a fixed color and forwards clicks to an optional listener,
 * doing nothing while none is set.
 */
package com.prisario.privacy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PrivacyClickSpan extends ClickableSpan {
    private final int color;
    private View.OnClickListener clickListener;

    public PrivacyClickSpan(int color) {
        this.color = color;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass applies the link color and underline; the color set afterwards replaces
        // the link color but keeps the underline.
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
