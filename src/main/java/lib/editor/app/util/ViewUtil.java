/*
 * One helper that sets margins on a view whose layout params support them.
 */
package lib.editor.app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers on views.
 */
public class ViewUtil {

    /**
     * Sets the view's outer margins, when its layout params hold margins.
     */
    public static void applySpacing(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params without margins, or no params at all, leave the view unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            // Setting the params back makes the view lay out again with the new margins.
            view.setLayoutParams(params);
        }
    }
}
