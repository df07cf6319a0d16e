package preset;

import android.content.Context;

import filter.GpuFilter;

/** Sunset: orange light with a purple sky. */
public class SunsetFilter extends GpuFilter {

    public SunsetFilter(Context context, int thumbResId) {
        super(look("c = c * vec3(1.15, 0.95, 0.85) + vec3(0.04, 0.0, 0.05) * uv.y;"), 100);
        this.thumbResId = thumbResId;
    }
}
