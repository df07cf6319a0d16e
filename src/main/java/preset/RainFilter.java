package preset;

import android.content.Context;

import filter.GpuFilter;

/** Rain: cool and grey with fine streaks of rain. */
public class RainFilter extends GpuFilter {

    public RainFilter(Context context, int thumbResId) {
        super(look("c = mix(vec3(lum(c)), c, 0.7) * vec3(0.9, 0.95, 1.05) * 0.92;\n c += step(0.985, rand(vec2(floor(uv.x / texelSize.x / 2.0), floor(uv.y * 12.0)))) * 0.15;"), 100);
        this.thumbResId = thumbResId;
    }
}
