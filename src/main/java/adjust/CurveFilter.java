/*
 * Mixes each channel towards its smoothstep curve c * c * (3 - 2c) by intensity, so 0 leaves the
 * picture unchanged and at full intensity a 0.25 channel drops to about 0.156.
 */
package adjust;

import android.content.Context;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Curve: an S-shaped tone curve, darker shadows and brighter highlights, stronger with the value. */
public class CurveFilter extends AdjustFilter {

    public CurveFilter(Context context) {
        super(adjust("c = mix(c, c * c * (3.0 - 2.0 * c), intensity);"), 0);
    }
}
