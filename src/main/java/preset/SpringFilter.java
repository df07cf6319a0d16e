package preset;

import android.content.Context;

import filter.GpuFilter;

/** Spring: fresh and bright with a green touch. */
public class SpringFilter extends GpuFilter {

    public SpringFilter(Context context, int thumbResId) {
        super(look("c = c * vec3(1.0, 1.08, 0.95) + vec3(0.03, 0.04, 0.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
