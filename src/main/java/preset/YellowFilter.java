package preset;

import android.content.Context;

import filter.GpuFilter;

/** Yellow: a yellow tint. */
public class YellowFilter extends GpuFilter {

    public YellowFilter(Context context, int thumbResId) {
        super(look("c *= vec3(1.08, 1.05, 0.8);"), 100);
        this.thumbResId = thumbResId;
    }
}
