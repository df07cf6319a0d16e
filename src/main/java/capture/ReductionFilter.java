/*
 * Averages the pixel over a 3×3 grid one texel apart, plus its own starting weight of 1. Each
 * sample is weighted from 1 at equal colour down to 0 at a colour distance of 0.12.
 */
package capture;

import android.content.Context;

import filter.GpuFilter;

/**
 * The camera's noise reduction stage: each pixel averaged with the neighbours of a similar
 * colour, so noise is smoothed and edges are kept.
 */
public class ReductionFilter extends GpuFilter {

    public ReductionFilter(Context context) {
        super(look("vec3 s = c;\n float w = 1.0;\n"
                + " for (int i = -1; i <= 1; i++) {\n  for (int j = -1; j <= 1; j++) {\n"
                + "   vec3 n = tex(uv + vec2(float(i), float(j)) * texelSize);\n"
                + "   float k = 1.0 - smoothstep(0.0, 0.12, distance(n, base.rgb));\n"
                + "   s += n * k;\n   w += k;\n  }\n }\n c = s / w;"), 100);
    }
}
