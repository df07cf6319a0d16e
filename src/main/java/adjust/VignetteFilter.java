/*
 * Darkens by intensity times smoothstep from a centre distance of 0.3 to 0.8, so pixels within 0.3
 * of the centre stay untouched and the corners, about 0.71 away, darken most.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Vignette: darkens the edges, more with a higher value. */
public class VignetteFilter extends AdjustFilter {

    public VignetteFilter() {
        super(adjust("c *= 1.0 - intensity * smoothstep(0.3, 0.8, distance(uv, vec2(0.5)));"), 0);
    }
}
