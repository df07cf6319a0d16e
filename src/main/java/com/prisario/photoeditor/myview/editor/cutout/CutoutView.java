/*
 * Shows a picture scaled to fit and centred, maps touches back into picture pixels, and edits one
 * of two selections over it. In brush mode, strokes are recorded in picture pixels and replayed
 * into an alpha-only mask. The undo and redo lists and a live preview of the stroke in progress
 * are layered over the picture. In shape mode, a square rectangle in picture pixels is dragged and
 * pinched, and the area outside the shape is dimmed. createBitmap keeps the picture only where the
 * mask or shape has alpha. setBitmap must come before touches or createBitmap, since it creates
 * the mask and resets both lists.
 */
package com.prisario.photoeditor.myview.editor.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a part out of a picture. In the brush model the finger paints the part to keep (or erases
 * it again, see {@link #switchAction()}), with undo and redo; in the shape model a
 * {@link CutoutShape} is moved and pinched over the picture. {@link #createBitmap()} gives the
 * part on a transparent background, cropped to its bounds.
 */
public class CutoutView extends View {

    public interface PathStackChangeListener {
        void onPathStackChange(int undoSize, int redoSize);
    }

    public interface ShapeLocationChangeListener {
        void onShapeLocationChange();
    }

    /**
     * One brush stroke in picture pixels.
     */
    private static class Stroke {
        /**
         * The path, width and blur are all in picture pixels, so replaying a stroke into the mask
         * gives the same result at any view size.
         */
        final Path path;
        final float width;
        final float blur;
        final boolean erase;

        Stroke(Path path, float width, float blur, boolean erase) {
            this.path = path;
            this.width = width;
            this.blur = blur;
            this.erase = erase;
        }
    }

    /**
     * A translucent tint that shows where the mask keeps the picture; its colour does not affect
     * the final cut-out.
     */
    private static final int OVERLAY_COLOR = 0x8800A0FF;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Its colour filter replaces the mask's colour with OVERLAY_COLOR wherever the mask has alpha.
     */
    private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * imageMatrix maps picture pixels to view pixels for drawing, and inverseMatrix maps touches
     * back into picture pixels.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /**
     * strokes is what the mask shows, in drawing order. redoStrokes holds undone strokes, with the
     * most recently undone one last.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    /**
     * In picture pixels. It stays square, because pinching resizes it from its width around the
     * centre.
     */
    private final RectF shapeRect = new RectF();
    private final float maxWidth;
    private final float maxBlur;
    private Bitmap bitmap;
    /**
     * Only alpha is stored. Opaque black strokes set alpha, erase strokes clear it, and blurred
     * edges leave partial alpha, which gives the cut-out a soft edge.
     */
    private Bitmap mask;
    private Canvas maskCanvas;
    private Stroke currentStroke;
    private CutoutShape shapeEnum = CutoutShape.SHAPE_ONE;
    private boolean shapeModel;
    private boolean erase;
    /**
     * Both progress values are percentages of maxWidth and maxBlur.
     */
    private int paintWidthProgress = 50;
    private int paintBlurProgress = 20;
    /**
     * Shared by both modes: the last touch point in picture pixels, and the last finger spacing of
     * a pinch.
     */
    private float lastX;
    private float lastY;
    private float lastDistance;
    private PathStackChangeListener onPathStackChangeListener;
    private ShapeLocationChangeListener onShapeLocationChangeListener;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        maxWidth = 60 * density;
        maxBlur = 20 * density;
        overlayPaint.setColorFilter(new PorterDuffColorFilter(OVERLAY_COLOR, PorterDuff.Mode.SRC_IN));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        dimPaint.setColor(0xAA000000);
    }

    public void setOnPathStackChangeListener(PathStackChangeListener listener) {
        this.onPathStackChangeListener = listener;
    }

    public void setOnShapeLocationChangeListener(ShapeLocationChangeListener listener) {
        this.onShapeLocationChangeListener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The new mask has the picture's size and starts fully transparent, so brush mode begins
        // with nothing kept.
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(mask);
        strokes.clear();
        redoStrokes.clear();
        // The shape starts as a centred square with a side of 60% of the shorter picture side; for
        // example, a 1000 by 800 picture gives (260, 160, 740, 640).
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.6f;
        shapeRect.set((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
        updateMatrix();
        // The listener hears of the emptied lists at once, e.g. so it can disable undo and redo.
        notifyStack();
    }

    public CutoutShape getShapeEnum() {
        return shapeEnum;
    }

    public void setShapeEnum(CutoutShape shapeEnum) {
        this.shapeEnum = shapeEnum;
        invalidate();
    }

    /**
     * Between the brush and the shape model.
     */
    public void switchModel() {
        shapeModel = !shapeModel;
        invalidate();
    }

    /**
     * Between painting the part to keep and erasing it.
     */
    public void switchAction() {
        // Only later strokes are affected; a stroke takes the flag when its touch goes down.
        erase = !erase;
    }

    public int getPaintWidthProgress() {
        return paintWidthProgress;
    }

    public void setPaintWidthProgress(int progress) {
        this.paintWidthProgress = progress;
    }

    public int getPaintBlurProgress() {
        return paintBlurProgress;
    }

    public void setPaintBlurProgress(int progress) {
        this.paintBlurProgress = progress;
    }

    /**
     * Brush width on screen, in pixels.
     */
    public float getPaintCurrentWidth() {
        // For example, at density 2 and progress 50, this is 120 · 0.5 = 60 screen pixels.
        return maxWidth * paintWidthProgress / 100f;
    }

    /**
     * Brush edge blur radius on screen, in pixels.
     */
    public float getPaintCurrentBlur() {
        return maxBlur * paintBlurProgress / 100f;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Erase and blurred strokes cannot be subtracted from the mask, so undo rebuilds the
            // mask from the strokes that remain.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            redrawMask();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            Stroke stroke = redoStrokes.remove(redoStrokes.size() - 1);
            strokes.add(stroke);
            // The redone stroke comes after every stroke already in the mask, so drawing it on top
            // gives the same mask as a full rebuild.
            drawStroke(maskCanvas, stroke);
            invalidate();
            notifyStack();
        }
    }

    /**
     * The kept part of the picture in its own pixels, transparent around it and cropped to its
     * bounds; null when nothing is kept.
     */
    public Bitmap createBitmap() {
        // A full-size transparent canvas. The selection's alpha is drawn first, then the picture
        // is composited into it.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Rect bounds;
        if (shapeModel) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The default paint fills the shape opaque, so the picture is kept fully inside the
            // shape and not at all outside it.
            canvas.drawPath(shapeEnum.getPath(shapeRect), paint);
            bounds = new Rect();
            shapeRect.roundOut(bounds);
            // The shape may be dragged partly off the picture, so its bounds are clipped to the
            // picture. A shape entirely outside the picture yields null.
            if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                return null;
            }
        } else {
            // Drawing the alpha-only mask with no paint copies its alpha, including partial alpha
            // at blurred edges.
            canvas.drawBitmap(mask, 0, 0, null);
            bounds = alphaBounds(mask);
            if (bounds == null) {
                return null;
            }
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps picture pixels only where the canvas already has alpha, scaled by that
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The crop is a sub-bitmap of the full-size result at the selection's bounds.
        return Bitmap.createBitmap(out, bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    /**
     * Scans every row for pixels with non-zero alpha and returns their bounding box with an
     * exclusive right and bottom. It returns null when every pixel is transparent, and a single
     * set pixel at (5, 3) gives (5, 3, 6, 4).
     */
    private static Rect alphaBounds(Bitmap mask) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] row = new int[w];
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < h; y++) {
            // Reading one row at a time keeps the buffer to a single row of the mask.
            mask.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                if (Color.alpha(row[x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    // Rows are scanned top to bottom, so the last row containing a hit is the
                    // bottom.
                    bottom = y;
                }
            }
        }
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    private void redrawMask() {
        // The mask is cleared before replay; otherwise the undone stroke would remain in it.
        mask.eraseColor(Color.TRANSPARENT);
        for (Stroke stroke : strokes) {
            drawStroke(maskCanvas, stroke);
        }
        invalidate();
        notifyStack();
    }

    private void drawStroke(Canvas canvas, Stroke stroke) {
        // Only the alpha of the colour matters: opaque strokes set the mask fully and erase
        // strokes clear it fully.
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(stroke.width);
        // A zero blur uses no mask filter, which gives a hard edge.
        strokePaint.setMaskFilter(stroke.blur > 0 ? new BlurMaskFilter(stroke.blur, BlurMaskFilter.Blur.NORMAL) : null);
        // DST_OUT removes existing alpha where the stroke lands, so an erase stroke takes back
        // part of what earlier strokes kept.
        strokePaint.setXfermode(stroke.erase ? new PorterDuffXfermode(PorterDuff.Mode.DST_OUT) : null);
        canvas.drawPath(stroke.path, strokePaint);
        strokePaint.setXfermode(null);
    }

    private void notifyStack() {
        if (onPathStackChangeListener != null) {
            onPathStackChangeListener.onPathStackChange(strokes.size(), redoStrokes.size());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        // The matrix needs both the picture and the laid-out size. It is built from setBitmap and
        // onSizeChanged, so whichever comes last fills it.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // Fit-centre scaling: for example, a 1080 by 1920 view and a 1000 by 800 picture give
        // scale 1.08, with the picture shifted (1920 − 864) / 2 = 528 px down.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        // Kept in step with imageMatrix so touch mapping always matches what is drawn.
        imageMatrix.invert(inverseMatrix);
        invalidate();
    }

    private float imageScale() {
        // With uniform scaling, mapping a radius of 1 gives the scale factor. It is 1 before
        // layout so the divisions that use it stay finite.
        return getWidth() == 0 || bitmap == null ? 1f : imageMatrix.mapRadius(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // Everything from here on is drawn in picture pixels.
        canvas.concat(imageMatrix);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if (shapeModel) {
            Path outside = new Path();
            outside.addRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), Path.Direction.CW);
            // The dim area is the whole picture minus the shape, so the shape shows the picture
            // undimmed.
            outside.op(shapeEnum.getPath(shapeRect), Path.Op.DIFFERENCE);
            canvas.drawPath(outside, dimPaint);
        } else {
            // An offscreen layer confines the preview's DST_OUT and SRC_IN to the overlay, so they
            // do not cut into or tint the picture drawn below.
            int layer = canvas.saveLayer(0, 0, bitmap.getWidth(), bitmap.getHeight(), null);
            canvas.drawBitmap(mask, 0, 0, overlayPaint);
            if (currentStroke != null) {
                // The stroke in progress is drawn only on screen. It enters the mask when the
                // finger lifts.
                drawStroke(canvas, currentStroke);
                if (!currentStroke.erase) {
                    // the stroke was drawn black; tint it like the mask
                    Paint tint = new Paint();
                    tint.setColor(OVERLAY_COLOR);
                    tint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), tint);
                }
            }
            canvas.restoreToCount(layer);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        // The touch point is converted into picture pixels, where strokes and the shape rectangle
        // live.
        inverseMatrix.mapPoints(p);
        if (shapeModel) {
            return onShapeTouch(event, p[0], p[1]);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(p[0], p[1]);
                float scale = imageScale();
                // Width and blur are divided by the scale so the brush looks as set on screen; for
                // example, a 60 px brush at scale 1.08 is about 55.6 picture pixels.
                currentStroke = new Stroke(path, getPaintCurrentWidth() / scale, getPaintCurrentBlur() / scale, erase);
                lastX = p[0];
                lastY = p[1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    // The previous point becomes the control point and the midpoint the end, which
                    // gives a smooth curve through the midpoints of the touch samples.
                    currentStroke.path.quadTo(lastX, lastY, (p[0] + lastX) / 2, (p[1] + lastY) / 2);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    // Extends the path to the lift point, which the midpoint curve would otherwise
                    // stop short of.
                    currentStroke.path.lineTo(p[0], p[1]);
                    strokes.add(currentStroke);
                    // A new stroke invalidates the redo history.
                    redoStrokes.clear();
                    drawStroke(maskCanvas, currentStroke);
                    currentStroke = null;
                    notifyStack();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the stroke without touching the mask or the lists.
                currentStroke = null;
                break;
            default:
                break;
        }
        // Redraws on every event so the preview follows the finger.
        invalidate();
        return true;
    }

    private boolean onShapeTouch(MotionEvent event, float x, float y) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starts a pinch. The first move afterwards scales by the change from this
                // spacing.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    // lastDistance is zero right after a finger lifts. That move only records the
                    // spacing, which avoids both a division by zero and a jump from an old
                    // spacing.
                    if (lastDistance > 0) {
                        float s = distance / lastDistance;
                        float cx = shapeRect.centerX();
                        float cy = shapeRect.centerY();
                        // The side is scaled and kept at no less than 20 picture pixels. The
                        // rectangle is rebuilt square around its old centre; for example, a side
                        // of 400 pinched by 1.5 becomes 600.
                        float half = Math.max(shapeRect.width() * s, 20) / 2;
                        shapeRect.set(cx - half, cy - half, cx + half, cy + half);
                    }
                    lastDistance = distance;
                } else {
                    // The shape moves by the finger's motion in picture pixels, so it follows the
                    // finger exactly at any zoom.
                    shapeRect.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting the spacing makes the next two-finger move start a fresh pinch.
                lastDistance = 0;
                // the finger left on the screen goes on moving the shape from where it is
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                float[] p = {event.getX(keep), event.getY(keep)};
                inverseMatrix.mapPoints(p);
                lastX = p[0];
                lastY = p[1];
                break;
            case MotionEvent.ACTION_UP:
                // The listener hears once per gesture, when the last finger lifts, not on every
                // move.
                if (onShapeLocationChangeListener != null) {
                    onShapeLocationChangeListener.onShapeLocationChange();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private float distance(MotionEvent event) {
        // The spacing of the first two pointers, in picture pixels.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / imageScale();
    }
}
