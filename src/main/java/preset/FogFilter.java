package preset;

import android.content.Context;

import filter.GpuFilter;

/** Fog: a light grey haze. */
public class FogFilter extends GpuFilter {

    public FogFilter(Context context, int thumbResId) {
        super(look("c = mix(c, vec3(0.85), 0.35);"), 100);
        this.thumbResId = thumbResId;
    }
}
