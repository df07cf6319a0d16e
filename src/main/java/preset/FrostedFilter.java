package preset;

import android.content.Context;

import filter.GpuFilter;

/** Frosted: seen through frosted glass. */
public class FrostedFilter extends GpuFilter {

    public FrostedFilter(Context context, int thumbResId) {
        super(look("c = tex(uv + (vec2(rand(uv), rand(uv.yx)) - 0.5) * texelSize * 12.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
