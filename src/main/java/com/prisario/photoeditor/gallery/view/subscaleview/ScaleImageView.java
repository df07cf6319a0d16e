/*
 * Shows one picture through an image matrix that first fits the whole picture into the view and
 * then carries zoom and pan on top of that fit. Touches go to a pinch detector and a tap/scroll
 * detector, and both change the shared matrix and mScale. Every change then passes through
 * applyMatrix, which pushes the picture back so it covers the view or sits centred. A new picture
 * or a new view size resets the matrix to the fitted state.
 */
package com.prisario.photoeditor.gallery.view.subscaleview;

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
 * The preview page's picture: fitted into the view, zoomed with two fingers or a double tap up to
 * a maximum scale, and moved with one finger while zoomed.
 */
public class ScaleImageView extends AppCompatImageView {

    /**
     * Holds fit, zoom and pan together; every change is made on it and then handed to
     * setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mMaxScale = 3f;
    /**
     * Zoom relative to the fitted picture, not the matrix's own scale: 1 means fitted, and the
     * gestures keep it between 1 and mMaxScale.
     */
    private float mScale = 1f;
    private boolean mZoomEnabled = true;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so mScale stays within 1 and mMaxScale: at mScale 2.5 with a
                // maximum of 3, a step of 1.5 is cut to 1.2 and mScale ends at 3, and at mScale
                // 1.2 a step of 0.5 becomes about 0.83, landing on 1.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), mMaxScale / mScale));
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Runs only once the double-tap window has passed, so the click listener never
                // fires for the first tap of a double tap.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed picture goes back to the fitted view; otherwise it zooms around the tap
                // point, and since mScale was 1 the factor becomes the new mScale.
                if (mScale > 1f) {
                    resetScaleAndCenter();
                } else {
                    float factor = Math.min(2f, mMaxScale);
                    mScale = factor;
                    mMatrix.postScale(factor, factor, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At fitted scale there is nothing to pan, so one-finger drags are left alone.
                if (mScale <= 1f) {
                    return false;
                }
                // dx and dy are the distance since the last scroll event, opposite to the finger's
                // direction, hence the negation so the picture follows the finger.
                mMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        // Takes effect from the next gesture; a picture already zoomed past the new maximum keeps
        // its zoom.
        mMaxScale = maxScale;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        mZoomEnabled = zoomEnabled;
        if (!zoomEnabled) {
            // Turning zoom off also undoes any zoom, since onTouchEvent then no longer offers a
            // way back.
            resetScaleAndCenter();
        }
    }

    /** True once a picture has been set. */
    public boolean isReady() {
        return getDrawable() != null;
    }

    /** Back to the whole picture, centred. */
    public void resetScaleAndCenter() {
        mScale = 1f;
        mMatrix.reset();
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, no laid-out size, or no intrinsic size the matrix stays the identity;
        // onSizeChanged runs this again once a size exists.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio and centres: a 4000x3000 picture in a 1000x1000 area
            // is scaled by 0.25 to 1000x750 and moved down by 125.
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    /** Keeps the zoomed picture over the view: no empty border while it is larger than the view. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(r);
            // Narrower than the view: centre it. Wider: move only enough to close a gap at one
            // edge, so width 1000 with the picture spanning 100 to 1600 gives dx = -100, while a
            // span of -200 to 1300 needs no move.
            float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a picture before the fields exist.
        if (mMatrix != null) {
            resetScaleAndCenter();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize refits the picture and drops the zoom.
        resetScaleAndCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed the picture keeps the touch, so the pager does not swipe away.
        getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
