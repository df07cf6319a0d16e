package preset;

import android.content.Context;

import filter.GpuFilter;

/** Instant: the faded, warm colours of an instant print. */
public class InstantFilter extends GpuFilter {

    public InstantFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), c * 0.85 + vec3(0.1, 0.08, 0.04), 0.85);"), 100);
        this.thumbResId = thumbResId;
    }
}
