/*
 * Hands GPUImageFilterGroup a copy of the list to draw, while getFilters returns the list as it
 * was given.
 */
package core.lib.editor.gpu.filter.base;

import java.util.ArrayList;
import java.util.List;

import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A chain of filters applied one after the other, itself a filter: the adjustment lists of the
 * editors and the camera's filter chain. The drawing is GPUImage's filter group.
 */
public class AdjustFilterGroup extends GpuFilter {

    private final List<GpuFilter> filters;

    public AdjustFilterGroup(List<GpuFilter> filters) {
        // The copy holds the same filter objects, so a change to a member's value reaches the
        // drawing, but entries added to or removed from the list later do not.
        super(new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(filters)), 100);
        this.filters = filters;
    }

    public List<GpuFilter> getFilters() {
        return filters;
    }
}
