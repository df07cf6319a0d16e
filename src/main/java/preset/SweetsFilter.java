package preset;

import android.content.Context;

import filter.GpuFilter;

/** Sweets: light candy pastels. */
public class SweetsFilter extends GpuFilter {

    public SweetsFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), c, 1.1) * 0.85 + vec3(0.15, 0.1, 0.13);"), 100);
        this.thumbResId = thumbResId;
    }
}
