/*
 * Cuts the picture into 40 rows. Rows whose first random value is at least 0.7 shift sideways by
 * up to 0.05 × intensity, and red and blue are read 0.01 × intensity to either side.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Glitch: rows torn sideways at random and the colour channels pulled apart. */
public class GlitchFilter extends ProgressGlitchFilter {

    public GlitchFilter(Context context, int thumbResId) {
        super(adjust("float row = floor(uv.y * 40.0);\n vec2 p = vec2(uv.x + step(0.7, rand(vec2(row, 1.0))) * (rand(vec2(row, 2.0)) - 0.5) * 0.1 * intensity, uv.y);\n float o = 0.01 * intensity;\n c = vec3(tex(p + vec2(o, 0.0)).r, tex(p).g, tex(p - vec2(o, 0.0)).b);"), thumbResId);
    }
}
