/*
 * At intensity 1, red is sampled 0.02 to the right and blue 0.02 to the left in texture
 * coordinates.
 */
package core.image.effect.gpu.filter;

import android.content.Context;

/** Colour separation: shifts the red and blue channels apart sideways. */
public class ColorSeparationFilter extends ProgressFilter {

    public ColorSeparationFilter(Context context) {
        super(adjust("float o = intensity * 0.02;\n c = vec3(tex(uv + vec2(o, 0.0)).r, c.g, tex(uv - vec2(o, 0.0)).b);"));
    }
}
