package preset;

import android.content.Context;

import filter.GpuFilter;

/** Distance: a light blue haze, as over far-off land. */
public class DistanceFilter extends GpuFilter {

    public DistanceFilter(Context context, int thumbResId) {
        super(look("c = mix(c, vec3(0.78, 0.84, 0.9), 0.3);"), 100);
        this.thumbResId = thumbResId;
    }
}
