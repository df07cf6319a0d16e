/*
 * Averages nine samples two texels apart, then rounds the result to the nearest eighth: an average
 * of 0.3 becomes 0.25.
 */
package effect;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Oil painting: smoothed colours laid in a few flat bands. */
public class OilFilter extends ProgressGlitchFilter {

    public OilFilter(Context context, int thumbResId) {
        super(look("vec3 s = vec3(0.0);\n for (int i = -1; i <= 1; i++) {\n  for (int j = -1; j <= 1; j++) {\n   s += tex(uv + vec2(float(i), float(j)) * texelSize * 2.0);\n  }\n }\n c = floor(s / 9.0 * 8.0 + 0.5) / 8.0;"), thumbResId);
    }
}
