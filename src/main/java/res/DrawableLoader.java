/*
 * Returns the drawable for a resource id through AppCompatResources, which can inflate vector
 * drawables from a context on older API levels.
 */
package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads a drawable resource, vector drawables included, on every API level.
 */
public class DrawableLoader {

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
