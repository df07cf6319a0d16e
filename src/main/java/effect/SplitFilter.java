/*
 * Wraps doubled coordinates, so a point at 0.75 samples 0.5 and the picture repeats once more
 * along each axis.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Split: the picture four times, in a two by two grid. */
public class SplitFilter extends ProgressGlitchFilter {

    public SplitFilter(Context context, int thumbResId) {
        super(look("c = tex(fract(uv * 2.0));"), thumbResId);
    }
}
