package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Brooklyn look, a colour lookup over its own table. */
public class BrooklynFilter extends LookupFilter {

    public BrooklynFilter(Context context, int thumbResId) {
        super(R.raw.lut_brooklyn, context, thumbResId);
    }
}
