package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The N1977 look, a colour lookup over its own table. */
public class N1977Filter extends LookupFilter {

    public N1977Filter(Context context, int thumbResId) {
        super(R.raw.lut_n1977, context, thumbResId);
    }
}
