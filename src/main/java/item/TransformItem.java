/*
 * Keeps one Matrix per item and reads everything else from it: scale and rotation come from its
 * values, centres and corners are mapped through it, and hit tests go through its inverse.
 * Subclasses supply the unscaled width and height. updateSize must run once that size is known, or
 * both zoom limits stay 0.
 */
package item;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An item placed on an editor canvas by a matrix (move, scale, rotate, flip): the mapped centre,
 * corners and size, hit testing, and the zoom bounds that stop it from growing far beyond or
 * shrinking far below the size it was given (updateSize).
 */
public abstract class TransformItem {

    /**
     * The zoom limits are multiples of baseSize: at most four times it, at least a tenth of it.
     */
    private static final float ZOOM_IN_FACTOR = 4f;
    private static final float ZOOM_OUT_FACTOR = 0.1f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array, refilled by every method that reads the matrix values.
     */
    private final float[] values = new float[9];
    private float deltaScale = 1f;
    private float baseSize;
    private boolean flipHorizontally;
    private boolean flipVertically;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Takes the item's current size as the base of the zoom bounds. */
    protected void updateSize() {
        // Example: a 500 by 300 item gives baseSize 500, so the zoom-in limit is 2000 and the
        // zoom-out limit is 50.
        baseSize = Math.max(getWidth(), getHeight());
    }

    protected void resetMatrix() {
        matrix.reset();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        // Copies the values in, so the item never shares the caller's matrix.
        this.matrix.set(matrix);
    }

    public float getMatrixScale() {
        matrix.getValues(values);
        // The length of the matrix's first column is the scale even under rotation: scale 2 at 90
        // degrees gives MSCALE_X 0 and MSKEW_Y 2, so the result is 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Rotation of the matrix in degrees. */
    public float getRotation() {
        matrix.getValues(values);
        // For rotation t and scale s, MSKEW_X is -s sin t and MSCALE_X is s cos t, so the negated
        // atan2 gives back t.
        return (float) -Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
    }

    public void getCenterPoint(PointF point) {
        // This centre is in the item's own, unmapped coordinates.
        point.set(getWidth() / 2f, getHeight() / 2f);
    }

    public void getMappedCenterPoint(PointF point) {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        point.set(p[0], p[1]);
    }

    public PointF getMappedCenter() {
        PointF point = new PointF();
        getMappedCenterPoint(point);
        return point;
    }

    /** The four corners (left-top, right-top, left-bottom, right-bottom) after the matrix. */
    public float[] getMappedBoundPoints() {
        float[] dst = new float[8];
        mapBoundPoints(dst);
        return dst;
    }

    public void mapBoundPoints(float[] dst) {
        float w = getWidth();
        float h = getHeight();
        matrix.mapPoints(dst, new float[]{0, 0, w, 0, 0, h, w, h});
    }

    public float getMappedWidth() {
        return getWidth() * getMatrixScale();
    }

    public float getMappedHeight() {
        return getHeight() * getMatrixScale();
    }

    /** Whether the point (view coordinates) falls on the item. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with scale 0, makes every point miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The point is taken back into item space and tested against the unscaled bounds, so any
        // rotation or scale in the matrix is accounted for.
        return new RectF(0, 0, getWidth(), getHeight()).contains(p[0], p[1]);
    }

    public float getDeltaScale() {
        return deltaScale;
    }

    public void setDeltaScale(float deltaScale) {
        this.deltaScale = deltaScale;
    }

    /** The item's longer side on the canvas. */
    public float getZoomInValue() {
        return Math.max(getMappedWidth(), getMappedHeight());
    }

    public float getZoomInLimit() {
        return baseSize * ZOOM_IN_FACTOR;
    }

    public float getZoomOutValue() {
        return getZoomInValue();
    }

    public float getZoomOutLimit() {
        return baseSize * ZOOM_OUT_FACTOR;
    }

    public boolean isFlipHorizontally() {
        return flipHorizontally;
    }

    public void setFlipHorizontally(boolean flipHorizontally) {
        this.flipHorizontally = flipHorizontally;
    }

    public boolean isFlipVertically() {
        return flipVertically;
    }

    public void setFlipVertically(boolean flipVertically) {
        this.flipVertically = flipVertically;
    }
}
