/*
 * Rotates each point around the centre by intensity × 6 × (0.5 − distance) radians, up to 3 at the
 * centre; points 0.5 or farther away stay put.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Distort: swirls the middle of the picture, more with a higher value. */
public class DistortFilter extends ProgressGlitchFilter {

    public DistortFilter(Context context, int thumbResId) {
        super(adjust("vec2 d = uv - 0.5;\n float a = intensity * 6.0 * max(0.0, 0.5 - length(d));\n c = tex(0.5 + mat2(cos(a), sin(a), -sin(a), cos(a)) * d);"), thumbResId);
    }
}
