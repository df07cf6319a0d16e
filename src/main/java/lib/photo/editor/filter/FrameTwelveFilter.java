/*
 * Within 0.08 of either side the pixel is black, except for the holes, which turn white. There are
 * 12 holes per side along the height, each covering 0.3 to 0.7 of its period and lying 0.025 to
 * 0.055 from the edge.
 */
package lib.photo.editor.filter;

import android.content.Context;

import filter.GpuFilter;

/** A film strip: black bands down both sides with white sprocket holes. */
public class FrameTwelveFilter extends GpuFilter {

    public FrameTwelveFilter(Context context) {
        super(look("float x = min(uv.x, 1.0 - uv.x);\n float f = fract(uv.y * 12.0);\n float hole = step(0.3, f) * step(f, 0.7) * step(0.025, x) * step(x, 0.055);\n c = x < 0.08 ? vec3(hole) : c;"), 100);
    }
}
