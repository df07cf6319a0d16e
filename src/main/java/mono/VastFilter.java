/*
 * Greys c, then darkens it by up to 60% as the distance from uv to (0.5, 0.5) rises from 0.3 to
 * 0.85; below 0.3 nothing is darkened.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Vast: black and white with dark edges. */
public class VastFilter extends GpuFilter {

    public VastFilter(Context context, int thumbResId) {
        super(look("c = vec3(lum(c)) * (1.0 - 0.6 * smoothstep(0.3, 0.85, distance(uv, vec2(0.5))));"), 100);
        this.thumbResId = thumbResId;
    }
}
