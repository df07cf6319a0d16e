package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The EarlyBird look, a colour lookup over its own table. */
public class EarlyBirdFilter extends LookupFilter {

    public EarlyBirdFilter(Context context, int thumbResId) {
        super(R.raw.lut_earlybird, context, thumbResId);
    }
}
