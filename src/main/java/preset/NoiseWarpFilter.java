package preset;

import android.content.Context;

import filter.GpuFilter;

/** Noise warp: the picture rippled by uneven waves. */
public class NoiseWarpFilter extends GpuFilter {

    public NoiseWarpFilter(Context context, int thumbResId) {
        super(look("c = tex(uv + vec2(sin(uv.y * 30.0 + rand(floor(uv * 8.0)) * 6.0), cos(uv.x * 30.0)) * 0.006);"), 100);
        this.thumbResId = thumbResId;
    }
}
