package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Toaster look, a colour lookup over its own table. */
public class ToasterFilter extends LookupFilter {

    public ToasterFilter(Context context, int thumbResId) {
        super(R.raw.lut_toaster, context, thumbResId);
    }
}
