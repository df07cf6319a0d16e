package preset;

import android.content.Context;

import filter.GpuFilter;

/** Blue orange: blue shadows and orange highlights. */
public class BlueOrangeFilter extends GpuFilter {

    public BlueOrangeFilter(Context context, int thumbResId) {
        super(look("c = mix(c * vec3(0.8, 1.0, 1.15), c * vec3(1.15, 1.0, 0.8), smoothstep(0.2, 0.8, lum(c)));"), 100);
        this.thumbResId = thumbResId;
    }
}
