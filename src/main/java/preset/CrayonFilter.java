package preset;

import android.content.Context;

import filter.GpuFilter;

/** Crayon: flat colour bands outlined in dark, on grainy paper. */
public class CrayonFilter extends GpuFilter {

    public CrayonFilter(Context context, int thumbResId) {
        super(look("c = floor(c * 5.0) / 5.0 + 0.1 - lum(edge(uv)) * 2.0;\n c *= 0.9 + 0.1 * rand(floor(uv / texelSize / 2.0));"), 100);
        this.thumbResId = thumbResId;
    }
}
