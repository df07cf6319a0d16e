package preset;

import android.content.Context;

import filter.GpuFilter;

/** Invert: the negative of the picture. */
public class InvertFilter extends GpuFilter {

    public InvertFilter(Context context, int thumbResId) {
        super(look("c = 1.0 - c;"), 100);
        this.thumbResId = thumbResId;
    }
}
