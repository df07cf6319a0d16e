/*
 * Keeps three bitmaps. drawBitmap is what is shown and drawn into, savedBitmap holds the drawing
 * kept by saveCacheBitmap, and strokeBase is a snapshot taken at finger down. Each stroke is built
 * as a smoothed Path and repainted in full over strokeBase on every move, so the pen always
 * receives the whole path. When the finger lifts, the result is handed to DrawHistory. Touches
 * pass through unless drawing is enabled and a pen, a DrawConfigure and a laid-out size all exist.
 */
package com.prisario.photoeditor.view.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pen.DrawPen;

/**
 * The transparent layer the draw menus paint on, over the editor's picture. While drawing is
 * enabled each finger stroke is painted by the current pen and recorded in {@link DrawHistory}.
 * The kept drawing changes only with {@link #saveCacheBitmap()}; {@link #setCacheFilePath} shows a
 * history state, or the kept drawing again for null.
 */
public class DrawBlankView extends View {

    private DrawConfigure drawConfigure;
    private DrawPen pen;
    private boolean drawEnable;
    /**
     * A copy of the kept drawing; setCacheFilePath(null) restores from it.
     */
    private Bitmap savedBitmap;
    private Bitmap drawBitmap;
    /**
     * The drawing as it was at finger down; non-null only while a stroke is in progress.
     */
    private Bitmap strokeBase;
    private Canvas drawCanvas;
    private final Path stroke = new Path();
    private float lastX;
    private float lastY;

    public DrawBlankView(Context context) {
        super(context);
    }

    public DrawBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawConfigure(DrawConfigure drawConfigure) {
        this.drawConfigure = drawConfigure;
    }

    public DrawPen getPen() {
        return pen;
    }

    public void setPen(DrawPen pen) {
        this.pen = pen;
    }

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = drawBitmap;
        // A fresh bitmap for the new size. The old drawing is scaled into it so a resize keeps
        // what was drawn.
        drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBitmap);
        if (old != null) {
            drawCanvas.drawBitmap(old, null, new Rect(0, 0, w, h), null);
        }
        // A resize also makes the current drawing the kept one.
        savedBitmap = drawBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Shows the drawing stored at the path, or the kept drawing when the path is null. */
    public void setCacheFilePath(String path) {
        if (drawBitmap == null) {
            return;
        }
        // A file that fails to decode leaves the view cleared.
        Bitmap source = path == null ? savedBitmap : BitmapFactory.decodeFile(path);
        // Cleared first so the previous drawing does not show through transparent parts of the
        // source.
        drawBitmap.eraseColor(0);
        if (source != null) {
            drawCanvas.drawBitmap(source, null, new Rect(0, 0, drawBitmap.getWidth(), drawBitmap.getHeight()), null);
        }
        invalidate();
    }

    /** Keeps what is shown now as the drawing. */
    public void saveCacheBitmap() {
        if (drawBitmap != null) {
            // A copy, so later strokes on drawBitmap do not change the kept drawing.
            savedBitmap = drawBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnable || pen == null || drawConfigure == null || drawBitmap == null) {
            // Returning false lets the touch reach views below while drawing is off or not ready.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // getAction is not masked, so extra fingers' down and up events fall to default and only
        // the first finger draws.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // An immutable snapshot that the stroke is repainted over on every move.
                strokeBase = drawBitmap.copy(Bitmap.Config.ARGB_8888, false);
                stroke.reset();
                stroke.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves shorter than the tolerance are skipped; with tolerance 4, a 3 px jitter is
                // ignored. A null strokeBase means the down was never seen.
                if (strokeBase != null && Math.hypot(x - lastX, y - lastY) >= drawConfigure.getTouchTolerance()) {
                    // Curves through the previous point to the midpoint, which smooths the line
                    // between sampled points.
                    stroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    paintStroke();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (strokeBase != null) {
                    // Reaches the final point, which the midpoint curves stop short of.
                    stroke.lineTo(x, y);
                    paintStroke();
                    strokeBase.recycle();
                    strokeBase = null;
                    // Each finished or cancelled stroke becomes one history state.
                    DrawHistory.getInstance().saveState(drawBitmap);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Repaints the whole stroke over the drawing as it was before the stroke began. */
    private void paintStroke() {
        // Erasing before the base is redrawn keeps repeated repaints from piling translucent paint
        // onto the previous frame.
        drawBitmap.eraseColor(0);
        drawCanvas.drawBitmap(strokeBase, 0, 0, null);
        pen.draw(drawCanvas, stroke, drawConfigure);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawBitmap != null) {
            canvas.drawBitmap(drawBitmap, 0, 0, null);
        }
    }
}
