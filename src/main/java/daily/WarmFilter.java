/*
 * Multiplies each colour channel by its own factor: mid grey 0.5 becomes 0.54, 0.5, 0.44.
 */
package daily;

import android.content.Context;

import filter.GpuFilter;

/** Warm: a little more red, a little less blue. */
public class WarmFilter extends GpuFilter {

    public WarmFilter(Context context, int thumbResId) {
        super(look("c *= vec3(1.08, 1.0, 0.88);"), 100);
        this.thumbResId = thumbResId;
    }
}
