/*
 * Writes lum(c) into all three channels of c, so each pixel becomes a grey of that value.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Gray: the brightness of each pixel as grey. */
public class GrayFilter extends GpuFilter {

    public GrayFilter(Context context, int thumbResId) {
        super(look("c = vec3(lum(c));"), 100);
        this.thumbResId = thumbResId;
    }
}
