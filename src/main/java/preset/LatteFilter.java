package preset;

import android.content.Context;

import filter.GpuFilter;

/** Latte: milky, muted browns. */
public class LatteFilter extends GpuFilter {

    public LatteFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), c, 0.6) * vec3(1.0, 0.95, 0.85) * 0.85 + 0.1;"), 100);
        this.thumbResId = thumbResId;
    }
}
