/*
 * The blend filter is created once and handed both to GpuFilter and to a field, so setBitmap and
 * recycleBitmap reach the same instance that draws.
 */
package lib.photo.editor.filter;

import android.graphics.Bitmap;

import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;

/** A frame bitmap laid over the photo (normal blend by its alpha); GPUImage's blend draws it. */
public class FrameOverlayFilter extends GpuFilter {

    private final GPUImageNormalBlendFilter blend;

    public FrameOverlayFilter() {
        this(new GPUImageNormalBlendFilter());
    }

    /**
     * The private constructor lets one blend object be passed to super and kept at the same time.
     */
    private FrameOverlayFilter(GPUImageNormalBlendFilter blend) {
        super(blend, 100);
        this.blend = blend;
    }

    public void setBitmap(Bitmap bitmap) {
        blend.setBitmap(bitmap);
    }

    public void recycleBitmap() {
        blend.recycleBitmap();
    }
}
