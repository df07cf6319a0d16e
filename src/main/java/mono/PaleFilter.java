/*
 * Squeezes lum(c) into the range 0.35 to 0.95, so 0 becomes 0.35 and 1 becomes 0.95, which
 * flattens contrast.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Pale: light, flat black and white. */
public class PaleFilter extends GpuFilter {

    public PaleFilter(Context context, int thumbResId) {
        super(look("c = vec3(lum(c) * 0.6 + 0.35);"), 100);
        this.thumbResId = thumbResId;
    }
}
