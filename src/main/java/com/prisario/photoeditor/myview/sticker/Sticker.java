/*
 * Base for drawable stickers: holds a transform matrix, flip flags, an opacity and a rotation
 * offset, and derives on-screen geometry from them. Subclasses supply the size and the drawing;
 * fillCornerPoints gives the four local corners, mapPoints sends them through the matrix, and
 * contains combines both for hit testing. Rotation and scale are read back from the matrix values
 * rather than stored, so they always match what the matrix holds.
 */
package com.prisario.photoeditor.myview.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class Sticker {
    /**
     * Scratch buffers reused by contains and getMatrixValue; the eight-slot arrays hold four x,y
     * corner pairs.
     */
    private final float[] matrixValues;
    private final float[] rotatedPoints;
    private final float[] rotatedPoint;
    private final float[] originalPoints;
    private final float[] mappedPoints;
    private final RectF bounds;
    private boolean flippedHorizontally;
    private boolean flippedVertically;
    private final Matrix matrix;
    private float rotationOffset;
    private int alpha = 255;

    public abstract Drawable getDrawable();

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract void draw(Canvas canvas);

    public Sticker() {
        this.matrixValues = new float[9];
        this.rotatedPoints = new float[8];
        this.rotatedPoint = new float[2];
        this.originalPoints = new float[8];
        this.mappedPoints = new float[8];
        this.bounds = new RectF();
        this.matrix = new Matrix();
    }

    public Sticker setFlippedHorizontally(boolean flipped) {
        this.flippedHorizontally = flipped;
        return this;
    }

    public Sticker setFlippedVertically(boolean flipped) {
        this.flippedVertically = flipped;
        return this;
    }

    public Sticker setMatrix(Matrix matrix) {
        // Copies the values, so later changes to the argument do not move the sticker.
        this.matrix.set(matrix);
        return this;
    }

    /**
     * Opacity from 0 to 255; a sticker that draws a bitmap uses it for its paint.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public boolean contains(float[] point) {
        Matrix rotation = new Matrix();
        // Undoing the rotation turns the on-screen quad into an axis-aligned box, so a plain
        // rectangle test works. A 100x50 sticker rotated 90 degrees maps its corners to (0,0),
        // (0,100), (-50,0), (-50,100); rotating back by -90 restores about (0,0) to (100,50).
        rotation.setRotate(-getRotation());
        fillCornerPoints(this.originalPoints);
        mapPoints(this.mappedPoints, this.originalPoints);
        rotation.mapPoints(this.rotatedPoints, this.mappedPoints);
        rotation.mapPoints(this.rotatedPoint, point);
        computeBounds(this.bounds, this.rotatedPoints);
        RectF rect = this.bounds;
        float[] target = this.rotatedPoint;
        return rect.contains(target[0], target[1]);
    }

    private void computeBounds(RectF rect, float[] points) {
        // Starting from infinite extremes lets the first point set every edge.
        rect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < points.length; i += 2) {
            // Rounding to one decimal absorbs float noise from rotating back, so a corner at
            // -0.00001 counts as 0.
            float x = ((float) Math.round(points[i - 1] * 10.0f)) / 10.0f;
            float y = ((float) Math.round(points[i] * 10.0f)) / 10.0f;
            rect.left = x < rect.left ? x : rect.left;
            rect.top = y < rect.top ? y : rect.top;
            rect.right = x > rect.right ? x : rect.right;
            rect.bottom = y > rect.bottom ? y : rect.bottom;
        }
        rect.sort();
    }

    public boolean isFlippedVertically() {
        return this.flippedVertically;
    }

    public void fillCornerPoints(float[] points) {
        // Corners are written as top-left, top-right, bottom-left, bottom-right of the shown
        // image, and a flip swaps each pair's x or y; points needs at least eight slots.
        if (!this.flippedHorizontally) {
            if (!this.flippedVertically) {
                points[0] = 0.0f;
                points[1] = 0.0f;
                points[2] = (float) getWidth();
                points[3] = 0.0f;
                points[4] = 0.0f;
                points[5] = (float) getHeight();
                points[6] = (float) getWidth();
                points[7] = (float) getHeight();
                return;
            }
            points[0] = 0.0f;
            points[1] = (float) getHeight();
            points[2] = (float) getWidth();
            points[3] = (float) getHeight();
            points[4] = 0.0f;
            points[5] = 0.0f;
            points[6] = (float) getWidth();
            points[7] = 0.0f;
        } else if (!this.flippedVertically) {
            points[0] = (float) getWidth();
            points[1] = 0.0f;
            points[2] = 0.0f;
            points[3] = 0.0f;
            points[4] = (float) getWidth();
            points[5] = (float) getHeight();
            points[6] = 0.0f;
            points[7] = (float) getHeight();
        } else {
            points[0] = (float) getWidth();
            points[1] = (float) getHeight();
            points[2] = 0.0f;
            points[3] = (float) getHeight();
            points[4] = (float) getWidth();
            points[5] = 0.0f;
            points[6] = 0.0f;
            points[7] = 0.0f;
        }
    }

    public void getCenterPoint(PointF point) {
        // Center in the sticker's own unscaled coordinates; mapCenterPoint turns it into screen
        // coordinates.
        point.set(((float) getWidth()) * 1.0f / 2.0f, ((float) getHeight()) * 1.0f / 2.0f);
    }

    public float getRotation() {
        return getMatrixRotation(this.matrix);
    }

    public float getRotationOffset() {
        return this.rotationOffset;
    }

    public float getCurrentWidth() {
        // A sticker 100 px wide at scale 1.5 reports 150.
        return getMatrixScale(this.matrix) * ((float) getWidth());
    }

    /**
     * dst and src are caller scratch arrays of at least two floats; a 100x50 sticker translated by
     * (10,20) gives (60,45).
     */
    public void mapCenterPoint(PointF point, float[] dst, float[] src) {
        getCenterPoint(point);
        src[0] = point.x;
        src[1] = point.y;
        mapPoints(dst, src);
        point.set(dst[0], dst[1]);
    }

    public void mapPoints(float[] dst, float[] src) {
        this.matrix.mapPoints(dst, src);
    }

    public void release() {
    }

    public boolean isFlippedHorizontally() {
        return this.flippedHorizontally;
    }

    public void setRotationOffset(float rotationOffset) {
        this.rotationOffset = rotationOffset;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public float getMatrixRotation(Matrix matrix) {
        // Values 0 and 1 are scale-x and skew-x, which for a rotation by r hold cos r and -sin r,
        // so the negated atan2 gives r back in degrees.
        return (float) Math.toDegrees(-Math.atan2((double) getMatrixValue(matrix, 1), (double) getMatrixValue(matrix, 0)));
    }

    public float getMatrixScale(Matrix matrix) {
        // Values 0 and 3 hold s cos r and s sin r, so a uniform scale s is recovered at any
        // rotation: scale 2 at 90 degrees gives sqrt(0 + 4) = 2.
        return (float) Math.sqrt(Math.pow((double) getMatrixValue(matrix, 0), 2.0d) + Math.pow((double) getMatrixValue(matrix, 3), 2.0d));
    }

    public float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[index];
    }
}
