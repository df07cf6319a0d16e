/*
 * Greys c with lum(c), then scales red by 1.07, green by 0.98 and blue by 0.72, so 0.5 gives
 * 0.535, 0.49 and 0.36.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Yellowing: black and white gone yellow with age. */
public class YellowingFilter extends GpuFilter {

    public YellowingFilter(Context context, int thumbResId) {
        super(look("c = vec3(lum(c)) * vec3(1.07, 0.98, 0.72);"), 100);
        this.thumbResId = thumbResId;
    }
}
