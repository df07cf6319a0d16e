/*
 * Records touch strokes over a picture and redraws them on each onDraw. Touch down creates a
 * Stroke that carries a Paint built from the pen settings of that moment, so later setter calls
 * never change existing strokes. Touch up or cancel pushes the stroke onto undoStack and clears
 * redoStack. undo and redo move the last stroke between the two lists. saveState moves the
 * session's strokes into savedStrokes, beyond undo, and clearPath discards them. Every list change
 * redraws the view and reports both list sizes to the listener.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Doodle layer laid over an editor picture. While drawing is enabled each touch stroke is drawn
 * with the current pen (free pen, dashed, blurred, line, rectangle, oval, arrow, or eraser);
 * the strokes of the session can be undone and redone, saveState keeps them and clearPath drops
 * those not yet kept.
 */
public class DrawView extends View {

    public enum PenStyle {
        PEN, DASH, BLUR, LINE, RECT, OVAL, ARROW, ERASER
    }

    public interface PathStackListener {
        void onPathStackChanged(int undoSize, int redoSize);
    }

    /**
     * One finished or in-progress stroke. The path is used by PEN, DASH, BLUR and ERASER, while
     * the start and end points are used by the shape styles.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;
        final PenStyle style;
        float startX, startY, endX, endY;

        Stroke(Paint paint, PenStyle style) {
            this.paint = paint;
            this.style = style;
        }

        void draw(Canvas canvas) {
            switch (style) {
                case LINE:
                    canvas.drawLine(startX, startY, endX, endY, paint);
                    break;
                case RECT:
                    // min and max order the corners, so a drag in any direction gives the same
                    // rectangle.
                    canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), paint);
                    break;
                case OVAL:
                    canvas.drawOval(new RectF(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY)), paint);
                    break;
                case ARROW:
                    canvas.drawLine(startX, startY, endX, endY, paint);
                    // angle is the direction of the line from start to end. The two head lines
                    // leave the tip at ±150° from it, pointing back along the line. For a
                    // rightward arrow of stroke width 10, head is 30, and the lines end near (endX
                    // − 26, endY ± 15).
                    double angle = Math.atan2(endY - startY, endX - startX);
                    float head = paint.getStrokeWidth() * 3;
                    for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                        canvas.drawLine(endX, endY, (float) (endX + head * Math.cos(angle + side)), (float) (endY + head * Math.sin(angle + side)), paint);
                    }
                    break;
                default:
                    canvas.drawPath(path, paint);
                    break;
            }
        }
    }

    /**
     * Strokes kept by saveState. They are always drawn, but undo never reaches them.
     */
    private final List<Stroke> savedStrokes = new ArrayList<>();
    /**
     * Strokes of the current session, oldest first. The last one is the one undo removes.
     */
    private final List<Stroke> undoStack = new ArrayList<>();
    private final List<Stroke> redoStack = new ArrayList<>();
    private Stroke currentStroke;
    private PathStackListener listener;
    private PenStyle penStyle = PenStyle.PEN;
    private int penSize = 10;
    private int penColor = 0xFFFF0000;
    private int penAlpha = 100;
    private boolean drawEnable;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer gives the view its own bitmap, so the CLEAR eraser leaves transparent
        // pixels in this layer, and BlurMaskFilter is rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnPathStackChanged(PathStackListener listener) {
        this.listener = listener;
    }

    public PenStyle getPenStyle() {
        return penStyle;
    }

    public void setPenStyle(PenStyle penStyle) {
        this.penStyle = penStyle;
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    /** Pen opacity in percent (0 to 100). */
    public void setPenAlpha(int penAlpha) {
        this.penAlpha = penAlpha;
    }

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            redoStack.add(undoStack.remove(undoStack.size() - 1));
            onStackChanged();
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.add(redoStack.remove(redoStack.size() - 1));
            onStackChanged();
        }
    }

    /** Keeps the strokes drawn since the last save. */
    public void saveState() {
        // Session strokes join the saved ones in order, and the redo history is discarded.
        savedStrokes.addAll(undoStack);
        undoStack.clear();
        redoStack.clear();
        onStackChanged();
    }

    /** Drops the strokes drawn since the last save. */
    public void clearPath() {
        undoStack.clear();
        redoStack.clear();
        onStackChanged();
    }

    private void onStackChanged() {
        invalidate();
        if (listener != null) {
            listener.onPathStackChanged(undoStack.size(), redoStack.size());
        }
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(penSize);
        paint.setColor(penColor);
        // setAlpha replaces the alpha of penColor. It converts percent to 0–255 with integer
        // division, so 50 gives 12750 / 100 = 127.
        paint.setAlpha(penAlpha * 255 / 100);
        if (penStyle == PenStyle.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (penStyle == PenStyle.DASH) {
            // Dashes and gaps are both twice the pen size, so size 10 gives 20 px on and 20 px
            // off.
            paint.setPathEffect(new DashPathEffect(new float[]{penSize * 2, penSize * 2}, 0));
        } else if (penStyle == PenStyle.BLUR) {
            paint.setMaskFilter(new BlurMaskFilter(penSize, BlurMaskFilter.Blur.NORMAL));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnable) {
            // Returning false while drawing is off lets the touches reach the views underneath.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(createPaint(), penStyle);
                // Start and end begin at the touch point, so a tap draws a zero-length shape.
                currentStroke.startX = currentStroke.endX = x;
                currentStroke.startY = currentStroke.endY = y;
                currentStroke.path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive without a prior down, for example when drawing was enabled
                // mid-gesture, so it is ignored when no stroke exists.
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                    currentStroke.endX = x;
                    currentStroke.endY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    undoStack.add(currentStroke);
                    // A new stroke ends the redo history, as in usual undo/redo behaviour.
                    redoStack.clear();
                    currentStroke = null;
                    onStackChanged();
                }
                break;
        }
        // Redraws on every event so the in-progress stroke follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order is saved strokes, then session strokes, then the stroke in progress. Later
        // strokes therefore paint over, or erase, earlier ones.
        for (Stroke stroke : savedStrokes) {
            stroke.draw(canvas);
        }
        for (Stroke stroke : undoStack) {
            stroke.draw(canvas);
        }
        if (currentStroke != null) {
            currentStroke.draw(canvas);
        }
    }
}
