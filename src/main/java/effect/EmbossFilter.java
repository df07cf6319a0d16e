/*
 * Doubles the luminance difference between the two diagonal neighbours around mid grey, so flat
 * areas come out at 0.5.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Emboss: the picture as a grey relief lit from the top left. */
public class EmbossFilter extends ProgressGlitchFilter {

    public EmbossFilter(Context context, int thumbResId) {
        super(look("c = vec3(0.5 + lum(tex(uv - texelSize) - tex(uv + texelSize)) * 2.0);"), thumbResId);
    }
}
