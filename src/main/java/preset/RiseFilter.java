package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Rise look, a colour lookup over its own table. */
public class RiseFilter extends LookupFilter {

    public RiseFilter(Context context, int thumbResId) {
        super(R.raw.lut_rise, context, thumbResId);
    }
}
