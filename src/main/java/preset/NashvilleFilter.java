package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Nashville look, a colour lookup over its own table. */
public class NashvilleFilter extends LookupFilter {

    public NashvilleFilter(Context context, int thumbResId) {
        super(R.raw.lut_nashville, context, thumbResId);
    }
}
