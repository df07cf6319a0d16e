/*
 * Passes the given shader to EffectFilter with 0 as the second argument, for every progress-based
 * effect.
 */
package core.image.effect.gpu.filter;

import photo.editor.lib.filter.EffectFilter;

/**
 * An effect of the adjust screen whose strength is a progress from 0 (off, the default) to 100.
 */
public class ProgressFilter extends EffectFilter {

    public ProgressFilter(String fragmentShader) {
        super(fragmentShader, 0);
    }
}
