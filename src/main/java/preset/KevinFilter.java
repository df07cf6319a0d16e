package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Kevin look, a colour lookup over its own table. */
public class KevinFilter extends LookupFilter {

    public KevinFilter(Context context, int thumbResId) {
        super(R.raw.lut_kevin, context, thumbResId);
    }
}
