package preset;

import android.content.Context;

import filter.GpuFilter;

/** Nostalgia: faded sepia. */
public class NostalgiaFilter extends GpuFilter {

    public NostalgiaFilter(Context context, int thumbResId) {
        super(look("c = mix(c, vec3(lum(c)) * vec3(1.1, 0.95, 0.75), 0.6) * 0.9 + 0.06;"), 100);
        this.thumbResId = thumbResId;
    }
}
