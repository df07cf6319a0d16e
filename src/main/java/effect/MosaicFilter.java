/*
 * Cells grow from 4 to 40 texels as intensity goes from 0 to 1, each taking its centre's colour.
 * The first 8% of a cell along either axis is darkened to 75%.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Mosaic: square tiles of one colour with a dark joint, larger with a higher value. */
public class MosaicFilter extends ProgressGlitchFilter {

    public MosaicFilter(Context context, int thumbResId) {
        super(adjust("vec2 cell = texelSize * (4.0 + intensity * 36.0);\n vec2 f = fract(uv / cell);\n c = tex((floor(uv / cell) + 0.5) * cell) * (0.75 + 0.25 * step(0.08, f.x) * step(0.08, f.y));"), thumbResId);
    }
}
