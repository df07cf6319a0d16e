/*
 * Screen-blends an orange glow fading out within 0.9 of (0, 0.2) and a pink one within 0.7 of (1,
 * 0.9); screen blending never darkens a pixel.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Light leak: warm light bleeding in from two corners, as on a film camera. */
public class LightLeakFilter extends ProgressGlitchFilter {

    public LightLeakFilter(Context context, int thumbResId) {
        super(look("vec3 leak = vec3(1.0, 0.45, 0.1) * smoothstep(0.9, 0.0, distance(uv, vec2(0.0, 0.2))) + vec3(1.0, 0.2, 0.4) * smoothstep(0.7, 0.0, distance(uv, vec2(1.0, 0.9)));\n c = 1.0 - (1.0 - c) * (1.0 - leak);"), thumbResId);
    }
}
