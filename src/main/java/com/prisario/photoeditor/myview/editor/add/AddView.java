/*
 * Shows a base photo fitted into the view and an overlay bitmap on top of it, which the user can
 * move, scale and rotate; createBitmap then flattens both into a new bitmap. Each change to the
 * overlay builds up in transformationMatrix, and that matrix is concatenated after
 * addOriginalMatrix into matrixTemp. setBitmapRect then rebuilds the bounds, border path and
 * handle rectangles from matrixTemp, and onDraw paints from those cached values. The overridden
 * setTranslation, setRotation and setScale hooks apply deltas and snap near the centre or near
 * right angles; dispatchTouchEvent also drives scale and rotation from the corner handle.
 * setAddBitmap must run before the overlay can be laid out, since it fills the corner points that
 * setBitmapRect maps.
 */
package com.prisario.photoeditor.myview.editor.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.photoeditor.myview.editor.GestureView;
import com.prisario.photoeditor.utils.PointUtils;
import com.prisario.photoeditor.utils.MatrixUtils;
import com.lb.library.DensityUtils;
import com.lb.library.VersionCheck;

import photo.selfie.beauty.candy.camera.R;

public class AddView extends GestureView {
    /**
     * Either bitmap may be null. Drawing and layout skip whichever one is not set.
     */
    private Bitmap originalBitmap, addBitmap;
    /**
     * matrixTemp is always rebuilt as addOriginalMatrix followed by transformationMatrix. It is
     * the only matrix used to draw the overlay and to locate its border and handles.
     */
    private Matrix originalMatrix = new Matrix(), addOriginalMatrix = new Matrix(), transformationMatrix = new Matrix(), matrixTemp = new Matrix();
    /**
     * Axis-aligned bounds of the transformed overlay. Its centre is the pivot for every scale and
     * rotation, and the origin of the guide lines.
     */
    private RectF bitmapRect = new RectF();
    /**
     * The four overlay corners in bitmap pixels, clockwise from top-left, stored as x,y pairs.
     * setAddBitmap fills it, and setBitmapRect maps it into borderPoint.
     */
    private float[] borderOriginalPoint;
    private boolean drawBorder = true;
    private float[] borderPoint = new float[8];
    private Path borderPath = new Path();
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint borderPaint, addBitmapPaint, linePaint;
    private float[] deleteCentrePoint, scaleRotateCentrePoint;
    private Rect deleteRect, scaleRotateRect;
    private Drawable deleteDrawable, scaleRotateDrawable;
    private int viewWidth, viewHeight;
    private Drawable lineV, lineH;
    /**
     * Accumulators for how far a drag has pushed while a value is held at a snap point. They are
     * reset once the value leaves that point.
     */
    private float translationTempX, translationTempY, rotationTemp;
    /**
     * True while a gesture that started on the scale-rotate handle is in progress. Those events
     * bypass the parent's gesture handling.
     */
    private boolean dragIcon;

    private OperationListener onOperationListener;

    public interface OperationListener {
        void onDelete();
    }

    public AddView(Context context) {
        this(context, null);
    }

