/*
 * Shows a photo and keeps its strokes in photo pixels: onSizeChanged fits the photo and keeps a
 * matrix and its inverse, touch points are mapped back through the inverse, and onDraw draws
 * through the matrix. A touch detector drives startStroke, moveStroke and endStroke. Finished
 * strokes move between the undo list and the redo list. When optimizeDrawing is set, finished
 * strokes are also drawn into mLayer once, and that layer must be redrawn from the list whenever a
 * stroke leaves it.
 */
package com.prisario.photoeditor.photoeditor.view.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodleCanvasInfo;
import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodlePen;
import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodlePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a photo fitted to the view and lets the user draw strokes over it with the current pen,
 * shape, fill and size. Strokes can be undone and redone; save() hands the photo with the strokes
 * burnt in to the listener.
 */
public class DoodleView extends View {

    public interface DoodleListener {
        void onSaved(Bitmap bitmap);
    }

    public interface OnStackChangedListener {
        void onStackChanged(int undoCount, int redoCount);
    }

    public interface OnTouchDownListener {
        void OnTouchDown();
    }

    /**
     * A stroke keeps the pen, shape, fill and size it was begun with, so later setter calls do not
     * change it.
     */
    private static class Stroke {
        final DoodlePen pen;
        final ShapeType shape;
        final DoodleBitmapItem color;
        final float size;
        /**
         * The touch-down point in photo pixels; shapes are rebuilt from it on every move, and the
         * pen receives it in applyPaint.
         */
        final float startX, startY;
        final Path path = new Path();

        Stroke(DoodlePen pen, ShapeType shape, DoodleBitmapItem color, float size, float x, float y) {
            this.pen = pen;
            this.shape = shape;
            this.color = color;
            this.size = size;
            startX = x;
            startY = y;
            path.moveTo(x, y);
        }
    }

    private final Bitmap mBitmap;
    private final boolean mOptimizeDrawing;
    private final DoodleListener mListener;
    // Finished strokes, drawn once each when mOptimizeDrawing is set
    private Bitmap mLayer;
    private final List<Stroke> mStrokes = new ArrayList<>();
    private final List<Stroke> mRedoStrokes = new ArrayList<>();
    private Stroke mCurrentStroke;
    /**
     * Maps photo pixels to view pixels; mInverse maps touches back. Both are identity until the
     * first onSizeChanged.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    /**
     * 0 before the first layout; getUnitSize tests for it.
     */
    private float mFitScale;
    private DoodleTouchDetector mTouchDetector;
    private OnStackChangedListener mOnStackChangedListener;
    private OnTouchDownListener mOnTouchDownListener;
    private DoodlePen mPen = PenMode.BRUSH;
    private ShapeType mShape = ShapeType.HAND_WRITE;
    private DoodleBitmapItem mColor = new DoodleBitmapItem(0xFFFF0000);
    private float mSize;

