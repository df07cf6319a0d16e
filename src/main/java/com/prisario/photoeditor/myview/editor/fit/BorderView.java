/*
 * Shows a photo masked to a border style's window with the frame drawn on top, both while editing
 * and when exporting at the frame's own size. setBitmaps must run first: it stores the three
 * bitmaps and sets photoMatrix so the photo covers the frame. The flips and drags then change that
 * same matrix. onDraw scales the frame-sized picture down to the view, and createBitmap draws it
 * unscaled. Both go through drawFrame, so the preview and the export always match.
 */
package com.prisario.photoeditor.myview.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Edits a photo inside a border style's frame: the photo shows only where the mask is opaque, the
 * frame is drawn over it. The photo can be dragged and flipped. The result has the frame's size.
 */
public class BorderView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Gets the DST_IN mode in the constructor, so drawing the mask keeps only the photo pixels
     * under opaque mask pixels.
     */
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix photoMatrix = new Matrix();
    private Bitmap photo;
    private Bitmap frame;
    private Bitmap mask;
    private float lastX;
    private float lastY;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * The photo starts covering the frame, centred.
     */
    public void setBitmaps(Bitmap photo, Bitmap frame, Bitmap mask) {
        this.photo = photo;
        this.frame = frame;
        this.mask = mask;
        // Chooses the larger of the two ratios so the photo covers the frame on both axes. For
        // example, a 600x800 frame and a 1200x1200 photo give max(0.5, 0.667) = 0.667, so the
        // photo becomes 800x800 and is shifted left by 100 to centre it. photo and frame must be
        // non-null; mask may be null.
        float scale = Math.max(frame.getWidth() / (float) photo.getWidth(), frame.getHeight() / (float) photo.getHeight());
        photoMatrix.setScale(scale, scale);
        photoMatrix.postTranslate((frame.getWidth() - photo.getWidth() * scale) / 2, (frame.getHeight() - photo.getHeight() * scale) / 2);
        invalidate();
    }

    public void horizontalFlip() {
        if (frame != null) {
            // postScale applies the flip after the current placement and mirrors it about the
            // frame's centre. A dragged photo therefore ends up mirrored to the other side of the
            // centre.
            photoMatrix.postScale(-1, 1, frame.getWidth() / 2f, frame.getHeight() / 2f);
            invalidate();
        }
    }

    public void verticalFlip() {
        if (frame != null) {
            photoMatrix.postScale(1, -1, frame.getWidth() / 2f, frame.getHeight() / 2f);
            invalidate();
        }
    }

    /**
     * The photo in the frame at the frame's size.
     */
    public Bitmap createBitmap() {
        // Needs setBitmaps to have run, because frame is read without a null check.
        Bitmap out = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(out));
        return out;
    }

    private void drawFrame(Canvas canvas) {
        // The layer keeps the DST_IN mask from cutting into anything already on the canvas. The
        // photo is masked alone, the result is composited back, and only then is the frame drawn
        // unmasked. With no mask, the whole photo shows inside the frame's bounds.
        int layer = canvas.saveLayer(0, 0, frame.getWidth(), frame.getHeight(), null);
        canvas.drawBitmap(photo, photoMatrix, paint);
        if (mask != null) {
            canvas.drawBitmap(mask, null, new RectF(0, 0, frame.getWidth(), frame.getHeight()), maskPaint);
        }
        canvas.restoreToCount(layer);
        canvas.drawBitmap(frame, 0, 0, paint);
    }

    private float viewScale() {
        // Uses the width ratio for both axes, so the picture keeps the frame's aspect at the
        // view's width.
        return getWidth() / (float) frame.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null || photo == null) {
            return;
        }
        canvas.save();
        canvas.scale(viewScale(), viewScale());
        drawFrame(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float s = viewScale();
            // Divides the finger's movement in view pixels by the view scale to get frame pixels.
            // With a 300px wide view and a 600px frame, s = 0.5, so a 10px move shifts the photo
            // 20 frame pixels.
            photoMatrix.postTranslate((event.getX() - lastX) / s, (event.getY() - lastY) / s);
            invalidate();
        }
        // Recorded on every event, including ACTION_DOWN, so the first move is measured from the
        // touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
