package preset;

import android.content.Context;

import filter.GpuFilter;

/** Coral: an orange-pink tint. */
public class CoralFilter extends GpuFilter {

    public CoralFilter(Context context, int thumbResId) {
        super(look("c = c * vec3(1.1, 0.95, 0.9) + vec3(0.06, 0.02, 0.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
