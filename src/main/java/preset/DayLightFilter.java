package preset;

import android.content.Context;

import filter.GpuFilter;

/** Daylight: brighter, a little warm. */
public class DayLightFilter extends GpuFilter {

    public DayLightFilter(Context context, int thumbResId) {
        super(look("c = c * 1.1 + vec3(0.03, 0.02, 0.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
