package preset;

import android.content.Context;

import filter.GpuFilter;

/** Tender: soft, warm and low in contrast. */
public class TenderFilter extends GpuFilter {

    public TenderFilter(Context context, int thumbResId) {
        super(look("c = c * 0.88 + vec3(0.12, 0.1, 0.08);"), 100);
        this.thumbResId = thumbResId;
    }
}
