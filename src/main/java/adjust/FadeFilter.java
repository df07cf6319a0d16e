/*
 * Mixes towards c * 0.7 + 0.2 by intensity, so at full intensity black becomes 0.2 and white
 * becomes 0.9.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Fade: lifts the blacks and flattens the tones, like a washed-out print. */
public class FadeFilter extends AdjustFilter {

    public FadeFilter() {
        super(adjust("c = mix(c, c * 0.7 + 0.2, intensity);"), 0);
    }
}
