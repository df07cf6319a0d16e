/*
 * Blends each pixel toward a 25-sample box blur. The blend ramps from none at the circle's radius
 * to full at 0.15 beyond it, and the filter starts centred with a radius of 0.25.
 */
package blur;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/**
 * Focus blur: sharp inside a circle (centre and radius as fractions of the picture, radius of
 * its shorter side), blurred outside it. On the front camera the preview is mirrored, so the
 * centre is mirrored too.
 */
public class BlurFilter extends ProgressGlitchFilter {

    private boolean isFront;

    public BlurFilter(Context context, int thumbResId) {
        super(look("uniform vec2 center;\nuniform float radius;\n",
                "vec3 b = vec3(0.0);\n"
                        + " for (int i = -2; i <= 2; i++) {\n  for (int j = -2; j <= 2; j++) {\n"
                        + "   b += tex(uv + vec2(float(i), float(j)) * texelSize * 3.0);\n  }\n }\n"
                        + " vec2 d = (uv - center) * vec2(1.0, aspectRatio);\n"
                        + " c = mix(c, b / 25.0, smoothstep(radius, radius + 0.15, length(d)));"), thumbResId);
        setCenter(0.5f, 0.5f);
        setRadius(0.25f);
    }

    public BlurFilter(Context context, boolean isFront) {
        this(context, 0);
        // isFront is set only after the delegated constructor has placed the centre, which makes
        // no difference because 0.5 mirrors to itself. Later setCenter calls do mirror: an x of
        // 0.3 becomes 0.7.
        this.isFront = isFront;
    }

    public void setCenter(float x, float y) {
        setUniform("center", isFront ? 1f - x : x, y);
    }

    public void setRadius(float radius) {
        setUniform("radius", radius);
    }
}
