package preset;

import android.content.Context;

import java.util.Locale;

import filter.GpuFilter;

/** Cozy: warm and soft; the level (0 to 1) makes the colours more vivid. */
public class CozyFilter extends GpuFilter {

    public CozyFilter(Context context, float level, int thumbResId) {
        super(look(String.format(Locale.US, "c = mix(vec3(lum(c)), c, 0.8 + %f * 0.6) * vec3(1.06, 1.0, 0.9)"
                + " + vec3(0.04, 0.02, 0.0);", level)), 100);
        this.thumbResId = thumbResId;
    }
}
