package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Freud look, a colour lookup over its own table. */
public class FreudFilter extends LookupFilter {

    public FreudFilter(Context context, int thumbResId) {
        super(R.raw.lut_freud, context, thumbResId);
    }
}
