package preset;

import android.content.Context;

import filter.GpuFilter;

/** Black cat: dark and moody, colours held back. */
public class BlackCatFilter extends GpuFilter {

    public BlackCatFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), pow(c, vec3(1.3)) * 0.9, 0.8);"), 100);
        this.thumbResId = thumbResId;
    }
}
