/*
 * Keeps the base line setup and adds a DashPathEffect to it.
 */
package pen;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.prisario.photoeditor.view.draw.DrawConfigure;

import photo.selfie.beauty.candy.camera.R;

/**
 * A dashed line: dashes twice the width long with gaps of the width.
 */
public class DashedPen extends DrawPen {

    public DashedPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.pen_dashed;
    }

    @Override
    protected void setupPaint(Paint paint, DrawConfigure configure) {
        super.setupPaint(paint, configure);
        float width = Math.max(1f, configure.getPaintWidth());
        // Width 10 gives dashes 20 long and gaps 20 long; the floor of 1 keeps both intervals
        // positive when the width is 0.
        paint.setPathEffect(new DashPathEffect(new float[]{width * 2, width * 2}, 0));
    }
}
