/*
 * Keeps the base line setup and adds a shadow layer beneath the line.
 */
package pen;

import android.content.Context;
import android.graphics.Paint;

import com.prisario.photoeditor.view.draw.DrawConfigure;

import photo.selfie.beauty.candy.camera.R;

/**
 * A line with a dark shadow below and to the right of it.
 */
public class ShadowPen extends DrawPen {

    public ShadowPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.pen_shadow;
    }

    @Override
    protected void setupPaint(Paint paint, DrawConfigure configure) {
        super.setupPaint(paint, configure);
        float width = Math.max(1f, configure.getPaintWidth());
        // Width 12 gives a blur radius of 6 and an offset of 4 right and 4 down in translucent
        // black. The floor of 1 keeps the radius above 0, since a radius of 0 removes the shadow.
        paint.setShadowLayer(width / 2, width / 3, width / 3, 0x99000000);
    }
}
