/*
 * Cells grow from 2 to 32 texels as intensity goes from 0 to 1, each filled with the colour at its
 * centre.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Pixelate: blocks of one colour, larger with a higher value. */
public class PixelateFilter extends ProgressGlitchFilter {

    public PixelateFilter(Context context, int thumbResId) {
        super(adjust("vec2 cell = texelSize * (2.0 + intensity * 30.0);\n c = tex((floor(uv / cell) + 0.5) * cell);"), thumbResId);
    }
}
