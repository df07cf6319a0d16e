package preset;

import android.content.Context;

import filter.GpuFilter;

/** Legofied: the picture built of toy bricks, each with a stud. */
public class LegofiedFilter extends GpuFilter {

    public LegofiedFilter(Context context, int thumbResId) {
        super(look("vec2 cell = texelSize * 16.0;\n vec2 f = fract(uv / cell) - 0.5;\n float stud = smoothstep(0.3, 0.25, length(f));\n c = tex((floor(uv / cell) + 0.5) * cell) * (0.85 + 0.15 * stud + 0.3 * (f.x - f.y) * stud);"), 100);
        this.thumbResId = thumbResId;
    }
}
