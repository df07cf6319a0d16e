/*
 * Per-cell state of a collage: the cell rectangle, its bitmap, and the user's zoom, offset,
 * rotation and flips. The collage view sets bounds and bitmap, forwards gestures to translate and
 * to the zoom, rotate and flip methods, calls settle to keep the offset in range, and calls draw
 * to paint. The scale is always the cover scale for the current rotation times zoom, so at zoom 1
 * the photo just fills the cell whatever its turn.
 */
package com.prisario.photoeditor.view.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * One cell of a collage template and the photo shown in it. The photo first covers the cell
 * (centre crop of the rotated picture); the user's zoom, offset, rotation and flips come on top.
 * photoIndex is the photo's place in the collage's photo list, -1 for an empty cell.
 */
public class CollageItem {
    /**
     * Each step is 10%: two zoomIn calls give 1.21.
     */
    private static final float ZOOM_STEP = 1.1f;

    private final RectF bounds = new RectF();
    /**
     * The matrix and clip path are reused on every draw rather than allocated each time.
     */
    private final Matrix matrix = new Matrix();
    private final Path clipPath = new Path();
    private int photoIndex = -1;
    private Bitmap bitmap;
    private float zoom = 1f;
    private float offsetX;
    private float offsetY;
    private float rotation;
    private boolean flipH;
    private boolean flipV;

    public int getPhotoIndex() {
        return photoIndex;
    }

    void setPhotoIndex(int photoIndex) {
        this.photoIndex = photoIndex;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    RectF getBounds() {
        return bounds;
    }

    void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }

    /** Takes over the user's edits of another cell, so a photo keeps them in a new layout. */
    void copyEdits(CollageItem item) {
        // Only the edit values are copied. Bounds, bitmap and photo index stay with this cell.
        zoom = item.zoom;
        offsetX = item.offsetX;
        offsetY = item.offsetY;
        rotation = item.rotation;
        flipH = item.flipH;
        flipV = item.flipV;
    }

    void resetEdits() {
        zoom = 1f;
        offsetX = 0;
        offsetY = 0;
        rotation = 0;
        flipH = false;
        flipV = false;
    }

    boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    void translate(float dx, float dy) {
        // The offset is not limited here; settle clamps it.
        offsetX += dx;
        offsetY += dy;
    }

    public void flipHorizontal() {
        flipH = !flipH;
    }

    public void flipVertical() {
        flipV = !flipV;
    }

    public void rotateRight() {
        // Rotation is not wrapped. Four rotateRight calls give 360, which draws the same as 0.
        rotation += 90;
    }

    public void rotateLeft() {
        rotation -= 90;
    }

    public void resetRotation() {
        rotation = 0;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void zoomIn() {
        zoom *= ZOOM_STEP;
    }

    /** The photo is never made smaller than the cell. */
    public void zoomOut() {
        // For example, 1.05 / 1.1 is about 0.95, which becomes 1.
        zoom = Math.max(1f, zoom / ZOOM_STEP);
    }

    /** Back to a photo that just fills the cell, centred; rotation and flips stay. */
    public void fitToFrame() {
        zoom = 1f;
        offsetX = 0;
        offsetY = 0;
    }

    /** Keeps the offset within the part of the photo that overflows the cell. */
    void settle() {
        if (bitmap == null) {
            return;
        }
        // settle uses the same rotated bounding box and scale that draw uses, so the limits match
        // what is shown.
        float scale = coverScale() * zoom;
        double rad = Math.toRadians(rotation);
        float cos = (float) Math.abs(Math.cos(rad));
        float sin = (float) Math.abs(Math.sin(rad));
        float w = bitmap.getWidth() * cos + bitmap.getHeight() * sin;
        float h = bitmap.getWidth() * sin + bitmap.getHeight() * cos;
        // For example, a 400x400 cell with a 1000x500 bitmap and no rotation gives a cover scale
        // of max(0.4, 0.8) = 0.8. The photo is then 800x400, so the offset may go 200 px either
        // way horizontally and 0 vertically.
        float maxX = Math.max(0, (w * scale - bounds.width()) / 2f);
        float maxY = Math.max(0, (h * scale - bounds.height()) / 2f);
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
    }

    private float coverScale() {
        // The bounding box of the picture turned by the rotation must cover the cell.
        double rad = Math.toRadians(rotation);
        float cos = (float) Math.abs(Math.cos(rad));
        float sin = (float) Math.abs(Math.sin(rad));
        float w = bitmap.getWidth() * cos + bitmap.getHeight() * sin;
        float h = bitmap.getWidth() * sin + bitmap.getHeight() * cos;
        // The larger ratio makes the shorter side of the turned picture still cover the cell.
        // Callers must have checked that the bitmap is not null.
        return Math.max(bounds.width() / w, bounds.height() / h);
    }

    /** Draws the photo clipped to the cell with rounded corners; an empty cell draws nothing. */
    void draw(Canvas canvas, Paint paint, float radius) {
        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty()) {
            return;
        }
        float scale = coverScale() * zoom;
        matrix.reset();
        // Steps in order: centre the picture on the origin, scale it (a negative factor flips
        // about the centre), rotate it about the centre, then move the centre to the cell centre
        // plus the offset. Flipping before rotating mirrors the picture's own axes, so after a
        // 90-degree turn an H flip looks vertical.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(flipH ? -scale : scale, flipV ? -scale : scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(bounds.centerX() + offsetX, bounds.centerY() + offsetY);
        // Save and restore keep this cell's clip from limiting the next cell drawn on the canvas.
        canvas.save();
        clipPath.reset();
        // The radius is in canvas pixels and comes from the caller; 0 gives square corners.
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }
}
