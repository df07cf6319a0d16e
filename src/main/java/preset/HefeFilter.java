package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Hefe look, a colour lookup over its own table. */
public class HefeFilter extends LookupFilter {

    public HefeFilter(Context context, int thumbResId) {
        super(R.raw.lut_hefe, context, thumbResId);
    }
}
