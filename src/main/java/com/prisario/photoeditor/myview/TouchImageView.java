/*
 * Shows a picture fitted to the view and lets the user pinch-zoom and pan it. baseMatrix holds the
 * centred fit computed by fit, and zoomMatrix holds the user's scale and offset on top. apply
 * combines them into drawMatrix, and corrects the offset so a larger picture leaves no gap at its
 * edges and a smaller one stays centred. Both detectors feed zoomMatrix, and a new drawable or a
 * new view size resets it to the plain fit.
 */
package com.prisario.photoeditor.myview;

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
 * An image view whose picture can be zoomed with two fingers (up to 4x) and moved while zoomed;
 * a double tap fits it again.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The total zoom applied by zoomMatrix. onScale keeps it between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step factor is clamped so the total zoom stays in the range. At zoom 3.5, a
                // step of 1.5 is cut to 4 / 3.5 ≈ 1.14. At zoom 1, a shrinking step of 0.8 is
                // raised to 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // The scroll distance is the previous position minus the current one, so it is
                    // negated to move the picture with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom = 1f;
                zoomMatrix.reset();
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        // A fit needs both a drawable and a laid-out view, so it is also retried from
        // onSizeChanged. Drawables without an intrinsic size report −1 and are skipped.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        zoomMatrix.reset();
        apply();
    }

    /**
     * Keeps the zoomed picture covering the view where it is larger than the view.
     */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(r);
        // If the mapped picture is narrower than the view, it is centred. Otherwise any gap at the
        // left or right edge is closed. For a 1000 px view with the picture spanning 50 to 1850,
        // dx = −50.
        float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        // The correction also goes into zoomMatrix, so the next gesture starts from the corrected
        // position.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both detectors, and true is returned to keep receiving the whole
        // gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
