package preset;

import android.content.Context;

import filter.GpuFilter;

/** Romance: a soft pink tint. */
public class RomanceFilter extends GpuFilter {

    public RomanceFilter(Context context, int thumbResId) {
        super(look("c = c * vec3(1.08, 0.95, 1.02) + vec3(0.05, 0.0, 0.03);"), 100);
        this.thumbResId = thumbResId;
    }
}
