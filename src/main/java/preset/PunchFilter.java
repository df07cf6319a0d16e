package preset;

import android.content.Context;

import filter.GpuFilter;

/** Punch: more contrast and more vivid colours. */
public class PunchFilter extends GpuFilter {

    public PunchFilter(Context context, int thumbResId) {
        super(look("c = (mix(vec3(lum(c)), c, 1.35) - 0.5) * 1.2 + 0.5;"), 100);
        this.thumbResId = thumbResId;
    }
}
