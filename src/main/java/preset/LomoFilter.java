package preset;

import android.content.Context;

import filter.GpuFilter;

/** Lomo: vivid, contrasty colours with dark corners. */
public class LomoFilter extends GpuFilter {

    public LomoFilter(Context context, int thumbResId) {
        super(look("c = (mix(vec3(lum(c)), c, 1.3) - 0.5) * 1.2 + 0.5;\n c *= 1.0 - 0.7 * smoothstep(0.3, 0.8, distance(uv, vec2(0.5)));"), 100);
        this.thumbResId = thumbResId;
    }
}