    public AddView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AddView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Falls back to a software layer when VersionCheck reports no hardware layer support.
        if (!VersionCheck.isHardwareLayerSupported())
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        addBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setDither(true);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.this_blue));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2.0F));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context, 1.0F));
        // Dashes of 10 px drawn and 5 px skipped, used for the cross shown when rotation is a
        // multiple of 90.
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        lineV = ContextCompat.getDrawable(context, R.drawable.line_v);
        lineH = ContextCompat.getDrawable(context, R.drawable.line_h);
        deleteDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_sticker_delete, null);
        scaleRotateDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_sticker_rotate, null);
        deleteRect = new Rect();
        scaleRotateRect = new Rect();
        deleteCentrePoint = new float[2];
        scaleRotateCentrePoint = new float[2];
    }

    /**
     * Fits the whole base bitmap inside the view while keeping its aspect ratio, and centres it on
     * the short axis. For a 2000x1000 bitmap in a 1000x1000 view, the ratio 2 is at least 1, so
     * scale is 0.5 and dy is (1000 - 500) / 2 = 250.
     */
    private void setOriginalMatrix() {
        if (originalBitmap == null)
            return;
        int bitmapWidth = originalBitmap.getWidth();
        int bitmapHeight = originalBitmap.getHeight();
        float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
        float viewRatio = (float) viewWidth / (float) viewHeight;
        originalMatrix.reset();
        if (bitmapRatio >= viewRatio) {
            float scale = (float) viewWidth / bitmapWidth;
            float dy = (viewHeight - (viewWidth / bitmapRatio)) / 2;
            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(0, dy);
        } else {
            float scale = (float) viewHeight / bitmapHeight;
            float dx = (viewWidth - viewHeight * bitmapRatio) / 2;
            originalMatrix.postScale(scale, scale);
            originalMatrix.postTranslate(dx, 0);
        }
    }

    /**
     * Base placement for the overlay. Any existing transformationMatrix is kept and reapplied on
     * top, so a resize keeps the user's edits.
     */
    private void setAddBitmapMatrix() {
        if (addBitmap == null)
            return;
        int bitmapWidth = addBitmap.getWidth();
        int bitmapHeight = addBitmap.getHeight();
        float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
        float viewRatio = (float) viewWidth / (float) viewHeight;
        addOriginalMatrix.reset();
        // the added bitmap starts at half the fitted size, centered in the view
        if (bitmapRatio >= viewRatio) {
            float scale = (float) viewWidth / bitmapWidth / 2;
            float dy = (viewHeight - scale * bitmapHeight) / 2;
            addOriginalMatrix.postScale(scale, scale);
            addOriginalMatrix.postTranslate((viewWidth - scale * bitmapWidth) / 2, dy);
        } else {
            float scale = (float) viewHeight / bitmapHeight / 2;
            float dx = (viewWidth - scale * bitmapWidth) / 2;
            addOriginalMatrix.postScale(scale, scale);
            addOriginalMatrix.postTranslate(dx, (viewHeight - scale * bitmapHeight) / 2);
        }
        matrixTemp.set(addOriginalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    /**
     * Recomputes every piece of derived geometry from matrixTemp. It has to run after each
     * matrixTemp change, or the border, handles, hit tests and pivot point go stale.
     */
    private void setBitmapRect() {
        if (addBitmap == null)
            return;
        bitmapRect.set(0, 0, addBitmap.getWidth(), addBitmap.getHeight());
        matrixTemp.mapRect(bitmapRect);
        matrixTemp.mapPoints(borderPoint, borderOriginalPoint);
        borderPath.reset();
        borderPath.moveTo(borderPoint[0], borderPoint[1]);
        borderPath.lineTo(borderPoint[2], borderPoint[3]);
        borderPath.lineTo(borderPoint[4], borderPoint[5]);
        borderPath.lineTo(borderPoint[6], borderPoint[7]);
        borderPath.close();
        // The delete handle sits on the overlay's own top-left corner and the scale-rotate handle
        // on its bottom-right corner, so both follow rotation.
        deleteCentrePoint[0] = 0;
        deleteCentrePoint[1] = 0;
        scaleRotateCentrePoint[0] = addBitmap.getWidth();
        scaleRotateCentrePoint[1] = addBitmap.getHeight();
        matrixTemp.mapPoints(deleteCentrePoint);
        matrixTemp.mapPoints(scaleRotateCentrePoint);
        // Each handle gets a 60x60 px square centred on its point. The same rect is the drawable's
        // bounds and the touch hit area.
        deleteRect.set((int) deleteCentrePoint[0] - 30, (int) deleteCentrePoint[1] - 30, (int) deleteCentrePoint[0] + 30, (int) deleteCentrePoint[1] + 30);
        scaleRotateRect.set((int) scaleRotateCentrePoint[0] - 30, (int) scaleRotateCentrePoint[1] - 30, (int) scaleRotateCentrePoint[0] + 30, (int) scaleRotateCentrePoint[1] + 30);
        deleteDrawable.setBounds(deleteRect);
        scaleRotateDrawable.setBounds(scaleRotateRect);
    }

    /**
     * The canvas is scaled so view coordinates land on the requested output size. The border and
     * handles are turned off only for this one draw, so the output holds just the two bitmaps.
     */
    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        drawBorder = false;
        draw(canvas);
        drawBorder = true;
        return bitmap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down on the delete handle only notifies the listener and consumes the
                // event; nothing reaches the parent's gesture handling.
                if (deleteRect.contains((int) event.getX(), (int) event.getY())) {
                    if (onOperationListener != null)
                        onOperationListener.onDelete();
                    return true;
                } else if (scaleRotateRect.contains((int) event.getX(), (int) event.getY())) {
                    // Sets touch so the alignment guides show during the handle drag, and records
                    // the start point for the first move delta.
                    touch = true;
                    dragIcon = true;
                    fingerOnePoint.x = event.getX(0);
                    fingerOnePoint.y = event.getY(0);
                }
                break;
            case MotionEvent.ACTION_UP:
                touch = false;
                dragIcon = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragIcon) {
                    // Scale and angle changes come from PointUtils, measured about the overlay
                    // centre between the previous and current finger positions. The previous point
                    // is then advanced, so each move applies only its own step.
                    dScale = PointUtils.distanceRatio(bitmapRect.centerX(), bitmapRect.centerY(), fingerOnePoint.x, fingerOnePoint.y, event.getX(0), event.getY(0));
                    setScale();
                    dRotation = PointUtils.angleAt(bitmapRect.centerX(), bitmapRect.centerY(), fingerOnePoint.x, fingerOnePoint.y, event.getX(0), event.getY(0));
                    setRotation();
                    fingerOnePoint.x = event.getX(0);
                    fingerOnePoint.y = event.getY(0);
                }
                break;
        }
        // While a handle drag is active, every event is consumed here and the parent never sees
        // it.
        if (dragIcon) {
            invalidate();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        if (originalBitmap != null)
            canvas.drawBitmap(originalBitmap, originalMatrix, null);
        if (addBitmap != null) {
            canvas.drawBitmap(addBitmap, matrixTemp, addBitmapPaint);
            if (drawBorder) {
                canvas.drawPath(borderPath, borderPaint);
                deleteDrawable.draw(canvas);
                scaleRotateDrawable.draw(canvas);
            }
        }
        // alignment guides while the bitmap sits centered or axis-aligned
        if (touch) {
            // Guides show only while touch is set. A vertical guide, two 10 px wide stubs 100 px
            // tall at the top and bottom edges, marks a horizontal offset of exactly 0. The
            // horizontal guide works the same way for the vertical offset.
            if (currentTranslation[0] == 0) {
                lineV.setBounds((int) bitmapRect.centerX() - 5, 0, (int) bitmapRect.centerX() + 5, 100);
                lineV.draw(canvas);
                lineV.setBounds((int) bitmapRect.centerX() - 5, (int) (getHeight() - 100), (int) bitmapRect.centerX() + 5, getHeight());
                lineV.draw(canvas);
            }
            if (currentTranslation[1] == 0) {
                lineH.setBounds(0, (int) bitmapRect.centerY() - 5, 100, (int) bitmapRect.centerY() + 5);
                lineH.draw(canvas);
                lineH.setBounds((int) (getWidth() - 100), (int) bitmapRect.centerY() - 5, getWidth(), (int) bitmapRect.centerY() + 5);
                lineH.draw(canvas);
            }
            // A dashed cross through the overlay centre, each arm a quarter of the bounds' width
            // or height, shows when the rotation sits on a multiple of 90.
            if (currentRotation % 90 == 0) {
                canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX(), bitmapRect.centerY() - bitmapRect.height() / 4, linePaint);
                canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX(), bitmapRect.centerY() + bitmapRect.height() / 4, linePaint);
                canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX() - bitmapRect.width() / 4, bitmapRect.centerY(), linePaint);
                canvas.drawLine(bitmapRect.centerX(), bitmapRect.centerY(), bitmapRect.centerX() + bitmapRect.width() / 4, bitmapRect.centerY(), linePaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = width;
        viewHeight = height;
        setOriginalMatrix();
        setAddBitmapMatrix();
    }

    public void setOnOperationListener(OperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        setOriginalMatrix();
        invalidate();
    }

    /**
     * resetPosition true discards all user edits. false keeps the current edits and rescales them
     * so the new bitmap takes the old one's base scale.
     */
    public void setAddBitmap(Bitmap addBitmap, boolean resetPosition) {
        this.addBitmap = addBitmap;
        borderOriginalPoint = new float[8];
        borderOriginalPoint[0] = 0;
        borderOriginalPoint[1] = 0;
        borderOriginalPoint[2] = addBitmap.getWidth();
        borderOriginalPoint[3] = 0;
        borderOriginalPoint[4] = addBitmap.getWidth();
        borderOriginalPoint[5] = addBitmap.getHeight();
        borderOriginalPoint[6] = 0;
        borderOriginalPoint[7] = addBitmap.getHeight();
        if (resetPosition) {
            currentTranslation[0] = 0;
            currentTranslation[1] = 0;
            currentScale = 1;
            currentRotation = 0;
            transformationMatrix.reset();
            setAddBitmapMatrix();
        } else {
            // keep the on-screen size of the previous bitmap
            float scale = MatrixUtils.getScaleX(addOriginalMatrix);
            int bitmapWidth = addBitmap.getWidth();
            int bitmapHeight = addBitmap.getHeight();
            float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
            float viewRatio = (float) viewWidth / (float) viewHeight;
            addOriginalMatrix.reset();
            if (bitmapRatio >= viewRatio) {
                float s = (float) viewWidth / bitmapWidth / 2;
                float dy = (viewHeight - s * bitmapHeight) / 2;
                addOriginalMatrix.postScale(s, s);
                addOriginalMatrix.postTranslate((viewWidth - s * bitmapWidth) / 2, dy);
            } else {
                float s = (float) viewHeight / bitmapHeight / 2;
                float dx = (viewWidth - s * bitmapWidth) / 2;
                addOriginalMatrix.postScale(s, s);
                addOriginalMatrix.postTranslate(dx, (viewHeight - s * bitmapHeight) / 2);
            }
            // The ratio of old to new base scale is folded into the edits. Example: old base 0.25
            // and new base 0.5 give dScale 0.5, so the new bitmap shows at the old base scale. The
            // pivot is still the previous bitmap's bounds centre, because bitmapRect is only
            // refreshed afterwards.
            dScale = scale / MatrixUtils.getScaleX(addOriginalMatrix);
            currentScale *= dScale;
            transformationMatrix.postScale(dScale, dScale, bitmapRect.centerX(), bitmapRect.centerY());
            matrixTemp.set(addOriginalMatrix);
            matrixTemp.postConcat(transformationMatrix);
            setBitmapRect();
        }
        invalidate();
    }

    @Override
    protected void setTranslation() {
        // snap back to the centre when crossing it closely
        if (dTranslationX > 0) {
            if (currentTranslation[0] < 0 && currentTranslation[0] > -20)
                dTranslationX = 0 - currentTranslation[0];
        } else {
            if (currentTranslation[0] > 0 && currentTranslation[0] < 20)
                dTranslationX = 0 - currentTranslation[0];
        }
        if (dTranslationY > 0) {
            if (currentTranslation[1] < 0 && currentTranslation[1] > -20)
                dTranslationY = 0 - currentTranslation[1];
        } else {
            if (currentTranslation[1] > 0 && currentTranslation[1] < 20)
                dTranslationY = 0 - currentTranslation[1];
        }
        // stay centred until the accumulated movement leaves the snap range
        if (currentTranslation[0] == 0) {
            if (Math.abs(translationTempX += dTranslationX) < 40)
                dTranslationX = 0;
        } else
            translationTempX = 0;
        if (currentTranslation[1] == 0) {
            if (Math.abs(translationTempY += dTranslationY) < 40)
                dTranslationY = 0;
        } else
            translationTempY = 0;
        currentTranslation[0] += dTranslationX;
        currentTranslation[1] += dTranslationY;
        transformationMatrix.postTranslate(dTranslationX, dTranslationY);
        matrixTemp.set(addOriginalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    @Override
    protected void setRotation() {
        // snap to multiples of 90 degrees when close to them
        if (dRotation > 0) {
            if (currentRotation < 0 && 0 < Math.abs(currentRotation % 90) && Math.abs(currentRotation % 90) < 5)
                dRotation = Math.abs(currentRotation % 90);
            if (currentRotation > 0 && 85 < Math.abs(currentRotation % 90))
                dRotation = 90 - Math.abs(currentRotation % 90);
        } else {
            if (currentRotation > 0 && 0 < Math.abs(currentRotation % 90) && Math.abs(currentRotation % 90) < 5)
                dRotation = -Math.abs(currentRotation % 90);
            if (currentRotation < 0 && 85 < Math.abs(currentRotation % 90))
                dRotation = Math.abs(currentRotation % 90) - 90;
        }
        // On a multiple of 90, small turns are dropped until their running total reaches 10
        // degrees. The turn that crosses 10 is applied by itself.
        if (currentRotation % 90 == 0) {
            if (Math.abs(rotationTemp += dRotation) < 10)
                dRotation = 0;
        } else {
            rotationTemp = 0;
        }
        // Kept within (-360, 360) with the sign preserved, so -450 becomes -90. The snap checks
        // above rely on that sign.
        currentRotation = (currentRotation + dRotation) % 360;
        transformationMatrix.postRotate(dRotation, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(addOriginalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    @Override
    protected void setScale() {
        // currentScale is a running product. The pivot is the current bounds centre, so the
        // overlay grows or shrinks in place.
        currentScale *= dScale;
        transformationMatrix.postScale(dScale, dScale, bitmapRect.centerX(), bitmapRect.centerY());
        matrixTemp.set(addOriginalMatrix);
        matrixTemp.postConcat(transformationMatrix);
        setBitmapRect();
    }

    @Override
    protected void doubleTap() {
        currentTranslation[0] = 0;
        currentTranslation[1] = 0;
        currentScale = 1;
        currentRotation = 0;
        transformationMatrix.reset();
        matrixTemp.set(addOriginalMatrix);
        setBitmapRect();
        invalidate();
    }

    /**
     * progress is a percentage from 0 to 100. Example: 50 gives 50 * 255 / 100 = 127 with integer
     * division.
     */
    public void setAddBitmapOpacity(int progress) {
        addBitmapPaint.setAlpha(progress * 255 / 100);
        invalidate();
    }
}
