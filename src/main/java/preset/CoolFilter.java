package preset;

import android.content.Context;

import filter.GpuFilter;

/** Cool: a little more blue, a little less red. */
public class CoolFilter extends GpuFilter {

    public CoolFilter(Context context, int thumbResId) {
        super(look("c *= vec3(0.9, 1.0, 1.12);"), 100);
        this.thumbResId = thumbResId;
    }
}
