/*
 * Adds (intensity - 0.5) weighted by smoothstep(0.4, 1.0, lum(c)), so pixels whose lum is below
 * 0.4 stay unchanged and the brightest pixels change most.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Highlights: lightens or darkens only the bright tones. */
public class HighlightFilter extends AdjustFilter {

    public HighlightFilter() {
        super(adjust("c += (intensity - 0.5) * smoothstep(0.4, 1.0, lum(c));"), 50);
    }
}
