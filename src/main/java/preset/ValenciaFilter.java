package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Valencia look, a colour lookup over its own table. */
public class ValenciaFilter extends LookupFilter {

    public ValenciaFilter(Context context, int thumbResId) {
        super(R.raw.lut_valencia, context, thumbResId);
    }
}
