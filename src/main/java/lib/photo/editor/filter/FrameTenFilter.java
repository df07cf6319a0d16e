/*
 * m holds each axis's distance to the nearer edge; within 0.04 of any edge, the pixel turns white.
 */
package lib.photo.editor.filter;

import android.content.Context;

import filter.GpuFilter;

/** A white border round the photo. */
public class FrameTenFilter extends GpuFilter {

    public FrameTenFilter(Context context) {
        super(look("vec2 m = min(uv, 1.0 - uv);\n c = (m.x < 0.04 || m.y < 0.04) ? vec3(1.0) : c;"), 100);
    }
}
