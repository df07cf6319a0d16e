/*
 * Keeps DrawPen's default paint setup and drawing unchanged, so it paints a round solid line; only
 * its list icon differs.
 */
package pen;

import android.content.Context;

import photo.selfie.beauty.candy.camera.R;

/**
 * The plain pen: a round solid line in the chosen colour, opacity and width.
 */
public class BasicPen extends DrawPen {

    public BasicPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.pen_basic;
    }
}
