package preset;

import android.content.Context;

import filter.GpuFilter;

/** Bleach: bleach bypass, the grey image laid over the colour one for hard, muted colours. */
public class BleachFilter extends GpuFilter {

    public BleachFilter(Context context, int thumbResId) {
        super(look("float l = lum(c);\n c = mix(c, l < 0.5 ? 2.0 * c * l : 1.0 - 2.0 * (1.0 - c) * (1.0 - l), 0.7);"), 100);
        this.thumbResId = thumbResId;
    }
}