    /**
     * @param optimizeDrawing keep finished strokes in a cached layer instead of drawing every
     *                        stroke again on each frame
     */
    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, DoodleListener listener,
                      DoodleTouchDetector defaultDetector) {
        super(context);
        mBitmap = bitmap;
        mOptimizeDrawing = optimizeDrawing;
        mListener = listener;
        mTouchDetector = defaultDetector;
        if (optimizeDrawing) {
            mLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // This runs before any layout, so the unit comes from the screen width. For example, a
        // 3000-pixel-wide photo on a 1080-pixel screen gives about 2.78, so the default size is
        // about 27.8 photo pixels, roughly 10 on screen.
        mSize = 10 * getUnitSize();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector detector) {
        mTouchDetector = detector;
    }

    public void setOnStackChangedListener(OnStackChangedListener listener) {
        mOnStackChangedListener = listener;
    }

    public void setOnTouchDownListener(OnTouchDownListener listener) {
        mOnTouchDownListener = listener;
    }

    public void setPen(DoodlePen pen) {
        mPen = pen;
    }

    public DoodlePen getPen() {
        return mPen;
    }

    public void setShape(ShapeType shape) {
        mShape = shape;
    }

    public void setColor(DoodleBitmapItem color) {
        mColor = color;
    }

    /**
     * @param size the pen width in bitmap pixels
     */
    public void setSize(float size) {
        mSize = size;
    }

    /**
     * Bitmap pixels per screen pixel, so that a size times this unit looks the same on screen
     * whatever the photo's resolution.
     */
    public float getUnitSize() {
        if (mFitScale > 0) {
            return 1 / mFitScale;
        }
        return (float) mBitmap.getWidth() / getResources().getDisplayMetrics().widthPixels;
    }

    public void undo() {
        if (mStrokes.isEmpty()) {
            return;
        }
        mRedoStrokes.add(mStrokes.remove(mStrokes.size() - 1));
        // Strokes cannot be taken out of the cached layer one by one (eraser strokes cleared
        // pixels in it), so it is wiped and the remaining strokes are drawn again in order.
        if (mOptimizeDrawing) {
            mLayer.eraseColor(0);
            Canvas canvas = new Canvas(mLayer);
            for (Stroke stroke : mStrokes) {
                drawStroke(canvas, stroke);
            }
        }
        onStackChanged();
    }

    public void redo() {
        if (mRedoStrokes.isEmpty()) {
            return;
        }
        // The redo list is not cleared here, unlike in endStroke, so further redos stay possible.
        addStroke(mRedoStrokes.remove(mRedoStrokes.size() - 1));
    }

    /**
     * Draws the photo with all strokes into a new bitmap of the photo's size and hands it to the
     * listener.
     */
    public void save() {
        // Drawn without mMatrix, so the result has the photo's full resolution, and a stroke still
        // in progress is included.
        Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawDoodle(new Canvas(result));
        if (mListener != null) {
            mListener.onSaved(result);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The smaller of the two ratios fits the whole photo. For example, a 1080x1500 view and a
        // 3000x2000 photo give min(0.36, 0.75) = 0.36; the photo shows at 1080x720 and is moved
        // down by (1500 - 720) / 2 = 390 to centre it.
        mFitScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((w - mBitmap.getWidth() * mFitScale) / 2, (h - mBitmap.getHeight() * mFitScale) / 2);
        // Kept together with mMatrix so that toBitmapPoint maps touches with the current layout.
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        drawDoodle(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mOnTouchDownListener != null) {
            mOnTouchDownListener.OnTouchDown();
        }
        // Without a detector this returns false, so the view receives no more events of that
        // gesture.
        return mTouchDetector != null && mTouchDetector.onTouchEvent(event);
    }

    void startStroke(float x, float y) {
        float[] point = toBitmapPoint(x, y);
        // The pen is copied but the fill object is shared, so the stroke keeps the pen as it is
        // now.
        mCurrentStroke = new Stroke(mPen.copy(), mShape, mColor, mSize, point[0], point[1]);
        invalidate();
    }

    void moveStroke(float x, float y) {
        if (mCurrentStroke == null) {
            return;
        }
        float[] point = toBitmapPoint(x, y);
        // Free-hand strokes grow point by point; shapes are rebuilt in full from the start point
        // to the current one on every move.
        if (mCurrentStroke.shape == ShapeType.HAND_WRITE) {
            mCurrentStroke.path.lineTo(point[0], point[1]);
        } else {
            mCurrentStroke.shape.buildPath(mCurrentStroke.path, mCurrentStroke.startX, mCurrentStroke.startY,
                    point[0], point[1], mCurrentStroke.size);
        }
        invalidate();
    }

    void endStroke() {
        if (mCurrentStroke == null) {
            return;
        }
        Stroke stroke = mCurrentStroke;
        mCurrentStroke = null;
        // A new stroke makes the undone strokes unreachable, so they are dropped.
        mRedoStrokes.clear();
        addStroke(stroke);
    }

    private void addStroke(Stroke stroke) {
        mStrokes.add(stroke);
        if (mOptimizeDrawing) {
            // With the cache, each finished stroke is drawn into mLayer once, on top of the
            // earlier ones.
            drawStroke(new Canvas(mLayer), stroke);
        }
        onStackChanged();
    }

    private void onStackChanged() {
        invalidate();
        if (mOnStackChangedListener != null) {
            mOnStackChangedListener.onStackChanged(mStrokes.size(), mRedoStrokes.size());
        }
    }

    private float[] toBitmapPoint(float x, float y) {
        float[] point = {x, y};
        mInverse.mapPoints(point);
        return point;
    }

    /**
     * Photo first, then the strokes in a layer of their own, so that the eraser clears strokes
     * and not the photo.
     */
    private void drawDoodle(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        // The layer's bounds are the photo's size, because the canvas is in photo pixels here.
        int count = canvas.saveLayer(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), null);
        // Either the cached layer or every stroke drawn again; the stroke still being drawn is
        // never in the cache, so it is drawn on its own.
        if (mOptimizeDrawing) {
            canvas.drawBitmap(mLayer, 0, 0, null);
        } else {
            for (Stroke stroke : mStrokes) {
                drawStroke(canvas, stroke);
            }
        }
        if (mCurrentStroke != null) {
            drawStroke(canvas, mCurrentStroke);
        }
        canvas.restoreToCount(count);
    }

    /**
     * A fresh Paint per stroke, so no shader or xfermode carries over. The fill is set first and
     * the pen second, so the eraser can override the fill; the pen's extra drawing comes after the
     * path.
     */
    private static void drawStroke(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.size);
        stroke.color.applyTo(paint);
        stroke.pen.applyPaint(new DoodlePoint(stroke.startX, stroke.startY), paint);
        canvas.drawPath(stroke.path, paint);
        stroke.pen.drawStroke(canvas, new DoodleCanvasInfo(stroke.path, paint));
    }
}
