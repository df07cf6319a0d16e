/*
 * Adds nothing to EffectFilter: the constructor passes the shader and the default seek value
 * through unchanged, so all behaviour comes from the parent.
 */
package lib.core.editor.gpu.filter;

import photo.editor.lib.filter.EffectFilter;

/**
 * A single adjustment (brightness, contrast, ...) driven by a seek bar from 0 to 100. One whose
 * default is 50 goes both ways from the middle; the others start at their default and go up.
 */
public class AdjustFilter extends EffectFilter {

    public AdjustFilter(String fragmentShader, int defaultValue) {
        super(fragmentShader, defaultValue);
    }
}
