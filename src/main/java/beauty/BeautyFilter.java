/*
 * Builds one shader from the uniform declarations and body handed to look. Its four strengths are
 * uniforms: subclasses set them once through the protected constructor, and the camera changes
 * smoothing live through setBeautyLevel.
 */
package beauty;

import android.content.Context;

import filter.GpuFilter;

/**
 * Skin beautifying: smooths the skin (each pixel averaged with the neighbours of a similar colour,
 * so edges stay sharp), then sets the colour: saturation (0.5 leaves it), whitening and a rosy tint.
 */
public class BeautyFilter extends GpuFilter {

    /**
     * Neighbour weights fall from 1 at equal colour to 0 at a colour distance of 0.2, so
     * neighbours across an edge drop out. The whitening curve keeps 0 and 1 fixed and lifts 0.5 to
     * about 0.63.
     */
    private static final String BEAUTY_SHADER = look("uniform float smoothing;\n"
                    + "uniform float saturation;\n"
                    + "uniform float whiten;\n"
                    + "uniform float rosy;\n",
            "vec3 s = c;\n float w = 1.0;\n"
                    + " for (int i = -2; i <= 2; i++) {\n  for (int j = -2; j <= 2; j++) {\n"
                    + "   vec3 n = tex(uv + vec2(float(i), float(j)) * texelSize * 2.0);\n"
                    + "   float k = 1.0 - smoothstep(0.0, 0.2, distance(n, base.rgb));\n"
                    + "   s += n * k;\n   w += k;\n  }\n }\n"
                    + " c = mix(c, s / w, smoothing);\n"
                    + " c = mix(vec3(lum(c)), c, 0.5 + saturation);\n"
                    + " c = mix(c, log(c * 2.0 + 1.0) / log(3.0), whiten);\n"
                    + " c += vec3(0.08, -0.01, 0.02) * rosy;");

    public BeautyFilter(Context context, int thumbResId) {
        this(0.5f, 0.5f, 0.3f, 0.1f, thumbResId);
    }

    protected BeautyFilter(float smoothing, float saturation, float whiten, float rosy, int thumbResId) {
        super(BEAUTY_SHADER, 100);
        this.thumbResId = thumbResId;
        setUniform("smoothing", smoothing);
        setUniform("saturation", saturation);
        setUniform("whiten", whiten);
        setUniform("rosy", rosy);
    }

    /** The camera's beauty seek bar, 0 to 100: how much the skin is smoothed. */
    public void setBeautyLevel(int level) {
        // Example: a level of 60 gives a smoothing of 0.6, which mixes in 60% of the smoothed
        // colour.
        setUniform("smoothing", level / 100f);
    }
}
