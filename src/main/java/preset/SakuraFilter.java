package preset;

import android.content.Context;

import filter.GpuFilter;

/** Sakura: cherry-blossom pink. */
public class SakuraFilter extends GpuFilter {

    public SakuraFilter(Context context, int thumbResId) {
        super(look("c = c * vec3(1.05, 0.93, 1.0) + vec3(0.06, 0.02, 0.05);"), 100);
        this.thumbResId = thumbResId;
    }
}
