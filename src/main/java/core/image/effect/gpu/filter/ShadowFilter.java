/*
 * Full weight at luminance 0, none from 0.6 up. Intensity 0.5 adds nothing, higher values lighten
 * and lower values darken.
 */
package core.image.effect.gpu.filter;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Shadows: lightens or darkens only the dark tones. */
public class ShadowFilter extends AdjustFilter {

    public ShadowFilter() {
        super(adjust("c += (intensity - 0.5) * (1.0 - smoothstep(0.0, 0.6, lum(c)));"), 50);
    }
}
