package preset;

import android.content.Context;

import java.util.Locale;

import filter.GpuFilter;

/**
 * Antique: a toned monochrome-like look; the tone goes from cold blue (0) to warm sepia (1).
 */
public class AntiqueFilter extends GpuFilter {

    public AntiqueFilter(Context context, float warmth, int thumbResId) {
        super(look(String.format(Locale.US, "vec3 tone = mix(vec3(0.75, 0.9, 1.1), vec3(1.12, 0.96, 0.72), %f);\n"
                + " c = mix(c, vec3(lum(c)) * tone, 0.8);", warmth)), 100);
        this.thumbResId = thumbResId;
    }
}
