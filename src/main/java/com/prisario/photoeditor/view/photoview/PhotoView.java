/*
 * Shows a drawable through an image matrix built by Attacher.apply. A base matrix fits the
 * drawable centred in the padded area (CENTER_CROP fills it instead), and the user's zoom and pan
 * in mSuppMatrix are applied after it. The gesture listeners only change mSuppMatrix and call
 * apply. Changes of size, drawable, scale type and bounds checking also call apply, so the base is
 * recomputed. The framework always sees MATRIX, while the requested type is kept in mScaleType.
 */
package com.prisario.photoeditor.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that the user zooms by pinching or double-tapping and pans by dragging. A single
 * tap is delivered as a click.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Attacher mAttacher = new Attacher();
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private boolean mCheckBounds;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called so the view really draws through the matrix; the overridden setScaleType
        // only records the type.
        super.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the GestureDetector go on to report scrolls and
                // taps for this touch.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles the zoom: above about 1 the factor undoes the zoom (2.5 gives
                // 1/2.5); otherwise the image doubles around the tap point.
                float factor = mAttacher.getScale() > 1.01f ? 1f / mAttacher.getScale() : 2f;
                mAttacher.mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                mAttacher.apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances run from the current event back to the last one, so negating them
                // moves the image with the finger.
                mAttacher.mSuppMatrix.postTranslate(-distanceX, -distanceY);
                mAttacher.apply();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = mAttacher.getScale();
                // The step is clamped so the total zoom stays within 1..MAX_SCALE: at scale 3 a
                // factor of 1.5 is cut to 4/3.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                mAttacher.mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                mAttacher.apply();
                return true;
            }
        });
    }

    public Attacher getAttacher() {
        return mAttacher;
    }

    /**
     * Whether panning keeps the image edges from moving inside the view.
     */
    public void setCheckBounds(boolean checkBounds) {
        mCheckBounds = checkBounds;
        mAttacher.apply();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        // mAttacher can be null here when the superclass constructor calls this method, because
        // that constructor runs before this class's field initializers.
        if (mAttacher != null) {
            mAttacher.apply();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mAttacher.apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // While the image is zoomed in, parents are told not to intercept, so the drag pans the
        // image; at scale 1 they may take the touch.
        getParent().requestDisallowInterceptTouchEvent(mAttacher.getScale() > 1.01f);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Holds the user's zoom and pan (the supplementary matrix) on top of the matrix that fits the
     * picture into the view.
     */
    public class Attacher {
        private final Matrix mSuppMatrix = new Matrix();

        public Matrix getSuppMatrix() {
            // Returns a copy, so a change to the zoom only takes effect through setSuppMatrix,
            // which calls apply.
            return new Matrix(mSuppMatrix);
        }

        public void setSuppMatrix(Matrix matrix) {
            mSuppMatrix.set(matrix);
            apply();
        }

        float getScale() {
            float[] values = new float[9];
            mSuppMatrix.getValues(values);
            // Only the x scale is read; it equals the zoom because the gestures add only uniform
            // scaling and translation.
            return values[Matrix.MSCALE_X];
        }

        void apply() {
            Drawable drawable = getDrawable();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            if (drawable == null || width <= 0 || height <= 0
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // Every type except CENTER_CROP is treated as fit-centre: a 1000x500 drawable in
            // 500x500 gets min(0.5, 1) = 0.5, which gives 500x250 placed 125 down.
            float scale = mScaleType == ScaleType.CENTER_CROP ? Math.max(width / dw, height / dh) : Math.min(width / dw, height / dh);
            Matrix base = new Matrix();
            base.postScale(scale, scale);
            base.postTranslate((width - dw * scale) / 2f, (height - dh * scale) / 2f);
            if (mCheckBounds) {
                Matrix draw = new Matrix(base);
                draw.postConcat(mSuppMatrix);
                RectF rect = new RectF(0, 0, dw, dh);
                draw.mapRect(rect);
                // The correction is written into mSuppMatrix itself, so the clamp carries into
                // later gestures.
                mSuppMatrix.postTranslate(fix(rect.left, rect.right, width), fix(rect.top, rect.bottom, height));
            }
            Matrix matrix = new Matrix(base);
            matrix.postConcat(mSuppMatrix);
            setImageMatrix(matrix);
        }

        /**
         * The shift along one axis that centres a smaller image or closes a gap at an edge.
         */
        private float fix(float start, float end, int size) {
            // Content no larger than the view is centred: with size 500, start 100 and end 300 the
            // result is 150 - 100 = 50, which moves it to 150..350.
            if (end - start <= size) {
                return (size - (end - start)) / 2f - start;
            }
            // Larger content may not leave a gap: a start inside the view is pulled back to 0, and
            // an end short of size is pushed out to size.
            if (start > 0) {
                return -start;
            }
            return end < size ? size - end : 0;
        }
    }
}
