package preset;

import android.content.Context;

import filter.GpuFilter;

/** White cat: bright and airy, colours held back. */
public class WhiteCatFilter extends GpuFilter {

    public WhiteCatFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), 1.0 - (1.0 - c) * (1.0 - c * 0.35), 0.85);"), 100);
        this.thumbResId = thumbResId;
    }
}
