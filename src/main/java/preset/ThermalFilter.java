package preset;

import android.content.Context;

import filter.GpuFilter;

/** Thermal: brightness shown as heat colours, from blue through green and yellow to red. */
public class ThermalFilter extends GpuFilter {

    public ThermalFilter(Context context, int thumbResId) {
        super(look("float l = lum(c);\n c = l < 0.5 ? mix(vec3(0.0, 0.0, 1.0), vec3(0.0, 1.0, 0.0), l * 2.0) : mix(vec3(1.0, 1.0, 0.0), vec3(1.0, 0.0, 0.0), l * 2.0 - 1.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
