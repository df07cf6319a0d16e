package preset;

import android.content.Context;

import filter.GpuFilter;

/** Emerald: a green tint. */
public class EmeraldFilter extends GpuFilter {

    public EmeraldFilter(Context context, int thumbResId) {
        super(look("c *= vec3(0.88, 1.12, 0.95);"), 100);
        this.thumbResId = thumbResId;
    }
}
