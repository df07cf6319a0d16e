/*
 * Scales each channel's distance from 0.5 by 2^((intensity - 0.5) * 2): the factor is 1 at 0.5, 2
 * at 1 and 0.5 at 0.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Contrast: spreads the tones away from (or pulls them towards) mid grey. */
public class ContrastFilter extends AdjustFilter {

    public ContrastFilter() {
        super(adjust("c = (c - 0.5) * pow(2.0, (intensity - 0.5) * 2.0) + 0.5;"), 50);
    }
}
