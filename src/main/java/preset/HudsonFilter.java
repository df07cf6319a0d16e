package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Hudson look, a colour lookup over its own table. */
public class HudsonFilter extends LookupFilter {

    public HudsonFilter(Context context, int thumbResId) {
        super(R.raw.lut_hudson, context, thumbResId);
    }
}
