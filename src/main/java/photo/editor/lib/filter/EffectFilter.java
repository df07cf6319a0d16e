/*
 * Adds only a shared type to GpuFilter, plus isAdjustable, which reports GpuFilter's
 * isValueHidden.
 */
package photo.editor.lib.filter;

import filter.GpuFilter;

/**
 * A filter of the editors' adjust and effect lists, set by one seek bar: the common type of the
 * adjustments and the progress effects.
 */
public class EffectFilter extends GpuFilter {

    protected EffectFilter(String fragmentShader, int defaultValue) {
        super(fragmentShader, defaultValue);
    }

    /** True when its value label is hidden once another entry is picked. */
    public boolean isAdjustable() {
        return isValueHidden();
    }
}
