/*
 * Stretches lum(c) around 0.5 by a factor of 1.15, so 0.3 becomes 0.27 and 0.7 becomes 0.73.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Classical: plain black and white with a little more contrast. */
public class ClassicalFilter extends GpuFilter {

    public ClassicalFilter(Context context, int thumbResId) {
        super(look("c = vec3((lum(c) - 0.5) * 1.15 + 0.5);"), 100);
        this.thumbResId = thumbResId;
    }
}
