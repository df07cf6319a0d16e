/*
 * Intensity 0.5 gives a factor of 1, which is no change. Intensity 1 doubles the colour and 0
 * halves it.
 */
package core.image.effect.gpu.filter;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Exposure: scales the light in stops, up to one stop either way. */
public class ExposureFilter extends AdjustFilter {

    public ExposureFilter() {
        super(adjust("c *= pow(2.0, (intensity - 0.5) * 2.0);"), 50);
    }
}
