/*
 * Scales lum(c) by 0.85 and adds 0.08, so black lifts to 0.08, then adds (rand(uv) - 0.5) * 0.08
 * per pixel.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Decade: soft black and white with film grain. */
public class DecadeFilter extends GpuFilter {

    public DecadeFilter(Context context, int thumbResId) {
        super(look("c = vec3(lum(c) * 0.85 + 0.08 + (rand(uv) - 0.5) * 0.08);"), 100);
        this.thumbResId = thumbResId;
    }
}
