package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Adore look, a colour lookup over its own table. */
public class AdoreFilter extends LookupFilter {

    public AdoreFilter(Context context, int thumbResId) {
        super(R.raw.lut_adore, context, thumbResId);
    }
}
