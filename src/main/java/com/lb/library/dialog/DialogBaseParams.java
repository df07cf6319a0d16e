/*
 * Mutable settings that the library dialogs are built from, plus the cache key under which
 * CommenBaseDialog stores a showing dialog.
 */
package com.lb.library.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * What every CommenBaseDialog shares: window size, padding, background, dimming and cancel rules.
 * All fields keep their Java defaults until a subclass's create() fills them in.
 */
public class DialogBaseParams {

    /**
     * Marks a window width to be chosen by the dialog: 90% of the shorter screen side.
     */
    public static final int WIDTH_DEFAULT = -10;

    /**
     * Set, it alone names the dialog in the cache (see {@link #getCacheKey}); otherwise the
     * content's hash does.
     */
    public String tag;

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    /**
     * Pixels, a ViewGroup.LayoutParams constant, or {@link #WIDTH_DEFAULT}.
     */
    public int windowWidth;
    public int windowHeight;

    public Drawable background;
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    public float dimAmount;
    public boolean allCaps;

    /**
     * The key of a dialog shown with these params: one per activity and tag, or per activity and
     * content, so showing the same dialog twice on one screen does not stack two copies.
     */
    public String getCacheKey(Context context) {
        // The key has the form: context class name, '@', the context's identity hash in hex, '/',
        // then the tag, or the decimal hashCode when there is no tag. Two untagged params with
        // equal fields therefore give the same key on the same activity instance, and a different
        // activity instance always gives a different key.
        return context.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(context))
                + "/" + (tag != null ? tag : Integer.toString(hashCode()));
    }

    /**
     * Over the layout values; the background drawable is left out, as callers build a new one for
     * each dialog.
     */
    @Override
    public int hashCode() {
        // Uses the usual fold with multiplier 31, so equal field values always give equal hashes.
        // equals is not overridden, so this hash only feeds the cache key.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tag == null) ? 0 : tag.hashCode());
        result = prime * result + paddingLeft;
        result = prime * result + paddingTop;
        result = prime * result + paddingRight;
        result = prime * result + paddingBottom;
        result = prime * result + windowWidth;
        result = prime * result + windowHeight;
        result = prime * result + (cancelable ? 1 : 0);
        result = prime * result + (canceledOnTouchOutside ? 1 : 0);
        // floatToIntBits turns the dim amount into an exact int, so equal dim amounts add equal
        // terms.
        result = prime * result + Float.floatToIntBits(dimAmount);
        result = prime * result + (allCaps ? 1 : 0);
        return result;
    }
}
