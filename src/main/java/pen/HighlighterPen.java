/*
 * Adjusts the base paint to flat ends, double width and half the alpha.
 */
package pen;

import android.content.Context;
import android.graphics.Paint;

import com.prisario.photoeditor.view.draw.DrawConfigure;

import photo.selfie.beauty.candy.camera.R;

/**
 * A highlighter: a wide, flat-ended line at most half opaque, so what is under it shows through.
 */
public class HighlighterPen extends DrawPen {

    public HighlighterPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.pen_highlighter;
    }

    @Override
    protected void setupPaint(Paint paint, DrawConfigure configure) {
        super.setupPaint(paint, configure);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(configure.getPaintWidth() * 2);
        // Halves the alpha that setupPaint already scaled: colour alpha 255 at opacity 100 gives
        // 127.
        paint.setAlpha(paint.getAlpha() / 2);
    }
}
