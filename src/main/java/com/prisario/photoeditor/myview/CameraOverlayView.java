/*
 * Paints the camera preview overlay: an optional rule-of-thirds grid, a shrinking focus ring at
 * the touch point, and corner brackets around detected faces. onFocusTouch starts the ring and
 * schedules run, which hides it; isFocusSuccess recolors the ring and shortens that delay.
 * updateFace stores the faces from each frame, and a handler message posted 300 ms ahead clears
 * them once updates stop. All drawing shares one Paint, so its color, alpha and width are reset
 * before each part.
 */
package com.prisario.photoeditor.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.prisario.photoeditor.utils.CameraPrefs;
import com.lb.library.DensityUtils;

public class CameraOverlayView extends View implements Runnable {

    private boolean isFrontCamera;
    private int displayOrientation;
    /**
     * Counts consecutive face updates; it is reset by an empty update, by clearFace or by the
     * timeout message.
     */
    private int faceFrameCount;
    private boolean isFocusing;
    private float focusX;
    private float focusY;
    private int focusRadius;
    private int focusStokeWidth;
    private int focusColor;

    private Matrix mMatrix;
    private Camera.Face[] mFaces;
    private RectF mRect;
    private ValueAnimator focusValueAnimator;
    private boolean displayGuideLine;
    private Paint paint;
    private final Path faceRectPath;
    /**
     * Message 2 fires when no face update has arrived for 300 ms, then clears the faces and the
     * counter.
     */
    private final Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == 2) {
                faceFrameCount = 0;
                if (mFaces != null && mFaces.length != 0) {
                    mFaces = null;
                    invalidate();
                }
            }
        }
    };

    public CameraOverlayView(Context context, AttributeSet set) {
        super(context, set);
        mRect = new RectF();
        mMatrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        isFocusing = false;
        focusStokeWidth = DensityUtils.dp2px(context, 2);
        // The ring radius animates from 56 dp down to 36 dp over one second.
        focusValueAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(context, 56), DensityUtils.dp2px(context, 36));
        focusValueAnimator.setDuration(1000);
        focusValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                CameraOverlayView.this.focusRadius = (Integer) valueAnimator.getAnimatedValue();
                CameraOverlayView.this.invalidate();
            }
        });
        faceRectPath = new Path();
    }

    public void cancelFocus() {
        // Hides the ring at once, the same way the delayed callback does.
        run();
    }

    public void clearFace() {
        if (this.mFaces != null) {
            this.mFaces = null;
            this.faceFrameCount = 0;
            this.invalidate();
        }
    }

    public void isFocusSuccess(boolean success) {
        focusColor = success ? Color.GREEN : Color.WHITE;
        invalidate();
        // Replaces the pending 3200 ms hide with one 500 ms away, so the result color shows only
        // briefly.
        removeCallbacks(this);
        postDelayed(this, 500);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        int h = getHeight();
        int w = getWidth();
        int y = 0;
        int x = 0;
        if (displayGuideLine) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(126);
            // Grid lines use half the focus stroke width and about half opacity.
            paint.setStrokeWidth((float) (focusStokeWidth >> 1));
            canvas.drawLine((float) x + (float) w / 3.0F, (float) y,
                    (float) x + (float) w / 3.0F, (float) y + (float) h,
                    paint);
            canvas.drawLine((float) x + (2 * (float) w) / 3.0F, (float) y,
                    (float) x + (2 * (float) w) / 3.0F, (float) y + (float) h,
                    paint);
            canvas.drawLine((float) x, (float) y + (float) h / 3.0F,
                    (float) x + (float) w,
                    (float) y + (float) h / 3.0F,
                    paint);
            canvas.drawLine((float) x, (float) y + (2 * (float) h) / 3.0F,
                    (float) x + (float) w,
                    (float) y + (2 * (float) h) / 3.0F,
                    paint);
        }
        if (isFocusing) {
            paint.setAlpha(255);
            paint.setColor(focusColor);
            paint.setStrokeWidth(focusStokeWidth);
            canvas.drawCircle(this.focusX, this.focusY, this.focusRadius, paint);
        }
        if (mFaces != null && mFaces.length > 0) {
            // Map camera face coordinates (-1000..1000) onto the view
            mMatrix.reset();
            // Mirrors x for the front camera, then rotates to the display orientation.
            mMatrix.setScale(this.isFrontCamera ? -1 : 1, 1);
            mMatrix.postRotate(this.displayOrientation);
            // Face rects arrive in the -1000..1000 range; scaling by size/2200 and then centering
            // maps them into about 91% of the view. Example: w = 1100 gives a scale of 0.5, so x
            // from -1000 to 1000 lands on 50 to 1050.
            this.mMatrix.postScale(w / 2200.0F, h / 2200.0F);
            this.mMatrix.postTranslate(w / 2.0F, h / 2.0F);
            paint.setAlpha(255);
            paint.setStrokeWidth(focusStokeWidth);
            paint.setColor(0xfff8d74a);
            for (Camera.Face face : mFaces) {
                mRect.set(face.rect);
                this.mMatrix.mapRect(this.mRect);
                int wdith = (int) this.mRect.width();
                int height = (int) this.mRect.height();
                // Example: a 240 by 240 rect gives a length of 20 for each rounded corner, and
                // arms of 60 along each edge.
                int length = (wdith + height) / 24;
                int minus = wdith / 4;
                int plus = height / 4;
                // Draw only the four rounded corners of the face rectangle
                this.faceRectPath.rewind();
                this.faceRectPath.moveTo(this.mRect.left, this.mRect.top + (float) plus);
                this.faceRectPath.lineTo(this.mRect.left, this.mRect.top + (float) length);
                this.faceRectPath.quadTo(this.mRect.left, this.mRect.top, this.mRect.left + (float) length,
                        this.mRect.top);
                this.faceRectPath.lineTo(this.mRect.left + (float) plus, this.mRect.top);
                this.faceRectPath.moveTo(this.mRect.right - (float) minus, this.mRect.top);
                this.faceRectPath.lineTo(this.mRect.right - (float) length, this.mRect.top);
                this.faceRectPath.quadTo(this.mRect.right, this.mRect.top, this.mRect.right, this.mRect.top + (float) length);
                this.faceRectPath.lineTo(this.mRect.right, this.mRect.top + (float) plus);
                this.faceRectPath.moveTo(this.mRect.right, this.mRect.bottom - (float) plus);
                this.faceRectPath.lineTo(this.mRect.right, this.mRect.bottom - (float) length);
                this.faceRectPath.quadTo(this.mRect.right, this.mRect.bottom, this.mRect.right - (float) length,
                        this.mRect.bottom);
                this.faceRectPath.lineTo(this.mRect.right - (float) plus, this.mRect.bottom);
                this.faceRectPath.moveTo(this.mRect.left + (float) minus, this.mRect.bottom);
                this.faceRectPath.lineTo(this.mRect.left + (float) length, this.mRect.bottom);
                this.faceRectPath.quadTo(this.mRect.left, this.mRect.bottom, this.mRect.left, this.mRect.bottom - (float) length);
                this.faceRectPath.lineTo(this.mRect.left, this.mRect.bottom - (float) plus);
                canvas.drawPath(this.faceRectPath, this.paint);
            }
        }

    }

    public void onFocusTouch(float x, float y) {
        this.focusX = x;
        this.focusY = y;
        isFocusing = true;
        this.focusColor = Color.WHITE;
        isFocusing = true;
        invalidate();
        // A running animation is cancelled and restarted, so the ring shrinks again from full size
        // at the new point.
        if (!focusValueAnimator.isRunning() && !focusValueAnimator.isStarted()) {
            focusValueAnimator.start();
        } else {
            focusValueAnimator.cancel();
            focusValueAnimator.start();
        }
        removeCallbacks(this);
        // Hides the ring after 3.2 s unless a focus result shortens the wait.
        postDelayed(this, 3200);

    }

    @Override
    public void run() {
        // cancelFocus also calls this, so any pending hide is dropped.
        this.removeCallbacks(this);
        this.isFocusing = false;
        this.invalidate();
    }

    public void updateFace(Camera.Face[] objects, int displayOrientation, boolean isFrontCamera) {
        // An empty frame resets the counter, so faces that appear later are drawn again.
        if (objects == null || objects.length == 0) {
            faceFrameCount = 0;
        }
        mHandler.removeMessages(2);
        // Pushes the clearing message back; it fires only after 300 ms with no update.
        mHandler.sendEmptyMessageDelayed(2, 300);
        this.displayOrientation = displayOrientation;
        this.isFrontCamera = isFrontCamera;
        // After more than 80 consecutive updates the faces are no longer drawn, until the counter
        // is reset.
        if (++this.faceFrameCount > 80)
            this.mFaces = null;
        else
            this.mFaces = objects;
        invalidate();
    }

    public void updateGridEnable() {
        // The flag is read only here, so a changed preference shows after this call and the next
        // redraw.
        displayGuideLine = CameraPrefs.getInstance().isDisplayGuideLine();
    }

}
