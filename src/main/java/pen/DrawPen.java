/*
 * Holds one Paint per pen. draw rebuilds it through setupPaint on every call, so subclasses begin
 * from reset defaults plus the base line settings and then change only what differs.
 */
package pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.prisario.photoeditor.view.draw.DrawConfigure;

/**
 * A drawing tool of the draw menus. {@code DrawBlankView} hands it the whole stroke so far and a
 * canvas restored to the state before the stroke; the pen paints the stroke with the menu's
 * settings. The base pen draws a round solid line; pens override {@link #setupPaint} for their
 * look, or {@link #draw} for strokes that are not a line.
 */
public abstract class DrawPen {

    protected final Context context;
    /**
     * Shared by setupPaint and draw; subclasses that override draw also change it between the
     * passes of one stroke.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public DrawPen(Context context) {
        this.context = context;
    }

    /** The icon shown for this pen in the pen list. */
    public abstract int getIconRes();

    /** Sets up the line paint: colour, alpha and width from the settings, round caps. */
    protected void setupPaint(Paint paint, DrawConfigure configure) {
        // reset clears shaders, path effects, xfermodes, shadows and mask filters left by an
        // earlier setup, and also the flags given at construction, which is why anti-aliasing is
        // turned back on next.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(configure.getColor());
        // The colour's own alpha is scaled by the 0 to 100 setting: colour alpha 200 at 50 gives
        // 100.
        paint.setAlpha(Color.alpha(configure.getColor()) * configure.getAlpha() / 100);
        paint.setStrokeWidth(configure.getPaintWidth());
    }

    public void draw(Canvas canvas, Path stroke, DrawConfigure configure) {
        setupPaint(paint, configure);
        canvas.drawPath(stroke, paint);
    }
}
