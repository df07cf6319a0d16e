package preset;

import android.content.Context;

import filter.GpuFilter;

/** Dry: dusty, muted and warm. */
public class DryFilter extends GpuFilter {

    public DryFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), c, 0.55) * vec3(1.08, 1.0, 0.86);"), 100);
        this.thumbResId = thumbResId;
    }
}
