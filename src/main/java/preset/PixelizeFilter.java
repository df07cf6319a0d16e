package preset;

import android.content.Context;

import effect.PixelateFilter;

/** Pixelize: the art set's pixelate look. */
public class PixelizeFilter extends PixelateFilter {

    public PixelizeFilter(Context context, int thumbResId) {
        super(context, thumbResId);
    }
}
