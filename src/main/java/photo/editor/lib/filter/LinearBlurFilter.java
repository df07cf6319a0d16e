/*
 * The distance is the vertical offset from the centre times aspectRatio, so the sharp band runs
 * across the full width.
 */
package photo.editor.lib.filter;

import android.content.Context;

/** Blurs all but a level band through the centre. */
public class LinearBlurFilter extends BaseBlurFilter {

    public LinearBlurFilter(Context context) {
        super("abs(uv.y - center.y) * aspectRatio", BLUR, 50f);
    }
}
