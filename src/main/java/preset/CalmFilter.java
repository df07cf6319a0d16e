package preset;

import android.content.Context;

import filter.GpuFilter;

/** Calm: quiet, muted colours. */
public class CalmFilter extends GpuFilter {

    public CalmFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), c, 0.6) * 0.9 + 0.07;"), 100);
        this.thumbResId = thumbResId;
    }
}
