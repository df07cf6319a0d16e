/*
 * With t = intensity - 0.5, adds 0.3t to red and 0.06t to green and takes 0.3t from blue, so
 * intensity 1 gives red +0.15 and blue -0.15.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Colour temperature: warmer (more red, less blue) above the middle, cooler below. */
public class ColorTemperatureFilter extends AdjustFilter {

    public ColorTemperatureFilter() {
        super(adjust("float t = intensity - 0.5;\n c += vec3(t, t * 0.2, -t) * 0.3;"), 50);
    }
}
