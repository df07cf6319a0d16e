package preset;

import android.content.Context;

import filter.GpuFilter;

/** Contract: strong contrast. */
public class ContractFilter extends GpuFilter {

    public ContractFilter(Context context, int thumbResId) {
        super(look("c = (c - 0.5) * 1.4 + 0.5;"), 100);
        this.thumbResId = thumbResId;
    }
}
