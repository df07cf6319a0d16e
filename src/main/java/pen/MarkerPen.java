/*
 * Changes only the ends, the joins and the width of the base line paint.
 */
package pen;

import android.content.Context;
import android.graphics.Paint;

import com.prisario.photoeditor.view.draw.DrawConfigure;

import photo.selfie.beauty.candy.camera.R;

/**
 * A marker: a square-ended line one and a half times the chosen width.
 */
public class MarkerPen extends DrawPen {

    public MarkerPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.pen_marker;
    }

    @Override
    protected void setupPaint(Paint paint, DrawConfigure configure) {
        super.setupPaint(paint, configure);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeWidth(configure.getPaintWidth() * 1.5f);
    }
}
