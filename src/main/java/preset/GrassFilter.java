package preset;

import android.content.Context;

import filter.GpuFilter;

/** Grass: a fresh yellow-green tint. */
public class GrassFilter extends GpuFilter {

    public GrassFilter(Context context, int thumbResId) {
        super(look("c *= vec3(0.95, 1.1, 0.85);"), 100);
        this.thumbResId = thumbResId;
    }
}
