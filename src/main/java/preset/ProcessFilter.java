package preset;

import android.content.Context;

import filter.GpuFilter;

/** Cross process: the colour shifts of slide film developed as negative. */
public class ProcessFilter extends GpuFilter {

    public ProcessFilter(Context context, int thumbResId) {
        super(look("c = vec3(smoothstep(0.05, 0.95, c.r), c.g * c.g * (3.0 - 2.0 * c.g), c.b * 0.8 + 0.12);"), 100);
        this.thumbResId = thumbResId;
    }
}
