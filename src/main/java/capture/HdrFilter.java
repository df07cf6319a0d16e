/*
 * Sharpens by adding 1.5 times the difference from an average of four diagonal samples three
 * texels away, then pushes colour 20% beyond its luminance.
 */
package capture;

import android.content.Context;

import filter.GpuFilter;

/** The camera's HDR stage: stronger local contrast and a little more colour. */
public class HdrFilter extends GpuFilter {

    public HdrFilter(Context context) {
        super(look("vec3 b = (tex(uv + texelSize * 3.0) + tex(uv - texelSize * 3.0)"
                + " + tex(uv + vec2(texelSize.x, -texelSize.y) * 3.0) + tex(uv + vec2(-texelSize.x, texelSize.y) * 3.0)) * 0.25;\n"
                + " c = mix(vec3(lum(c)), c + (c - b) * 1.5, 1.2);"), 100);
    }
}
