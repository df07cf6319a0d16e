package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Pixar look, a colour lookup over its own table. */
public class PixarFilter extends LookupFilter {

    public PixarFilter(Context context, int thumbResId) {
        super(R.raw.lut_pixar, context, thumbResId);
    }
}
