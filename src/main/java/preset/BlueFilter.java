package preset;

import android.content.Context;

import filter.GpuFilter;

/** Blue: blue tint with crushed blacks. */
public class BlueFilter extends GpuFilter {

    public BlueFilter(Context context, int thumbResId) {
        super(look("c = max(vec3(c.r * 0.85, c.g * 0.95, c.b * 1.15 + 0.05) - 0.05, 0.0) / 0.95;"), 100);
        this.thumbResId = thumbResId;
    }
}
