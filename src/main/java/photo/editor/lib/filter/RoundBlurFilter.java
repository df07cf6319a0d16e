/*
 * The distance from the centre has its vertical part scaled by aspectRatio, so the sharp area
 * stays round.
 */
package photo.editor.lib.filter;

import android.content.Context;

/** Blurs all but a circle around the centre. */
public class RoundBlurFilter extends BaseBlurFilter {

    public RoundBlurFilter(Context context) {
        super("length((uv - center) * vec2(1.0, aspectRatio))", BLUR, 50f);
    }
}
