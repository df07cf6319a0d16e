package core.image.effect.gpu.filter;

import filter.GpuFilter;

/**
 * An effect of the adjust screen whose strength is a progress from 0 (off, the default) to 100.
 */
public class ProgressFilter extends GpuFilter {

    public ProgressFilter(String fragmentShader) {
        super(fragmentShader, 0);
    }
}
