/*
 * The shader blacks out every pixel more than 0.04 from a centred box of half-size 0.42. This
 * leaves a picture area with corners of radius 0.04 inside a 0.04 border.
 */
package lib.photo.editor.filter;

import android.content.Context;

import filter.GpuFilter;

/** A black frame with rounded inner corners. */
public class FrameElevenFilter extends GpuFilter {

    public FrameElevenFilter(Context context) {
        super(look("vec2 q = max(abs(uv - 0.5) - 0.42, 0.0);\n c = length(q) > 0.04 ? vec3(0.0) : c;"), 100);
    }
}
