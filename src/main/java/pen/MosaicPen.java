/*
 * Paints the base stroke through a repeating 2 x 2 tile of shaded squares, built again on each
 * setupPaint.
 */
package pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.prisario.photoeditor.view.draw.DrawConfigure;

import photo.selfie.beauty.candy.camera.R;

/**
 * A mosaic line: squares of the chosen colour in four shades, each square the chosen width.
 */
public class MosaicPen extends DrawPen {

    public MosaicPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.pen_mosaic;
    }

    @Override
    protected void setupPaint(Paint paint, DrawConfigure configure) {
        super.setupPaint(paint, configure);
        // The cell is half the paint width and at least 2 pixels: width 20 gives 10, so the tile
        // is 20 x 20.
        int cell = Math.max(2, (int) (configure.getPaintWidth() / 2));
        Bitmap tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        int color = configure.getColor();
        float[] shades = {1f, 0.8f, 0.65f, 0.9f};
        Paint cellPaint = new Paint();
        for (int i = 0; i < 4; i++) {
            float s = shades[i];
            // Only red, green and blue are scaled, and Color.rgb makes each cell opaque; the
            // line's alpha comes from the paint that setupPaint prepared.
            cellPaint.setColor(Color.rgb((int) (Color.red(color) * s), (int) (Color.green(color) * s), (int) (Color.blue(color) * s)));
            // i picks column i % 2 and row i / 2: 0 top left, 1 top right, 2 bottom left, 3 bottom
            // right.
            canvas.drawRect((i % 2) * cell, (i / 2) * cell, (i % 2 + 1) * cell, (i / 2 + 1) * cell, cellPaint);
        }
        // The shader is anchored to the canvas origin, not the stroke, so the grid stays fixed
        // while the finger moves.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }
}
