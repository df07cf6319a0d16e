package preset;

import android.content.Context;

import filter.GpuFilter;

/** Highlight: brighter highlights. */
public class HeightLightFilter extends GpuFilter {

    public HeightLightFilter(Context context, int thumbResId) {
        super(look("c += 0.25 * smoothstep(0.5, 1.0, lum(c));"), 100);
        this.thumbResId = thumbResId;
    }
}
