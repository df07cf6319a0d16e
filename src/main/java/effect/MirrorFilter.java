/*
 * Points right of the middle read their reflection, so x 0.8 samples x 0.2; the left half is
 * unchanged.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Mirror: the left half reflected onto the right. */
public class MirrorFilter extends ProgressGlitchFilter {

    public MirrorFilter(Context context, int thumbResId) {
        super(look("c = tex(vec2(uv.x > 0.5 ? 1.0 - uv.x : uv.x, uv.y));"), thumbResId);
    }
}
