/*
 * Adds (intensity - 0.5) * 0.6 to each channel: nothing at 0.5, and up to 0.3 either way at the
 * ends.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Brightness: lighter above the middle of the seek bar, darker below. */
public class BrightnessFilter extends AdjustFilter {

    public BrightnessFilter() {
        super(adjust("c += (intensity - 0.5) * 0.6;"), 50);
    }
}
