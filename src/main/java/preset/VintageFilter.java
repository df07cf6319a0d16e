package preset;

import android.content.Context;

import filter.GpuFilter;

/** Vintage: sepia with dark edges. */
public class VintageFilter extends GpuFilter {

    public VintageFilter(Context context, int thumbResId) {
        super(look("c = (vec3(lum(c)) * vec3(1.1, 0.95, 0.72) * 0.9 + 0.06) * (1.0 - 0.5 * smoothstep(0.4, 0.85, distance(uv, vec2(0.5))));"), 100);
        this.thumbResId = thumbResId;
    }
}
