package preset;

import android.content.Context;

import filter.GpuFilter;

/** Sunrise: golden light, warmer towards the bottom. */
public class SunriseFilter extends GpuFilter {

    public SunriseFilter(Context context, int thumbResId) {
        super(look("c = c * vec3(1.12, 1.02, 0.85) + vec3(0.05, 0.03, 0.0) * (1.0 - uv.y);"), 100);
        this.thumbResId = thumbResId;
    }
}
