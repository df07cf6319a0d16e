/*
 * Hands the bundled raw lut_amaro table, the context and the thumbnail id to LookupFilter.
 */
package preset;

import android.content.Context;

import adjust.LookupFilter;
import photo.selfie.beauty.candy.camera.R;

/** The Amaro look, a colour lookup over its own table. */
public class AmaroFilter extends LookupFilter {

    public AmaroFilter(Context context, int thumbResId) {
        super(R.raw.lut_amaro, context, thumbResId);
    }
}
