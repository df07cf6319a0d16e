package preset;

import android.content.Context;

import filter.GpuFilter;

/** Evergreen: deep, rich greens. */
public class EvergreenFilter extends GpuFilter {

    public EvergreenFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), c, 1.1) * vec3(0.85, 1.08, 0.9);"), 100);
        this.thumbResId = thumbResId;
    }
}
