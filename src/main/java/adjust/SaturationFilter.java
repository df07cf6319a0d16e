/*
 * Mixes from grey lum(c) to the colour by intensity * 2: intensity 0 gives grey, 0.5 the original,
 * and 1 twice the original distance from grey.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Saturation: from grey (0) through the original (middle) to twice as vivid. */
public class SaturationFilter extends AdjustFilter {

    public SaturationFilter() {
        super(adjust("c = mix(vec3(lum(c)), c, intensity * 2.0);"), 50);
    }
}
