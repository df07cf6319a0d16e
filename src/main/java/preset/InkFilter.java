package preset;

import android.content.Context;

import filter.GpuFilter;

/** Ink: ink wash, a few grey bands with dark edges. */
public class InkFilter extends GpuFilter {

    public InkFilter(Context context, int thumbResId) {
        super(look("c = vec3(floor(lum(c) * 4.0) / 3.0 - lum(edge(uv)) * 2.5);"), 100);
        this.thumbResId = thumbResId;
    }
}
