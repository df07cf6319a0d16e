package capture;

import android.content.Context;

import adjust.LookupFilter;

/**
 * A food look of the camera: a colour lookup from its own table. The camera's filter list holds
 * these as shared instances and rebuilds them by thumbnail.
 */
public class FoodLookupFilter extends LookupFilter {

    public FoodLookupFilter(int lutRawRes, Context context, int thumbResId) {
        super(lutRawRes, context, thumbResId);
    }
}
