/*
 * Maps the value lum returns through smoothstep(0.2, 0.8): 0.2 or below gives black, 0.8 or above
 * gives white.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Black: hard black and white. */
public class BlackFilter extends GpuFilter {

    public BlackFilter(Context context, int thumbResId) {
        super(look("c = vec3(smoothstep(0.2, 0.8, lum(c)));"), 100);
        this.thumbResId = thumbResId;
    }
}
