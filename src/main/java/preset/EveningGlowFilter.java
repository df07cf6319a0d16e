package preset;

import android.content.Context;

import filter.GpuFilter;

/** Evening glow: a warm orange light screened over the picture. */
public class EveningGlowFilter extends GpuFilter {

    public EveningGlowFilter(Context context, int thumbResId) {
        super(look("c = 1.0 - (1.0 - c) * vec3(0.75, 0.88, 1.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
