/*
 * Shutter button that can be switched into a floating, draggable mode. In normal mode, a
 * one-finger move beyond an eighth of the view's width or height turns drag mode on. In drag mode,
 * moves change the start and top margins, clamped to the screen, and releasing the button over the
 * anchor point turns drag mode off. Each switch is saved to CameraPreferences and reported to the
 * listener, and the isStateChanged and isMoved flags set during a gesture suppress the click and
 * long click that would follow. Drawing rotates the canvas by a stored angle, draws a ring, and in
 * VOICE_PHOTO mode draws seven sine-animated bars.
 */
package com.prisario.camerapro.views;

import app.camera.CameraPreferences;
import com.prisario.photoeditor.myview.rotate.Rotatable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.app.App;
import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class FloatingShutterButton extends AppCompatImageView implements Rotatable {
    public interface CanDragChangedListener {
        void onCanDragChanged(boolean canDrag);
    }

    /**
     * Anchor point, in the coordinates returned by getGlobalVisibleRect; releasing a dragged
     * button whose visible rect contains it leaves drag mode.
     */
    private int ancherX;
    private int ancherY;
    /**
     * Angle applied to the canvas in onDraw; setRotation is overridden to store it here instead of
     * rotating the view itself.
     */
    private float rotate = 0;
    private boolean vibrationFeedback;
    private boolean canDrag;
    /**
     * Master switch: when false, touches never start a drag or a mode switch.
     */
    private boolean dragEnable;

    private float startX;
    private float startY;
    /**
     * The view's left and top at ACTION_DOWN, compared on release to decide whether the button
     * actually moved.
     */
    private int leftMargin;
    private int topMargin;
    private final Rect visibleRect;
    /**
     * Set when a gesture switched drag mode; it stays set until the next ACTION_DOWN and blocks
     * click and long click.
     */
    private boolean isStateChanged;
    private boolean isMoved;
    private CanDragChangedListener canDragChangedListener;
    private ValueAnimator valueAnimator = null;
    private ShutterButton.ShutterMode mode;
    /*圆环绘制*/
    private int outerCircleWidth;
    private RectF outerCircleRect;
    private int themeColor;
    private Paint mPaint;
    /*录音波畔*/
    private int voiceColumnWidth;
    /**
     * Base heights of the seven voice bars, symmetric about the middle one (6, 12, 20, 12, 20, 12,
     * 6 dp).
     */
    private int[] voiceColumn = new int[7];
    private ValueAnimator voiceAnimator;
    /**
     * Phase of the voice wave in radians, from 0 to 2π.
     */
    private float animatedValue;

    public FloatingShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVibrationFeedback(CameraPreferences.getInstance().isVibrationFeedback());

        canDrag = CameraPreferences.getInstance().isFloatingShutterButton();
        dragEnable = true;
        visibleRect = new Rect();
        themeColor = getResources().getColor(R.color.cameracolorPrimary);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        outerCircleWidth = DensityUtils.dp2px(context, 4);
        mPaint.setStrokeWidth(outerCircleWidth);
        voiceColumnWidth = DensityUtils.dp2px(context, 3.2f);
        // This second call replaces the width set just above, so the ring and the bars are both
        // stroked at voiceColumnWidth; outerCircleWidth only sets the ring's inset in
        // onSizeChanged.
        mPaint.setStrokeWidth(voiceColumnWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // One full 0 to 2π sweep per second, restarting without end, so the bar wave loops
        // smoothly.
        voiceAnimator = ValueAnimator.ofFloat(0, (float) Math.PI * 2);
        voiceAnimator.setInterpolator(new LinearInterpolator());
        voiceAnimator.setDuration(1000);
        voiceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        voiceAnimator.setRepeatMode(ValueAnimator.RESTART);
        voiceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        voiceColumn[0] = voiceColumn[6] = DensityUtils.dp2px(context, 6);
        voiceColumn[5] = voiceColumn[3] = voiceColumn[1] = DensityUtils.dp2px(context, 12);
        voiceColumn[2] = voiceColumn[4] = DensityUtils.dp2px(context, 20);
    }

    public boolean canDrag() {
        return canDrag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int touchCount = event.getPointerCount();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Flags are reset only on ACTION_DOWN, so they hold for the rest of the gesture and
            // are still set when performClick runs on release.
            isStateChanged = false;
            isMoved = false;
        }
        // Only single-finger gestures on a non-transparent button drive dragging or a mode switch;
        // anything else goes straight to the normal dispatch.
        if (dragEnable && getAlpha() > 0 && touchCount == 1) {
            float x = event.getX(), y = event.getY();
            if (canDrag) {
                if (action == MotionEvent.ACTION_DOWN) {
                    startX = x;
                    startY = y;
                    leftMargin = getLeft();
                    topMargin = getTop();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float dx = x - startX;
                    float dy = y - startY;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    // In right-to-left layout the start margin sits on the right, so moving the
                    // finger right must shrink it.
                    float startMarginX = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? (layoutParams.getMarginStart() - dx) : (layoutParams.getMarginStart() + dx);
                    float startMarginY = layoutParams.topMargin + dy;
                    // Clamps the margin so the button stays fully on screen; with a screen width
                    // of 1080 and a button width of 200, a computed 950 becomes 880.
                    startMarginX = startMarginX < 0 ? 0 : (startMarginX > App.screenWidth - getWidth()) ? App.screenWidth - getWidth() : startMarginX;
                    startMarginY = startMarginY < 0 ? 0 : (startMarginY > App.screenHeight - getHeight()) ? App.screenHeight - getHeight() : startMarginY;
                    layoutParams.setMarginStart((int) startMarginX);
                    layoutParams.topMargin = (int) startMarginY;
                    setLayoutParams(layoutParams);
                } else {
                    startX = 0;
                    startY = 0;
                    int dx = Math.abs(getLeft() - leftMargin);
                    int dy = Math.abs(getTop() - topMargin);
                    // A displacement of more than 8 px on either axis counts as a move, which
                    // makes performClick ignore the release.
                    if (dx > 8 || dy > 8) {
                        isMoved = true;
                    }

                    // 恢复初始状态
                    if (getGlobalVisibleRect(visibleRect) && visibleRect.contains(ancherX, ancherY)) {
                        setCanDrag(false);
                        isStateChanged = true;
                        CameraPreferences.getInstance().setFloatingShutterButton(false);
                        if (canDragChangedListener != null) {
                            canDragChangedListener.onCanDragChanged(canDrag);
                        }
                        // Consuming the release here keeps it from reaching the default dispatch,
                        // so dropping the button on the anchor does not also trigger a click.
                        return true;
                    }
                }
            } else {
                if (action == MotionEvent.ACTION_DOWN) {
                    startX = x;
                    startY = y;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float dx = Math.abs(x - startX);
                    float dy = Math.abs(y - startY);
                    // The threshold is an eighth of the size: for a 160 px wide button, a 21 px
                    // horizontal move switches on drag mode. Later moves in the same gesture then
                    // take the drag branch.
                    if (dx > getWidth() >> 3 || dy > getHeight() >> 3) {
                        setCanDrag(true);
                        isStateChanged = true;
                        CameraPreferences.getInstance().setFloatingShutterButton(true);
                        if (canDragChangedListener != null) {
                            canDragChangedListener.onCanDragChanged(canDrag);
                        }
                    }
                }
            }
        }
        // A fully transparent button lets every touch fall through to views below it.
        if (getAlpha() == 0) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    public void drawOuterCircle(Canvas canvas) {//绘制外环
        canvas.drawArc(outerCircleRect, 0, 360, false, mPaint);
    }

    /**
     * Reuses one animator across calls and reads only the first two values (start and end angles),
     * so it needs at least two arguments.
     */
    public ValueAnimator getRotateValueAnimator(float... floats) {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(floats[0], floats[1]);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Routed through the overridden setRotation, so each frame updates the canvas
                    // angle and redraws.
                    setRotation((Float) animation.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(200);
        } else {
            valueAnimator.setFloatValues(floats[0], floats[1]);
        }
        return valueAnimator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotates about the centre before the image is drawn, so the image, ring and bars all turn
        // together.
        canvas.rotate(rotate, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);

        mPaint.setColor(Color.WHITE);
        drawOuterCircle(canvas);

        if (mode == ShutterButton.ShutterMode.VOICE_PHOTO) {//录音波绘制
            mPaint.setStrokeWidth(voiceColumnWidth);
            mPaint.setColor(themeColor);
            int distance = DensityUtils.dp2px(getContext(), 6);
            final int height = getHeight();
            final int width = getWidth();
            final int dw = width / 2;
            double sin;
            float startX, startY, endX, endY;

            for (int i = 0; i < voiceColumn.length; i++) {
                // Each bar is a quarter turn of phase behind the previous one, which makes the
                // heights ripple across the row.
                sin = Math.sin(animatedValue + i * Math.PI / 4);
                // Height swings by a third of the base, using integer division; a base of 60 px
                // ranges from 40 to 80.
                sin = voiceColumn[i] + (voiceColumn[i] / 3) * sin;
                // The middle bar (index 3) sits at the horizontal centre, and lower indices are
                // placed further right, each `distance` apart.
                startX = endX = dw - (i - voiceColumn.length / 2) * distance;
                startY = (float) ((height - sin) / 2);
                endY = (float) ((height + sin) / 2);
                canvas.drawLine(startX, startY, endX, endY, mPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by half the stroke so the ring's outer edge lies inside the view bounds.
        outerCircleRect = new RectF(
                outerCircleWidth / 2.0f,
                outerCircleWidth / 2.0f,
                w - outerCircleWidth / 2.0f,
                h - outerCircleWidth / 2.0f
        );
    }

    @Override
    public boolean performClick() {
        if (isStateChanged || isMoved) {
            return true;
        }
        if (vibrationFeedback) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the vibration happen even when system haptic
            // feedback is turned off.
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        // In drag mode a long press would compete with dragging, so it is swallowed.
        if (canDrag || isStateChanged) {
            return true;
        }
        return super.performLongClick();
    }

    @Override
    public boolean performLongClick(float x, float y) {
        if (canDrag || isStateChanged) {
            return true;
        }
        return super.performLongClick(x, y);
    }

    public void setAncherPosition(int x, int y) {
        ancherX = x;
        ancherY = y;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCanDragChangedListener(CanDragChangedListener canDragChangedListener) {
        this.canDragChangedListener = canDragChangedListener;
    }

    public void setEnableDrag(boolean enable) {
        this.dragEnable = enable;
    }

    public void setMode(ShutterButton.ShutterMode mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    public void setRotation(float rotate) {
        this.rotate = rotate;
        invalidate();
    }

    /**
     * Acts only while the tag, which setVisibility keeps, is true; the tag must be a Boolean or
     * null. It calls super.setVisibility, so the tag is not updated, and a button hidden here can
     * later be shown again by setShow(true).
     */
    public void setShow(boolean show) {
        Object info = getTag();
        if (info != null && ((Boolean) info).booleanValue()) {
            super.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setVibrationFeedback(boolean vibrationFeedback) {
        this.vibrationFeedback = vibrationFeedback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        setTag(visibility == View.VISIBLE);
    }

    public void startVoiceAnimator() {
        // Skips the start when the animator is already running, so a repeated call does not reset
        // the wave's phase.
        if (!voiceAnimator.isStarted() && !voiceAnimator.isRunning()) {
            voiceAnimator.start();
        }
    }

    public void stopVoiceAnimator() {
        // Cancelling leaves animatedValue at its last value, so in VOICE_PHOTO mode the bars stay
        // drawn but stop moving.
        voiceAnimator.cancel();
    }

    @Override
    public void uiRotate(int degrees, boolean animation) {
        if (animation) {
            // Picks the shorter way round: from 270 to 0 the raw difference is -270, which becomes
            // +90, so the animation runs from 270 to 360. A difference of 181 or less is used as
            // it is.
            float animatedEnd = degrees - rotate;
            if (animatedEnd > 181) {
                animatedEnd -= 360;
            } else if (animatedEnd < -181) {
                animatedEnd += 360;
            }
            getRotateValueAnimator(rotate, rotate + animatedEnd).start();
        } else {
            setRotation(degrees);
        }
    }
}
