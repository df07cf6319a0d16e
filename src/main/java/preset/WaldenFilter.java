package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Walden look, a colour lookup over its own table. */
public class WaldenFilter extends LookupFilter {

    public WaldenFilter(Context context, int thumbResId) {
        super(R.raw.lut_walden, context, thumbResId);
    }
}
