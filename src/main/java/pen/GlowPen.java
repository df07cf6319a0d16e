/*
 * Draws the stroke twice with one paint: first wide and blurred in the chosen colour, then narrow
 * and white on top.
 */
package pen;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import com.prisario.photoeditor.view.draw.DrawConfigure;

import photo.selfie.beauty.candy.camera.R;

/**
 * A neon line: a blurred halo in the chosen colour around a thin white core.
 */
public class GlowPen extends DrawPen {

    public GlowPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.pen_glow;
    }

    @Override
    public void draw(Canvas canvas, Path stroke, DrawConfigure configure) {
        setupPaint(paint, configure);
        // Width 12 gives a blur radius of 12, a halo 18 wide and a core 4 wide; the floor of 1
        // keeps the radius above 0.
        float width = Math.max(1f, configure.getPaintWidth());
        paint.setMaskFilter(new BlurMaskFilter(width, BlurMaskFilter.Blur.NORMAL));
        paint.setStrokeWidth(width * 1.5f);
        canvas.drawPath(stroke, paint);
        // The mask filter is removed so the core is sharp. setColor also replaces the alpha, so
        // the white core is fully opaque whatever the opacity setting.
        paint.setMaskFilter(null);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(width / 3);
        canvas.drawPath(stroke, paint);
    }
}
