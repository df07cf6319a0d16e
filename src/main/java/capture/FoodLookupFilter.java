/*
 * Sets its name from the lookup table's resource entry name once LookupFilter is built, so the key
 * follows the raw file's name.
 */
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
        // Its key as FilterManager.findFilterByKey and the favorites know it: lut_fruit gives Lookup_Fruit.
        String entry = context.getResources().getResourceEntryName(lutRawRes).substring(4);
        setName("Lookup_" + Character.toUpperCase(entry.charAt(0)) + entry.substring(1));
    }
}
