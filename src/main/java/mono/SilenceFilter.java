/*
 * Greys c with lum(c), then scales the channels by 0.92, 0.97 and 1.08, so a grey of 0.5 becomes
 * 0.46, 0.485 and 0.54.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Silence: cold, slightly blue black and white. */
public class SilenceFilter extends GpuFilter {

    public SilenceFilter(Context context, int thumbResId) {
        super(look("c = vec3(lum(c)) * vec3(0.92, 0.97, 1.08);"), 100);
        this.thumbResId = thumbResId;
    }
}
