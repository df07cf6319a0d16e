/*
 * Adds to each channel its own random offset of up to ±0.2 × intensity, so full intensity moves a
 * channel by at most 0.2.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Noise: coloured random speckle over the picture. */
public class NoiseFilter extends ProgressGlitchFilter {

    public NoiseFilter(Context context, int thumbResId) {
        super(adjust("c += (vec3(rand(uv), rand(uv + 0.31), rand(uv + 0.67)) - 0.5) * intensity * 0.4;"), thumbResId);
    }
}
