package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Sutro look, a colour lookup over its own table. */
public class SutroFilter extends LookupFilter {

    public SutroFilter(Context context, int thumbResId) {
        super(R.raw.lut_sutro, context, thumbResId);
    }
}
