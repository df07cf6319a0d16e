/*
 * Adds per-pixel noise, (rand(uv) - 0.5) * intensity * 0.3, to each channel, which adds nothing at
 * intensity 0. The Context constructor only delegates to the plain one.
 */
package adjust;

import android.content.Context;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Grain: random film grain over the picture, coarser with a higher value. */
public class GrainFilter extends AdjustFilter {

    public GrainFilter() {
        super(adjust("c += (rand(uv) - 0.5) * intensity * 0.3;"), 0);
    }

    public GrainFilter(Context context) {
        this();
    }
}
