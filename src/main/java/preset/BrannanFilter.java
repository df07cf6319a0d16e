package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Brannan look, a colour lookup over its own table. */
public class BrannanFilter extends LookupFilter {

    public BrannanFilter(Context context, int thumbResId) {
        super(R.raw.lut_brannan, context, thumbResId);
    }
}
