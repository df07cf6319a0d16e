package preset;

import android.content.Context;

import filter.GpuFilter;

/** Healthy: warm, rosy and a little more vivid. */
public class HealthyFilter extends GpuFilter {

    public HealthyFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), c * vec3(1.08, 1.0, 0.95) + vec3(0.02, 0.0, 0.0), 1.15);"), 100);
        this.thumbResId = thumbResId;
    }
}
