package preset;

import android.content.Context;

import filter.GpuFilter;

/** Edge detection: bright edges on black. */
public class EdgeDetectionFilter extends GpuFilter {

    public EdgeDetectionFilter(Context context, int thumbResId) {
        super(look("c = vec3(lum(edge(uv)) * 3.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
