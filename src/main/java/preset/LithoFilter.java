package preset;

import android.content.Context;

import filter.GpuFilter;

/** Litho: a lithograph print, black ink on white with a rough edge. */
public class LithoFilter extends GpuFilter {

    public LithoFilter(Context context, int thumbResId) {
        super(look("c = vec3(step(0.5, lum(c) + (rand(uv) - 0.5) * 0.2));"), 100);
        this.thumbResId = thumbResId;
    }
}
