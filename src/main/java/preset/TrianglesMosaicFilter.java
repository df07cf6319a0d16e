package preset;

import android.content.Context;

import filter.GpuFilter;

/** Triangles mosaic: the picture in triangles of one colour. */
public class TrianglesMosaicFilter extends GpuFilter {

    public TrianglesMosaicFilter(Context context, int thumbResId) {
        super(look("vec2 cell = texelSize * 24.0;\n vec2 g = uv / cell;\n vec2 f = fract(g);\n c = tex((floor(g) + (f.x > f.y ? vec2(0.667, 0.333) : vec2(0.333, 0.667))) * cell);"), 100);
        this.thumbResId = thumbResId;
    }
}
