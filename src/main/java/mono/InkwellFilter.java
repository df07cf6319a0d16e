/*
 * Applies the curve l * l * (3 - 2l) to lum(c), so 0.25 becomes about 0.16 and 0.75 about 0.84.
 */
package mono;

import android.content.Context;

import filter.GpuFilter;

/** Inkwell: black and white with deep shadows and bright highlights. */
public class InkwellFilter extends GpuFilter {

    public InkwellFilter(Context context, int thumbResId) {
        super(look("float l = lum(c);\n c = vec3(l * l * (3.0 - 2.0 * l));"), 100);
        this.thumbResId = thumbResId;
    }
}
