package preset;

import android.content.Context;

import filter.GpuFilter;

/** Wave: the picture rippled by sideways waves. */
public class WaveFilter extends GpuFilter {

    public WaveFilter(Context context, int thumbResId) {
        super(look("c = tex(uv + vec2(sin(uv.y * 40.0) * 0.01, 0.0));"), 100);
        this.thumbResId = thumbResId;
    }
}
