/*
 * Draws the layer laid over the camera preview and turns touches on it into camera gestures.
 * onDraw paints, in order, the focus circle, the count-down digit, face frames, the composition
 * grid chosen by lineType, the straighten crosshair and auto-level box, collage masks with a cell
 * indicator in the beauty and photo modules, and the level-spirit crosses; setters store state and
 * call invalidate. Touches pass through a scale detector and a GestureDetector, whose results go
 * to GestureListener. The focus circle follows its own timeline: startFocusAnim, a shrink on
 * finger up, setFocusEnd, then a delayed hide and exposure reset. A main-looper Handler drives the
 * count-down one second per tick and the faster beeps of its last two seconds.
 */
package com.prisario.camerapro.views;

import app.camera.CameraPreferences;
import app.camera.ShutterSoundPlayer;
import app.camera2.CameraController;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.dialog.MoreView;
import com.prisario.camerapro.entity.AutoLevelClipData;
import com.prisario.camerapro.module.beauty.BeautyModule;
import com.prisario.camerapro.module.photo.PhotoModule;
import com.prisario.photoeditor.utils.PointUtils;
import com.prisario.photoeditor.view.gesture.ScaleGestureDetector;
import com.lb.library.DensityUtils;
import com.lb.library.SimpleAnimatorListener;

import photo.selfie.beauty.candy.camera.R;

/**
 * Registered in init as the scale detector's listener; the onScale callbacks below pass pinch
 * events on to the GestureListener.
 */
public class CameraOverlayView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    private final float GOLDEN_SECTION = 0.618034f;
    /**
     * Posted by cancelFocus 5 s after the focus circle hides. It resets focus and exposure
     * compensation on the CameraController and tells the FocusListener, but does nothing if a new
     * focus started or focus was locked in the meantime. resetExposureValue and supportExposure
     * remove it from the queue.
     */
    private final Runnable delayResetExposureCompensation;
    private Rect activeArraySize;
    private boolean autoLevel;
    private AutoLevelClipData autoLevelClipData;
    private float centerX;
    private float centerY;
    private int circleRadius;
    /**
     * Side of the collage indicator square, 60 dp in pixels, which the picture modes split into
     * halves or thirds.
     */
    private int collageSquareSize;
    private Rect countDownTextRect = new Rect();
    private int countDownTextSize;
    private String countDownText = "";
    /**
     * Grows countDownTextSize from 48 sp to 120 sp over each one-second tick; onDraw doubles that
     * size and fades the digit as it grows.
     */
    private ValueAnimator countDownValueAnimator;
    private Paint coverPaint;
    private int currentPicture;
    private Point centerPnt = new Point();
    private int density;
    /**
     * Runs cancelFocus(true) to hide the focus circle. It is posted 2 s after setFocusEnd or
     * stopExposure when focus is not locked, and removed whenever a new tap focus or long press
     * begins.
     */
    public Runnable focusEndDelayRunnable;
    /**
     * Current focus-circle radius in pixels, driven by focusValueAnimator or scaleAnimator or set
     * to LOCK_START_SIZE on long press; comparing it with RECT_SIZE decides whether a finger-up
     * should animate.
     */
    private int focusCircleSize;
    private int focusCircleWidth;
    private FocusListener focusListener;
    private ValueAnimator focusValueAnimator;
    private GestureDetector gestureDetector;
    private GestureListener gestureListener;
    private int gridLineColor;
    private int hLine;
    /**
     * True while no count-down digit is drawn. It is set true in init and by countDownEnd, and set
     * false by startCountDown, so onDraw keeps showing the last digit until countDownEnd is
     * called.
     */
    private boolean isCountDownFinished;
    private boolean isFront;
    private boolean isLockFocus;
    private boolean isScaling;
    private boolean isSupportExposure;
    private boolean isSupportLock;
    private float lineLength;
    /**
     * Grid style read from CameraPreferences in init and changed by setGridEnable: 1 thirds, 2
     * golden-section lines, 3, 4, 8 and 9 a golden spiral and its mirrors, 5 three columns with a
     * centre row, 6 and 7 a diagonal with perpendiculars; any other value draws no grid.
     */
    private int lineType;
    private boolean mPlayCountDownBeep;
    /**
     * Seconds still to show. countDown displays the value and then decrements it, so it reaches 0
     * one tick after the digit 1 appears.
     */
    private int mRemainingSecs;
    private Paint mSpiritPaint;
    private CountDownFinishedListener onCountDownFinishedListener;
    private int orientation;
    private Paint paint;
    private float radius;
    private RectF rectF;
    /**
     * Device roll in degrees, set by setAngle(int, boolean, boolean). onDraw rotates the
     * straighten and auto-level figures by its negative, and getAutoLevelClipData can use it
     * instead of asking the CameraController.
     */
    private int rollAngle;
    private ValueAnimator scaleAnimator;
    private ScaleGestureDetector scaleGestureDetector;
    private Face[] faces;
    /**
     * Face count of the last non-null detection result, -1 until one arrives; together with
     * detectCount it limits how long an unchanging face count keeps frames on screen.
     */
    int faceCount;
    /**
     * Number of consecutive results whose face count equals faceCount; reset to 0 when the count
     * changes.
     */
    int detectCount;
    private boolean showFaceRect;
    private boolean showStraighten;
    private float singleTapUpX;
    private float singleTapUpY;
    /**
     * Pixel position of the moving level-spirit cross, updated by setAngle(float, float) only
     * while both angles are within 15 degrees.
     */
    private PointF spiritPoint;
    /**
     * True while the focus circle is drawn; it also blocks the delayed exposure reset.
     */
    private boolean startFocus;
    private int startTextSize;
    private int straightenColor;
    private Paint straightenPaint;
    private int strokeColor;
    private int themeColor;
    private int themeColor60;
    private int vLine;
    private boolean zoomSupported;
    /**
     * True when either spirit angle exceeds 15 degrees, which hides the level-spirit crosses. It
     * starts true, so nothing is drawn before the first setAngle(float, float) call.
     */
    private boolean outLimit;
    /**
     * Focus-circle radius at the start of a long-press lock, 72 dp in pixels.
     */
    private int LOCK_START_SIZE;
    /**
     * Resting focus-circle radius, 36 dp in pixels, where both focus animations end.
     */
    private int RECT_SIZE;
    /**
     * Handler message codes: 1 and 2 repeat the beep during the last two seconds, and 3 advances
     * the count-down by one second.
     */
    private int HANDLER_WHAT_COUNT_DOWN_2;
    private int HANDLER_WHAT_COUNT_DOWN_1;
    private int HANDLER_WHAT_COUNT_DOWN_OTHER;
    /**
     * Bound to the main looper, so delayed count-down messages and the listener callbacks they
     * trigger run on the UI thread.
     */
    private Handler mHandler;

    public CameraOverlayView(Context context) {
        this(context, null);
    }

    public CameraOverlayView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CameraOverlayView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        outLimit = true;
        HANDLER_WHAT_COUNT_DOWN_2 = 2;
        HANDLER_WHAT_COUNT_DOWN_1 = 1;
        HANDLER_WHAT_COUNT_DOWN_OTHER = 3;
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Codes 1 and 2 re-post themselves every 160 ms and 260 ms while beeping is on,
                // then fall through to playBeep, so the last two seconds beep faster than once per
                // second. countDown removes both codes before each new tick, which ends the
                // previous chain.
                if (message.what == CameraOverlayView.this.HANDLER_WHAT_COUNT_DOWN_1) {
                    if (CameraOverlayView.this.mPlayCountDownBeep) {
                        CameraOverlayView.this.mHandler.sendEmptyMessageDelayed(CameraOverlayView.this.HANDLER_WHAT_COUNT_DOWN_1, 160);
                    } else {
                        return;
                    }
                } else if (message.what == CameraOverlayView.this.HANDLER_WHAT_COUNT_DOWN_2) {
                    if (CameraOverlayView.this.mPlayCountDownBeep) {
                        CameraOverlayView.this.mHandler.sendEmptyMessageDelayed(CameraOverlayView.this.HANDLER_WHAT_COUNT_DOWN_2, 260);
                    } else {
                        return;
                    }
                } else if (message.what == CameraOverlayView.this.HANDLER_WHAT_COUNT_DOWN_OTHER) {
                    // Code 3 is the one-second tick. countDown shows the next digit or, at zero,
                    // reports completion; onCountDownTick is called after it in both cases,
                    // including the final call that already fired onCountDownFinished.
                    CameraOverlayView.this.countDown();
                    if (CameraOverlayView.this.onCountDownFinishedListener != null) {
                        CameraOverlayView.this.onCountDownFinishedListener.onCountDownTick();
                        return;
                    }
                    return;
                } else {
                    return;
                }
                // Reached only from codes 1 and 2 when beeping is enabled.
                ShutterSoundPlayer.getInstance().playBeep();
            }
        };
        delayResetExposureCompensation = new Runnable() {
            public void run() {
                if (!CameraOverlayView.this.startFocus && !CameraOverlayView.this.isLockFocus) {
                    CameraController.getInstance().resetFocus();
                    CameraController.getInstance().resetExposureCompensation();
                    CameraOverlayView.this.resetExposureValue();
                }
            }
        };
        focusEndDelayRunnable = new Runnable() {
            public void run() {
                CameraOverlayView.this.cancelFocus(true);
            }
        };
        // -1 means no face result has been seen yet, so setFaceRect adopts the first count instead
        // of treating it as a change.
        faceCount = -1;
        detectCount = 0;
        init(context);
    }

    /**
     * Called on every single-finger ACTION_UP. If the radius is not at RECT_SIZE, for instance
     * still shrinking after a tap or enlarged to LOCK_START_SIZE by a long press, it stops the tap
     * animation and runs scaleAnimator, which ends at RECT_SIZE. Its end listener snaps the size
     * and calls setFocusEnd, and the FocusListener hears onLockExposureStart at once. When the
     * size already equals RECT_SIZE nothing happens.
     */
    private void startCircleSizeAnim() {
        if (focusCircleSize != RECT_SIZE) {
            if (focusValueAnimator.isRunning()) {
                focusValueAnimator.cancel();
            }
            // scaleAnimator is built once, with the radius at that moment as its start value, and
            // later calls reuse it.
            if (scaleAnimator == null) {
                scaleAnimator = ObjectAnimator.ofInt(new int[]{focusCircleSize, RECT_SIZE});
            }
            if (scaleAnimator.isRunning()) {
                scaleAnimator.cancel();
            }
            // Listeners are cleared before new ones are added, so reusing the animator does not
            // stack duplicate update and end callbacks.
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator.removeAllListeners();
            scaleAnimator.addUpdateListener(new AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    CameraOverlayView.this.focusCircleSize = (Integer) valueAnimator.getAnimatedValue();
                    CameraOverlayView.this.invalidate();
                }
            });
            // Animator.cancel also delivers onAnimationEnd, so setFocusEnd runs even when a new
            // tap cancels this shrink.
            scaleAnimator.addListener(new SimpleAnimatorListener() {
                public void onAnimationEnd(Animator animator) {
                    CameraOverlayView.this.focusCircleSize = RECT_SIZE;
                    CameraOverlayView.this.setFocusEnd();
                }
            });
            scaleAnimator.start();
            // Notified when the shrink starts, not when it ends.
            if (focusListener != null) {
                focusListener.onLockExposureStart();
            }
        }
    }


    /**
     * Hides the focus circle if it is shown and does nothing when it is already hidden. With
     * resetExposure set and exposure supported, it schedules delayResetExposureCompensation for 5
     * s later. Timeline after a tap: setFocusEnd at t, circle hidden at t+2 s by
     * focusEndDelayRunnable, focus and exposure reset at t+7 s unless a new focus or lock comes
     * first.
     */
    public void cancelFocus(boolean resetExposure) {
        if (startFocus) {
            startFocus = false;
            invalidate();
            if (resetExposure && isSupportExposure) {
                postDelayed(delayResetExposureCompensation, 5000);
            }
        }
    }


    /**
     * One tick. When mRemainingSecs is 0 it reports onCountDownFinished and stops. Otherwise it
     * shows the current value, restarts the grow animation, beeps if enabled, queues the next tick
     * in 1 s and decrements. Trace for startCountDown(3): it shows 3; then 2, with fast beeps
     * every 260 ms starting 250 ms in; then 1, with beeps every 160 ms from 125 ms; a fourth tick
     * finds 0 and finishes about 3 s after the start.
     */
    public void countDown() {
        // Stops the fast-beep chain of the previous second, so only the current second's chain
        // runs.
        mHandler.removeMessages(HANDLER_WHAT_COUNT_DOWN_1);
        mHandler.removeMessages(HANDLER_WHAT_COUNT_DOWN_2);
        if (mRemainingSecs == 0) {
            CountDownFinishedListener listener = onCountDownFinishedListener;
            if (listener != null) {
                listener.onCountDownFinished();
            }
            return;
        }
        // Starts the fast-beep chain only for the last two seconds; larger values get just the
        // single beep below.
        if (mRemainingSecs == 2) {
            mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_COUNT_DOWN_2, 250);
        } else if (mRemainingSecs == 1) {
            mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_COUNT_DOWN_1, 125);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(mRemainingSecs);
        countDownText = sb.toString();
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_COUNT_DOWN_OTHER, 1000);
        countDownValueAnimator.start();
        if (mPlayCountDownBeep) {
            ShutterSoundPlayer.getInstance().playBeep();
        }
        mRemainingSecs--;
    }

    /**
     * Cancels every pending count-down message, which also ends any beep chain, then hides the
     * digit and resets the text size. Without this, queued ticks would keep calling countDown.
     */
    public void countDownEnd() {
        mHandler.removeMessages(HANDLER_WHAT_COUNT_DOWN_1);
        mHandler.removeMessages(HANDLER_WHAT_COUNT_DOWN_2);
        mHandler.removeMessages(HANDLER_WHAT_COUNT_DOWN_OTHER);
        isCountDownFinished = true;
        countDownTextSize = startTextSize;
        mRemainingSecs = 0;
        invalidate();
    }

    /**
     * Returns null unless auto-level is on. Otherwise it computes the same tilted rectangle that
     * onDraw outlines. A segment runs from the left edge to the right edge, with end heights set
     * by the tilt, and its length is projected onto axes turned by PointUtils.angle of that
     * segment plus the roll. The sizes are written as fractions of the view into the one shared
     * autoLevelClipData, which later calls overwrite. useCurrentAngle picks the stored rollAngle
     * over a fresh CameraController reading.
     */
    public AutoLevelClipData getAutoLevelClipData(boolean useCurrentAngle) {
        if (autoLevel) {
            int angle;
            if (useCurrentAngle) {
                angle = rollAngle;
            } else {
                angle = CameraController.getInstance().getRollAngle();
            }
            // Only the tilt within the current 90-degree quadrant matters; for example, 100 gives
            // 10.
            int tilt = angle % 90;
            // Vertical position of the level line's left end for the tilt within the current quadrant
            double offsetRatio = (tilt <= 45 ? Math.sin(tilt * 0.03490658503988659d) * 45.0d
                    : Math.sin(tilt * 0.03490658503988659d) * -45.0d + 90.0d) / 90.0d;
            // The factor is π/90, so the sine takes twice the tilt, and the ratio climbs from 0 at
            // tilt 0 to 0.5 at 45, then toward 1 near 90. Tilt 15 gives sin 30° × 45 / 90 = 0.25,
            // so startY is a quarter of the height and endY three quarters.
            float startY = (float) (getHeight() * offsetRatio);
            int width = getWidth();
            float endY = getHeight() - startY;
            float degrees = PointUtils.angle(0, startY, width, endY) + angle;
            double hypot = Math.hypot(0 - width, startY - endY);
            // clipWidth and clipHeight are the segment length resolved along and across that
            // angle; both are absolute values, so the sign of the angle does not matter.
            double clipWidth = Math.abs(Math.cos(Math.toRadians(degrees)) * hypot);
            double clipHeight = Math.abs(Math.sin(Math.toRadians(degrees)) * hypot);
            autoLevelClipData.angle = angle;
            // For rolls inside 45–135 or 225–315 degrees, the width is divided by the view height
            // and the height by the view width, which swaps the axes.
            if ((angle > 45 && angle < 135) || (angle > 225 && angle < 315)) {
                autoLevelClipData.widthRatio = clipWidth / getHeight();
                autoLevelClipData.heightRatio = clipHeight / getWidth();
            } else {
                autoLevelClipData.widthRatio = clipWidth / getWidth();
                autoLevelClipData.heightRatio = clipHeight / getHeight();
            }
            return autoLevelClipData;
        }
        return null;
    }

    /**
     * Loads colours and the grid preference, converts dp and sp sizes to pixels for the current
     * display, and builds the animators, gesture detectors and paints. The constructor calls it
     * after creating its handler and runnables, so draw and touch code can rely on the objects
     * made here.
     */
    public void init(Context context) {
        showFaceRect = true;
        Resources resources = getResources();
        themeColor = resources.getColor(R.color.cameracolorPrimary);
        themeColor60 = getResources().getColor(R.color.cameracolorPrimary_60);
        lineType = CameraPreferences.getInstance().getLineType();
        rectF = new RectF();
        centerX = 0.0f;
        centerY = 0.0f;
        radius = 0.0f;
        gridLineColor = Color.argb(125, 255, 255, 255);
        RECT_SIZE = DensityUtils.dp2px(context, 36.0f);
        LOCK_START_SIZE = DensityUtils.dp2px(context, 72.0f);
        focusCircleWidth = DensityUtils.dp2px(context, 1.0f);
        focusCircleSize = RECT_SIZE;
        isSupportLock = true;
        // Tap focus animation: the radius shrinks from 56 dp to RECT_SIZE over 1 s. It has no end
        // listener of its own.
        focusValueAnimator = ValueAnimator.ofInt(new int[]{DensityUtils.dp2px(context, 56.0f), RECT_SIZE});
        focusValueAnimator.setDuration(1000);
        focusValueAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                CameraOverlayView.this.focusCircleSize = (Integer) valueAnimator.getAnimatedValue();
                CameraOverlayView.this.invalidate();
            }
        });
        // Pinch events go to this view's onScale callbacks; onTouchEvent feeds the detector only
        // when zoom is supported.
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        scaleGestureDetector.setMinSpan(5);
        scaleGestureDetector.setSpanSlop(5);
        scaleGestureDetector.setQuickScaleEnabled(false);
        gestureDetector = new GestureDetector(context, new SimpleOnGestureListener() {
            public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
                if (!isScaling) {
                    if (upEvent == null || downEvent == null) {
                        return false;
                    }
                    // A leftward fling faster than 300 px/s, with vertical speed under 2000 px/s,
                    // opens filters. Otherwise, a swipe that moves under 72 dp sideways and over
                    // 144 dp vertically switches cameras; a slow swipe with dx of 40 dp and dy of
                    // 200 dp does so. Flings are ignored while a pinch is in progress.
                    if (velocityX < -300.0f && Math.abs(velocityY) < 2000.0f) {
                        if (gestureListener != null) {
                            gestureListener.onFlingOpenFilter();
                        }
                    } else if (Math.abs(upEvent.getX() - downEvent.getX()) < ((float) DensityUtils.dp2px(context, 72.0f)) && Math.abs(upEvent.getY() - downEvent.getY()) > ((float) DensityUtils.dp2px(context, 144.0f)) && gestureListener != null) {
                        gestureListener.onFlingSwitchCamera();
                    }
                    return super.onFling(downEvent, upEvent, velocityX, velocityY);
                }
                return false;
            }

            // Long press locks focus at the press point: the circle turns white at
            // LOCK_START_SIZE, any pending hide is cancelled, and isLockFocus stops the later
            // auto-hide and exposure reset. The finger-up that follows shrinks the circle, and
            // setFocusEnd passes the lock to the CameraController. Ignored after
            // supportLock(false).
            public void onLongPress(MotionEvent motionEvent) {
                if (isSupportLock) {
                    startFocus = true;
                    strokeColor = -1;
                    singleTapUpX = motionEvent.getX();
                    singleTapUpY = motionEvent.getY();
                    focusCircleSize = LOCK_START_SIZE;
                    removeCallbacks(focusEndDelayRunnable);
                    isLockFocus = true;
                    if (gestureListener != null) {
                        gestureListener.onLongPress(singleTapUpX, singleTapUpY);
                    }
                }
            }

            // Passes the tap on with its coordinates unless no listener is set or a picture is
            // being taken; it returns true either way.
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (!(gestureListener == null || CameraController.getInstance().isTakingPicture())) {
                    singleTapUpX = motionEvent.getX();
                    singleTapUpY = motionEvent.getY();
                    gestureListener.onSingleTapUp(singleTapUpX, singleTapUpY);
                }
                return true;
            }
        });
        // Count-down digit size grows from 48 sp to 120 sp over each one-second tick; countDown
        // restarts the animator every second.
        startTextSize = DensityUtils.sp2px(context, 48.0f);
        int endTextSize = DensityUtils.sp2px(context, 120.0f);
        countDownValueAnimator = ValueAnimator.ofInt(new int[]{startTextSize, endTextSize});
        countDownValueAnimator.setDuration(1000);
        countDownValueAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                countDownTextSize = (Integer) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. onDraw reuses this one Paint across its sections, and
        // each section sets its own colour, style and width first.
        paint = new Paint(1);
        isCountDownFinished = true;
        coverPaint = new Paint();
        // 0x99000000, a translucent black for the collage masks.
        coverPaint.setColor(-1728053248);
        straightenColor = getResources().getColor(R.color.cameracolorPrimary);
        straightenPaint = new Paint(1);
        straightenPaint.setStrokeWidth(3.0f);
        straightenPaint.setStyle(Style.STROKE);
        circleRadius = DensityUtils.dp2px(context, 40.0f);
        hLine = DensityUtils.dp2px(context, 100.0f);
        vLine = DensityUtils.dp2px(context, 60.0f);
        autoLevelClipData = new AutoLevelClipData();
        collageSquareSize = DensityUtils.dp2px(context, 60.0f);
        currentPicture = 0;
        mSpiritPaint = new Paint();
        mSpiritPaint.setStrokeWidth(1.0f);
        spiritPoint = new PointF();
        // 2 dp in pixels. The level-spirit cross moves this many pixels per degree, and its arms
        // are three times this long.
        density = DensityUtils.dp2px(context, 2.0f);
    }

    public boolean isCountDownFinish() {
        return isCountDownFinished;
    }

    public boolean isScaling() {
        return isScaling;
    }

    /**
     * Draws the layers in a fixed order, later ones on top. It reads the state left by setters and
     * touch handlers and writes back only paint settings, the spiral scratch fields and the sensor
     * parameters it fetches lazily.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Focus circle at the last tap or long-press point: white while focusing, theme colour
        // after setFocusEnd.
        if (startFocus) {
            paint.setStrokeWidth((float) focusCircleWidth);
            paint.setColor(strokeColor);
            paint.setStyle(Style.STROKE);
            canvas.drawCircle(singleTapUpX, singleTapUpY, (float) focusCircleSize, paint);
        }
        if (!isCountDownFinished) {
            // The digit is drawn at twice the animated size. Alpha drops one step per pixel of
            // growth, capped at 255, so 100 px of growth gives alpha 155. The baseline sits half
            // the text height below the middle, which centres the digit vertically.
            paint.setTextSize((float) (countDownTextSize * 2));
            paint.setStyle(Style.FILL);
            float measureText = paint.measureText(countDownText);
            Paint textPaint = paint;
            String text = countDownText;
            textPaint.getTextBounds(text, 0, text.length(), countDownTextRect);
            int alphaOffset = Math.min(countDownTextSize - startTextSize, 255);
            paint.setColor(Color.argb(255 - alphaOffset, 255, 255, 255));
            canvas.drawText(countDownText, ((float) width - measureText) / 2.0f, (float) ((countDownTextRect.height() + height) >> 1), paint);
        }
        // Face frames are drawn only while showFaceRect is set and the last result holds faces.
        if (showFaceRect && faces != null && faces.length > 0) {
            // Sensor size, orientation and facing are fetched on first use unless
            // updateFaceParameter supplied them; without a sensor size no frames are drawn.
            if (activeArraySize == null) {
                activeArraySize = CameraController.getInstance().getActiveArraySize();
                orientation = CameraController.getInstance().getSensorOrientation();
                isFront = CameraController.getInstance().isFrontCamera();
            }
            if (activeArraySize != null) {
                paint.setColor(themeColor);
                paint.setStrokeWidth((float) focusCircleWidth);
                paint.setStyle(Style.STROKE);
                for (Face face : faces) {
                    Rect bounds = face.getBounds();
                    // The sensor is landscape: its x axis maps to the view's height
                    float sensorXScale = ((float) height) / ((float) activeArraySize.width());
                    // Worked example: a 4000×3000 sensor and a 1080×1440 view give both scales as
                    // 0.36, so bounds 1000, 1000, 2000, 1500 become 360, 360, 720, 540, which is
                    // 360 wide and 180 high.
                    float sensorYScale = ((float) width) / ((float) activeArraySize.height());
                    int left = (int) (((float) bounds.left) * sensorXScale);
                    int top = (int) (((float) bounds.top) * sensorYScale);
                    int right = (int) (((float) bounds.right) * sensorXScale);
                    int bottom = (int) (((float) bounds.bottom) * sensorYScale);
                    int faceWidth = right - left;
                    int faceHeight = bottom - top;
                    // Grow the shorter side so the frame is square
                    if (faceWidth > faceHeight) {
                        // In that example each side grows by 90, so top becomes 270 and bottom
                        // 630, giving a 360-pixel square.
                        int delta = (faceWidth - faceHeight) / 2;
                        top -= delta;
                        bottom += delta;
                    } else if (faceWidth < faceHeight) {
                        int delta = (faceHeight - faceWidth) / 2;
                        left -= delta;
                        right += delta;
                    }
                    // Sensor y becomes view x counted from the right. For the front camera, sensor
                    // x also becomes view y counted from the bottom. The back-camera example draws
                    // from 450, 360 to 810, 720.
                    if (isFront) {
                        canvas.drawRoundRect((float) (width - bottom), (float) (height - right), (float) (width - top), (float) (height - left), 10.0f, 10.0f, paint);
                    } else {
                        canvas.drawRoundRect((float) (width - bottom), (float) left, (float) (width - top), (float) right, 10.0f, 10.0f, paint);
                    }
                }
            }
        }
        // All grid lines share a half-transparent white with a 1 px stroke.
        paint.setColor(gridLineColor);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1.0f);
        int gridType = lineType;
        // Rule of thirds: verticals at width/3 and 2·width/3, horizontals at height/3 and height −
        // height/3.
        if (gridType == 1) {
            int columnWidth = width / 3;
            int rowHeight = height / 3;
            float firstColumn = (float) columnWidth;
            canvas.drawLine(firstColumn, 0.0f, firstColumn, (float) height, paint);
            int secondColumnX = columnWidth * 2;
            float secondColumn = (float) secondColumnX;
            canvas.drawLine(secondColumn, 0.0f, secondColumn, (float) height, paint);
            float firstRow = (float) rowHeight;
            canvas.drawLine(0.0f, firstRow, (float) width, firstRow, paint);
            int secondRowY = height - rowHeight;
            float secondRow = (float) secondRowY;
            canvas.drawLine(0.0f, secondRow, (float) width, secondRow, paint);
        } else if (gridType == 2) {
            // Lines at 0.381966 and 0.618034 of each side, the golden section and its complement.
            float viewWidth = (float) width;
            float firstColumn = viewWidth * 0.381966f;
            float viewHeight = (float) height;
            canvas.drawLine(firstColumn, 0.0f, firstColumn, viewHeight - 1.0f, paint);
            float secondColumn = viewWidth * 0.618034f;
            canvas.drawLine(secondColumn, 0.0f, secondColumn, viewHeight - 1.0f, paint);
            float firstRow = viewHeight * 0.381966f;
            canvas.drawLine(0.0f, firstRow, viewWidth - 1.0f, firstRow, paint);
            float secondRow = viewHeight * 0.618034f;
            canvas.drawLine(0.0f, secondRow, viewWidth - 1.0f, secondRow, paint);
        } else if (gridType == 3 || gridType == 4 || gridType == 8 || gridType == 9) {
            // Golden spiral inside a centred golden rectangle
            int spiralHeight;
            // Fits a golden rectangle, width to height 0.618, into the view. A view narrower than
            // that uses the full width and is centred vertically; otherwise the full height is
            // used, centred horizontally. For 1080×1920, 0.5625 < 0.618, so the spiral box is
            // 1080×1747 with offsetY 86.
            int offsetX;
            int spiralWidth;
            int offsetY;
            float viewWidth = (float) width;
            float viewHeight = (float) height;
            float ratio = 0.618034f;
            if (viewWidth / viewHeight < 0.618034f) {
                spiralHeight = (int) (viewWidth / ratio);
                offsetY = (height - spiralHeight) / 2;
                spiralWidth = width;
                offsetX = 0;
            } else {
                spiralWidth = (int) (viewHeight * ratio);
                offsetX = (width - spiralWidth) / 2;
                offsetY = 0;
                spiralHeight = height;
            }
            // The mirror variants flip about the view centre: 4 horizontally, 8 vertically, 9
            // both. restoreToCount later undoes these flips and the translate.
            int save = canvas.save();
            if (lineType == 4) {
                canvas.scale(-1.0f, 1.0f, (float) (width / 2), (float) (height / 2));
            } else if (lineType == 8) {
                canvas.scale(1.0f, -1.0f, (float) (width / 2), (float) (height / 2));
            } else if (lineType == 9) {
                canvas.scale(-1.0f, -1.0f, (float) (width / 2), (float) (height / 2));
            }
            canvas.translate((float) offsetX, (float) offsetY);
            // Insetting each radius by half the stroke keeps the whole stroke of the arc inside
            // its clip rectangle.
            float strokeWidth = paint.getStrokeWidth() / 2.0f;
            float spiralRight = (float) spiralWidth;
            // centerX, centerY, radius and rectF are scratch values that every frame reuses. Each
            // step draws a full circle clipped to one square, so only a quarter arc shows, then
            // shrinks the radius by 0.618 and moves the centre to the next corner, giving eight
            // quarter arcs. The first square is the lower spiralWidth by spiralWidth square, since
            // 0.618 of spiralHeight equals spiralWidth.
            this.centerX = spiralRight;
            this.radius = spiralRight;
            this.centerY = ((float) spiralHeight) * 0.381966f;
            this.rectF.set(0.0f, this.centerY, this.centerX, (float) spiralHeight);
            canvas.save();
            canvas.clipRect(this.rectF);
            canvas.drawCircle(this.centerX, this.centerY, this.radius - strokeWidth, this.paint);
            canvas.restore();
            this.centerX *= 0.618034f;
            this.radius *= 0.618034f;
            this.centerY = this.centerX;
            this.rectF.set(0.0f, 0.0f, this.centerX, this.centerY);
            canvas.save();
            canvas.clipRect(this.rectF);
            canvas.drawCircle(this.centerX, this.centerY, this.radius - strokeWidth, paint);
            canvas.restore();
            this.radius *= 0.618034f;
            this.centerY *= 0.618034f;
            this.rectF.set(this.centerX, 0.0f, spiralRight, this.centerY);
            canvas.save();
            canvas.clipRect(this.rectF);
            canvas.drawCircle(this.centerX, this.centerY, this.radius - strokeWidth, paint);
            canvas.restore();
            this.radius *= 0.618034f;
            this.centerX = spiralRight - this.radius;
            this.rectF.set(this.centerX, this.centerY, spiralRight, this.radius + this.centerY);
            canvas.save();
            canvas.clipRect(this.rectF);
            canvas.drawCircle(this.centerX, this.centerY, this.radius - strokeWidth, paint);
            canvas.restore();
            this.centerY += this.radius * 0.381966f;
            this.radius *= 0.618034f;
            this.rectF.set(this.centerX - this.radius, this.centerY, this.centerX, this.radius + this.centerY);
            canvas.save();
            canvas.clipRect(this.rectF);
            canvas.drawCircle(this.centerX, this.centerY, this.radius - strokeWidth, paint);
            canvas.restore();
            this.centerX -= this.radius * 0.381966f;
            this.radius *= 0.618034f;
            this.rectF.set(this.centerX - this.radius, this.centerY - this.radius, this.centerX, this.centerY);
            canvas.save();
            canvas.clipRect(this.rectF);
            canvas.drawCircle(this.centerX, this.centerY, this.radius - strokeWidth, paint);
            canvas.restore();
            this.centerY -= this.radius * 0.381966f;
            this.radius *= 0.618034f;
            this.rectF.set(this.centerX, this.centerY - this.radius, this.radius + this.centerX, this.centerY);
            canvas.save();
            canvas.clipRect(this.rectF);
            canvas.drawCircle(this.centerX, this.centerY, this.radius - strokeWidth, paint);
            canvas.restore();
            this.centerX += this.radius * 0.381966f;
            this.radius *= 0.618034f;
            this.rectF.set(this.centerX, this.centerY, this.centerX + this.radius, this.radius + this.centerY);
            canvas.save();
            canvas.clipRect(this.rectF);
            canvas.drawCircle(this.centerX, this.centerY, this.radius - strokeWidth, paint);
            canvas.restore();
            // Straight dividers, derived from 0.381966 of the spiral height and its powers of
            // 0.618.
            this.lineLength = ((float) spiralHeight) * 0.381966f;
            canvas.drawLine(0.0f, lineLength, lineLength + lineLength * 0.618034f * 0.618034f * 0.618034f, lineLength, paint);
            canvas.drawLine(lineLength, 0.0f, lineLength, lineLength, paint);
            canvas.drawLine(lineLength, lineLength * 0.618034f, spiralRight, lineLength * 0.618034f, paint);
            canvas.drawLine(spiralRight - lineLength * 0.618034f * 0.618034f, lineLength * 0.618034f, lineLength + lineLength * 0.618034f * 0.618034f * 0.618034f, lineLength, paint);
            canvas.drawLine(lineLength, this.centerY + this.radius, lineLength * 0.618034f * 0.618034f * 0.618034f + lineLength, this.centerY + this.radius, paint);
            canvas.restoreToCount(save);
        } else if (gridType == 5) {
            // Three columns. Both row positions resolve to the middle of the view, so for even
            // heights a single horizontal line shows.
            int columnWidth = width / 3;
            int rowHeight = height / 2;
            float firstColumn = (float) columnWidth;
            canvas.drawLine(firstColumn, 0.0f, firstColumn, (float) height, paint);
            float secondColumn = (float) (columnWidth * 2);
            canvas.drawLine(secondColumn, 0.0f, secondColumn, (float) height, paint);
            float firstRow = (float) rowHeight;
            canvas.drawLine(0.0f, firstRow, (float) width, firstRow, paint);
            int secondRowY = height - rowHeight;
            float secondRow = (float) secondRowY;
            canvas.drawLine(0.0f, secondRow, (float) width, secondRow, paint);
        } else if (gridType == 6 || gridType == 7) {
            // Type 7 is type 6 mirrored horizontally about the centre.
            canvas.save();
            if (lineType == 7) {
                canvas.scale(-1.0f, 1.0f, (float) (width / 2), (float) (height / 2));
            }
            float viewWidth = (float) width;
            float viewHeight = (float) height;
            // Diagonal from the top-right corner to the bottom-left corner.
            canvas.drawLine(viewWidth, 0.0f, 0.0f, viewHeight, paint);
            // The foot of the perpendicular from the top-left corner is (w·h²/(w²+h²),
            // w²·h/(w²+h²)). Longs hold w·h², which for 1080×1920 is 3,981,312,000 and beyond the
            // int range; that view gives footX 820 and footY 461.
            long widthLong = (long) width;
            long heightLong = (long) height;
            // Foot of the perpendicular from a corner onto the diagonal
            long footX = (widthLong * heightLong * heightLong) / (height * height + width * width);
            int footY = (int) (viewWidth / viewHeight * ((float) footX));
            canvas.drawLine(0.0f, 0.0f, (float) footX, (float) footY, paint);
            // The same foot reflected through the centre, joined to the bottom-right corner.
            canvas.drawLine(viewWidth, viewHeight, (float) (widthLong - footX), (float) (height - footY), paint);
            canvas.restore();
        }
        // Both level helpers share straightenPaint, which takes the theme colour when the roll is
        // less than 2 degrees from 0, 90 or 270 and white otherwise.
        if (showStraighten || autoLevel) {
            int midX = width / 2;
            int midY = height / 2;
            int angle = rollAngle;
            if ((angle > 268 && angle < 272) || angle < 2 || angle > 358 || (angle > 88 && angle < 92)) {
                straightenPaint.setColor(straightenColor);
            } else {
                straightenPaint.setColor(-1);
            }
            if (showStraighten) {
                canvas.save();
                float pivotX = (float) midX;
                float pivotY = (float) midY;
                // Rotating by the negative roll counters the device roll. The crosshair is a ring
                // of circleRadius, with horizontal arms reaching hLine and vertical arms reaching
                // vLine from the centre.
                canvas.rotate((float) -rollAngle, pivotX, pivotY);
                canvas.drawCircle(pivotX, pivotY, (float) circleRadius, straightenPaint);
                canvas.drawLine((float) (midX - hLine), pivotY, (float) (midX - circleRadius), pivotY, straightenPaint);
                canvas.drawLine((float) (circleRadius + midX), pivotY, (float) (hLine + midX), pivotY, straightenPaint);
                canvas.drawLine(pivotX, (float) (midY - vLine), pivotX, (float) (midY - circleRadius), straightenPaint);
                canvas.drawLine(pivotX, (float) (circleRadius + midY), pivotX, (float) (vLine + midY), straightenPaint);
                canvas.restore();
            }
            if (autoLevel) {
                // Same rectangle as getAutoLevelClipData computes from the stored roll, outlined
                // at the centre and counter-rotated.
                int tilt = rollAngle % 90;
                float startY = (float) (height * ((tilt <= 45 ? Math.sin(tilt * 0.03490658503988659d) * 45.0d
                        : Math.sin(tilt * 0.03490658503988659d) * -45.0d + 90.0d) / 90.0d));
                float endY = height - startY;
                float degrees = PointUtils.angle(0, startY, width, endY) + rollAngle;
                double hypot = Math.hypot(0 - width, startY - endY);
                double clipWidth = Math.abs(Math.cos(Math.toRadians(degrees)) * hypot);
                double clipHeight = Math.abs(Math.sin(Math.toRadians(degrees)) * hypot);
                canvas.save();
                canvas.rotate((float) -rollAngle, (float) midX, (float) midY);
                double halfWidth = clipWidth / 2.0d;
                double halfHeight = clipHeight / 2.0d;
                canvas.drawRect((float) (midX - halfWidth), (float) (midY - halfHeight), (float) (midX + halfWidth), (float) (midY + halfHeight), straightenPaint);
                canvas.restore();
            }
        }
        // The context must be a CameraActivity or this cast throws. Collage masks and the cell
        // indicator appear only in the beauty and photo modules, chosen by the activity's picture
        // mode.
        CameraActivity cameraActivity = (CameraActivity) getContext();
        if ((cameraActivity.getCurrentModule() instanceof BeautyModule) || (cameraActivity.getCurrentModule() instanceof PhotoModule)) {
            int pictureMode = cameraActivity.getPictureMode();
            int[] pictureModes = CameraActivity.pictureModes;
            // pictureModes[1] keeps a 1:2 portrait area. A view taller than twice its width gets
            // bars at top and bottom; a shorter one gets bars at the sides. For 1080×1920 the
            // ratio is 1.78, so 60-pixel side bars leave 960 wide; at exactly 2 nothing is
            // covered.
            if (pictureMode == pictureModes[1]) {
                float viewHeight = (float) height;
                float viewWidth = (float) width;
                if (viewHeight / viewWidth > 2.0f) {
                    int cover = (height - (width * 2)) / 2;
                    canvas.drawRect(0.0f, 0.0f, viewWidth, (float) cover, coverPaint);
                    canvas.drawRect(0.0f, (float) (height - cover), viewWidth, viewHeight, coverPaint);
                } else if (viewHeight / viewWidth < 2.0f) {
                    int cover = (width - (height / 2)) / 2;
                    canvas.drawRect(0.0f, 0.0f, (float) cover, viewHeight, coverPaint);
                    canvas.drawRect((float) (width - cover), 0.0f, viewWidth, viewHeight, coverPaint);
                }
                // The indicator is a collageSquareSize square centred in the view and split into
                // cells. The cell for currentPicture is filled with themeColor60, and each cell is
                // outlined in white. It is skipped while MoreView.isCoverCollage is set. This mode
                // has two side-by-side cells, 0 on the left and 1 on the right.
                if (!MoreView.isCoverCollage) {
                    int half = collageSquareSize / 2;
                    int left = (width / 2) - half;
                    int top = (height / 2) - half;
                    paint.setStyle(Style.FILL);
                    paint.setColor(themeColor60);
                    int picture = currentPicture;
                    if (picture == 0) {
                        float cellLeft = (float) left;
                        float cellTop = (float) top;
                        canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) half), cellTop + ((float) collageSquareSize), paint);
                    } else if (1 == picture) {
                        float cellLeft = (float) (left + half);
                        canvas.drawRect(cellLeft, (float) top, (float) (left + collageSquareSize), (float) (top + collageSquareSize), paint);
                    }
                    paint.setColor(-1);
                    paint.setStyle(Style.STROKE);
                    float boxLeft = (float) left;
                    float boxTop = (float) top;
                    canvas.drawRect(boxLeft, boxTop, boxLeft + ((float) half), boxTop + ((float) collageSquareSize), paint);
                    canvas.drawRect(boxLeft + ((float) half), boxTop, boxLeft + ((float) collageSquareSize), boxTop + ((float) collageSquareSize), paint);
                }
            } else if (pictureMode == pictureModes[2]) {
                // pictureModes[2] keeps a strip half the width tall, centred vertically, with two
                // stacked cells. For 1080×1920 the strip is 540 high with 690-pixel bars.
                int halfWidth = width / 2;
                float viewHeight = (float) height;
                int cover = (height - halfWidth) / 2;
                canvas.drawRect(0.0f, 0.0f, viewHeight, (float) cover, coverPaint);
                canvas.drawRect(0.0f, (float) (height - cover), (float) width, viewHeight, coverPaint);
                if (!MoreView.isCoverCollage) {
                    int half = collageSquareSize / 2;
                    int left = halfWidth - half;
                    int top = (height / 2) - half;
                    paint.setStyle(Style.FILL);
                    paint.setColor(themeColor60);
                    int picture = currentPicture;
                    if (picture == 0) {
                        float cellLeft = (float) left;
                        float cellTop = (float) top;
                        canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) collageSquareSize), cellTop + ((float) half), paint);
                    } else if (1 == picture) {
                        float cellLeft = (float) left;
                        float cellTop = (float) (top + half);
                        canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) collageSquareSize), (float) (top + collageSquareSize), paint);
                    }
                    paint.setColor(-1);
                    paint.setStyle(Style.STROKE);
                    float boxLeft = (float) left;
                    float boxTop = (float) top;
                    canvas.drawRect(boxLeft, boxTop, boxLeft + ((float) collageSquareSize), boxTop + ((float) half), paint);
                    canvas.drawRect(boxLeft, boxTop + ((float) half), boxLeft + ((float) collageSquareSize), boxTop + ((float) collageSquareSize), paint);
                }
            } else if (pictureMode == pictureModes[3]) {
                // pictureModes[3] keeps a centred square with a 2×2 indicator: 0 top-left, 1
                // top-right, 2 bottom-left, 3 bottom-right.
                int cover = (height - width) / 2;
                float viewWidth = (float) width;
                canvas.drawRect(0.0f, 0.0f, viewWidth, (float) cover, coverPaint);
                canvas.drawRect(0.0f, (float) (height - cover), viewWidth, (float) height, coverPaint);
                if (!MoreView.isCoverCollage) {
                    int half = collageSquareSize / 2;
                    int left = (width / 2) - half;
                    int top = (height / 2) - half;
                    paint.setStyle(Style.FILL);
                    paint.setColor(themeColor60);
                    int picture = currentPicture;
                    if (picture == 0) {
                        float cellLeft = (float) left;
                        float cellTop = (float) top;
                        canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) half), cellTop + ((float) half), paint);
                    } else if (1 != picture) {
                        if (2 == picture) {
                            float cellLeft = (float) left;
                            float cellTop = (float) (top + half);
                            canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) half), (float) (top + collageSquareSize), paint);
                        } else if (3 == picture) {
                            float cellLeft = (float) (left + half);
                            float cellTop = (float) (top + half);
                            canvas.drawRect(cellLeft, cellTop, (float) (left + collageSquareSize), (float) (top + collageSquareSize), paint);
                        }
                    } else {
                        float cellLeft = (float) (left + half);
                        float cellTop = (float) top;
                        canvas.drawRect(cellLeft, cellTop, (float) (left + collageSquareSize), cellTop + ((float) half), paint);
                    }
                    paint.setColor(-1);
                    paint.setStyle(Style.STROKE);
                    float boxLeft = (float) left;
                    float boxTop = (float) top;
                    canvas.drawRect(boxLeft, boxTop, boxLeft + ((float) half), boxTop + ((float) half), paint);
                    canvas.drawRect(boxLeft + ((float) half), boxTop, boxLeft + ((float) collageSquareSize), boxTop + ((float) half), paint);
                    canvas.drawRect(boxLeft, boxTop + ((float) half), boxLeft + ((float) half), boxTop + ((float) collageSquareSize), paint);
                    canvas.drawRect(boxLeft + ((float) half), boxTop + ((float) half), boxLeft + ((float) collageSquareSize), boxTop + ((float) collageSquareSize), paint);
                }
            } else if (pictureMode == pictureModes[4]) {
                // pictureModes[4] keeps a column a third of the height wide, with three
                // side-by-side cells; 1080×1920 gives a width of 640 and 220-pixel side bars.
                int cover = (width - (height / 3)) / 2;
                float viewHeight = (float) height;
                canvas.drawRect(0.0f, 0.0f, (float) cover, viewHeight, coverPaint);
                canvas.drawRect((float) (width - cover), 0.0f, (float) width, viewHeight, coverPaint);
                if (!MoreView.isCoverCollage) {
                    int half = collageSquareSize / 2;
                    // The last cell ends at collageSquareSize, so it takes up any remainder of the
                    // integer division by three.
                    int third = collageSquareSize / 3;
                    int left = (width / 2) - half;
                    int top = (height / 2) - half;
                    paint.setStyle(Style.FILL);
                    paint.setColor(themeColor60);
                    int picture = currentPicture;
                    if (picture == 0) {
                        float cellLeft = (float) left;
                        float cellTop = (float) top;
                        canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) third), cellTop + ((float) collageSquareSize), paint);
                    } else if (1 != picture) {
                        if (2 == picture) {
                            float cellLeft = (float) ((third * 2) + left);
                            float cellTop = (float) top;
                            canvas.drawRect(cellLeft, cellTop, (float) (left + collageSquareSize), cellTop + ((float) collageSquareSize), paint);
                        }
                    } else {
                        float cellLeft = (float) (left + third);
                        float cellTop = (float) top;
                        canvas.drawRect(cellLeft, cellTop, (float) ((third * 2) + left), cellTop + ((float) collageSquareSize), paint);
                    }
                    paint.setColor(-1);
                    paint.setStyle(Style.STROKE);
                    float boxLeft = (float) left;
                    float boxTop = (float) top;
                    canvas.drawRect(boxLeft, boxTop, boxLeft + ((float) third), boxTop + ((float) collageSquareSize), paint);
                    float twoThirds = (float) (third * 2);
                    canvas.drawRect(boxLeft + ((float) third), boxTop, boxLeft + twoThirds, boxTop + ((float) collageSquareSize), paint);
                    canvas.drawRect(boxLeft + twoThirds, boxTop, boxLeft + ((float) collageSquareSize), boxTop + ((float) collageSquareSize), paint);
                }
            } else if (pictureMode == pictureModes[5]) {
                // pictureModes[5] keeps a band a third of the width high, with three stacked
                // cells; 1080×1920 gives a height of 360 and 780-pixel bars.
                int cover = (height - (width / 3)) / 2;
                float viewWidth = (float) width;
                canvas.drawRect(0.0f, 0.0f, viewWidth, (float) cover, coverPaint);
                canvas.drawRect(0.0f, (float) (height - cover), viewWidth, (float) height, coverPaint);
                if (!MoreView.isCoverCollage) {
                    int half = collageSquareSize / 2;
                    int third = collageSquareSize / 3;
                    int left = (width / 2) - half;
                    int top = (height / 2) - half;
                    paint.setStyle(Style.FILL);
                    paint.setColor(themeColor60);
                    int picture = currentPicture;
                    if (picture == 0) {
                        float cellLeft = (float) left;
                        float cellTop = (float) top;
                        canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) collageSquareSize), cellTop + ((float) third), paint);
                    } else if (1 != picture) {
                        if (2 == picture) {
                            float cellLeft = (float) left;
                            float cellTop = (float) (top + (third * 2));
                            canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) collageSquareSize), (float) (top + collageSquareSize), paint);
                        }
                    } else {
                        float cellLeft = (float) left;
                        float cellTop = (float) (top + third);
                        canvas.drawRect(cellLeft, cellTop, cellLeft + ((float) collageSquareSize), cellTop + ((float) third), paint);
                    }
                    paint.setColor(-1);
                    paint.setStyle(Style.STROKE);
                    float boxLeft = (float) left;
                    float boxTop = (float) top;
                    canvas.drawRect(boxLeft, boxTop, boxLeft + ((float) collageSquareSize), boxTop + ((float) third), paint);
                    float twoThirds = (float) (third * 2);
                    canvas.drawRect(boxLeft, boxTop + ((float) third), boxLeft + ((float) collageSquareSize), boxTop + twoThirds, paint);
                    canvas.drawRect(boxLeft, boxTop + twoThirds, boxLeft + ((float) collageSquareSize), boxTop + ((float) collageSquareSize), paint);
                }
            } else if (pictureMode == pictureModes[6]) {
                // pictureModes[6] keeps a centred square with a 3×3 indicator numbered row by row.
                int cover = (height - width) / 2;
                float viewWidth = (float) width;
                canvas.drawRect(0.0f, 0.0f, viewWidth, (float) cover, coverPaint);
                canvas.drawRect(0.0f, (float) (height - cover), viewWidth, (float) height, coverPaint);
                if (!MoreView.isCoverCollage) {
                    int half = collageSquareSize / 2;
                    int third = collageSquareSize / 3;
                    // Cell index maps to row cell/3 and column cell%3, so currentPicture 5 fills
                    // row 1, column 2, the middle-right cell.
                    for (int cell = 0; cell < 9; cell++) {
                        int row = cell / 3;
                        int column = cell % 3;
                        int cellLeft = ((width / 2) - half) + (third * column);
                        int cellTop = ((height / 2) - half) + (row * third);
                        if (cell == currentPicture) {
                            paint.setStyle(Style.FILL);
                            paint.setColor(themeColor60);
                            float fillLeft = (float) cellLeft;
                            float fillTop = (float) cellTop;
                            canvas.drawRect(fillLeft, fillTop, fillLeft + ((float) third), fillTop + ((float) third), paint);
                        }
                        paint.setColor(-1);
                        paint.setStyle(Style.STROKE);
                        float boxLeft = (float) cellLeft;
                        float boxTop = (float) cellTop;
                        canvas.drawRect(boxLeft, boxTop, boxLeft + ((float) third), boxTop + ((float) third), paint);
                    }
                }
            }
        }
        // Level spirit: a fixed white cross at the view centre and a theme-coloured cross at
        // spiritPoint, which coincide when both angles read zero. Both are hidden when the
        // preference is off or outLimit is set.
        if (CameraPreferences.getInstance().isLevelSpirit() && !outLimit) {
            mSpiritPaint.setColor(-1);
            int armLength = density * 3;
            canvas.drawLine((float) (centerPnt.x - armLength), (float) centerPnt.y, (float) (centerPnt.x + armLength), (float) centerPnt.y, mSpiritPaint);
            canvas.drawLine((float) centerPnt.x, (float) (centerPnt.y - armLength), (float) centerPnt.x, (float) (centerPnt.y + armLength), mSpiritPaint);
            mSpiritPaint.setColor(themeColor);
            if (spiritPoint != null) {
                canvas.drawLine(spiritPoint.x - ((float) armLength), spiritPoint.y, spiritPoint.x + ((float) armLength), spiritPoint.y, mSpiritPaint);
                canvas.drawLine(spiritPoint.x, spiritPoint.y - ((float) armLength), spiritPoint.x, spiritPoint.y + ((float) armLength), mSpiritPaint);
            }
        }
    }

    /**
     * Pinch updates are forwarded to the GestureListener when one is set.
     */
    public boolean onScale(ScaleGestureDetector detector) {
        GestureListener listener = gestureListener;
        if (listener != null) {
            listener.onScale(detector);
        }
        return true;
    }

    /**
     * Marks a pinch in progress so flings are ignored. isScaling is cleared on the next
     * single-finger ACTION_UP in onTouchEvent, not in onScaleEnd.
     */
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScaling = true;
        GestureListener listener = gestureListener;
        if (listener == null) {
            return true;
        }
        listener.onScaleBegin(detector);
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        GestureListener listener = gestureListener;
        if (listener != null) {
            listener.onScaleEnd(detector);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre of the fixed level-spirit cross, kept in step with the view size.
        centerPnt.set(w / 2, h / 2);
    }

    /**
     * While the camera is closed, touches are consumed with no gesture handling. Action 1 is
     * ACTION_UP: when only one pointer is down, the pinch flag clears and startCircleSizeAnim
     * finishes any pending tap or long-press focus. It returns true in every case, so this view
     * keeps receiving the rest of the gesture.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (CameraController.getInstance().isCameraOpened()) {
            if (zoomSupported) {
                scaleGestureDetector.onTouchEvent(motionEvent);
            }
            gestureDetector.onTouchEvent(motionEvent);
            if (motionEvent.getPointerCount() == 1 && motionEvent.getAction() == 1) {
                isScaling = false;
                startCircleSizeAnim();
            }
        }
        return true;
    }

    /**
     * Cancels the pending reset and tells the FocusListener. delayResetExposureCompensation also
     * ends here after resetting the CameraController.
     */
    public void resetExposureValue() {
        removeCallbacks(delayResetExposureCompensation);
        FocusListener listener = focusListener;
        if (listener != null) {
            listener.onResetExposureValue();
        }
    }

    /**
     * Spirit offsets in degrees. Beyond 15 degrees on either axis the crosses hide; otherwise the
     * moving cross sits density pixels per degree from the centre. With density at 6 px,
     * horizontal 5 and vertical −2 place it 30 px right and 12 px up.
     */
    public void setAngle(float horizontal, float vertical) {
        if (Math.abs(horizontal) > 15.0f || Math.abs(vertical) > 15.0f) {
            outLimit = true;
        } else {
            outLimit = false;
            spiritPoint.set(((float) (getWidth() / 2)) + (horizontal * ((float) density)), ((float) (getHeight() / 2)) + (vertical * ((float) density)));
        }
        invalidate();
    }

    public void setAngle(int rollAngle, boolean showStraighten, boolean autoLevel) {
        this.rollAngle = rollAngle;
        this.showStraighten = showStraighten;
        this.autoLevel = autoLevel;
        invalidate();
    }

    /**
     * Filters face results by how stable their count is. A null result clears the frames at once.
     * A result whose count differs from the last is only recorded, leaving the previous frames
     * drawn. Matching results are shown through post on the UI thread for repeats 1 to 49; repeat
     * 50 clears the frames, and later repeats change nothing until the count changes.
     */
    public void setFaceRect(final Face[] detectedFaces) {
        // The null case assigns on the calling thread, unlike the posted updates below.
        if (detectedFaces == null) {
            faces = detectedFaces;
            invalidate();
            return;
        }
        if (faceCount == -1) {
            faceCount = detectedFaces.length;
        }
        if (detectedFaces.length != faceCount) {
            faceCount = detectedFaces.length;
            detectCount = 0;
        } else {
            detectCount++;
            if (detectCount < 50) {
                post(new Runnable() {
                    public void run() {
                        faces = detectedFaces;
                        invalidate();
                    }
                });
            } else if (detectCount == 50) {
                post(new Runnable() {
                    public void run() {
                        faces = null;
                        invalidate();
                    }
                });
            }
        }
    }

    /**
     * Runs when the shrink ends. It pushes the view's lock state to the CameraController only when
     * the two differ, turns the circle to the theme colour, and, unless focus is locked, schedules
     * the circle to hide 2 s later.
     */
    public void setFocusEnd() {
        if (CameraController.getInstance().isFocusLocked() != isLockFocus) {
            CameraController.getInstance().setFocusLocked(isLockFocus);
        }
        strokeColor = themeColor;
        invalidate();
        if (!isLockFocus) {
            postDelayed(focusEndDelayRunnable, 2000);
        }
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Accepts the lineType values listed on that field and redraws at once.
     */
    public void setGridEnable(int lineType) {
        this.lineType = lineType;
        invalidate();
    }

    public void setIsZoomSupport(boolean zoomSupported) {
        this.zoomSupported = zoomSupported;
    }

    /**
     * Changes only the flag; the CameraController learns the new state at the next setFocusEnd.
     */
    public void setLockFocus(boolean isLockFocus) {
        this.isLockFocus = isLockFocus;
    }

    public void setOnCountDownFinishedListener(CountDownFinishedListener onCountDownFinishedListener) {
        this.onCountDownFinishedListener = onCountDownFinishedListener;
    }

    public void setShowFaceRect(boolean showFaceRect) {
        this.showFaceRect = showFaceRect;
    }

    /**
     * Index of the collage cell to highlight; an index outside a mode's cells draws no fill.
     */
    public void setWhich(int currentPicture) {
        this.currentPicture = currentPicture;
        invalidate();
    }

    /**
     * Reads the timer-sound preference once per count-down, shows the digit layer and runs the
     * first tick at once, so the first digit and beep come without delay.
     */
    public void startCountDown(int mRemainingSecs) {
        mPlayCountDownBeep = CameraPreferences.getInstance().isTimerSoundEffects();
        this.mRemainingSecs = mRemainingSecs;
        isCountDownFinished = false;
        countDown();
    }

    /**
     * Begins tap focus at a point: it shows a white circle shrinking from 56 dp, clears the lock
     * flag, and plays the focus sound if that preference is on.
     */
    public void startFocusAnim(float singleTapUpX, float singleTapUpY) {
        this.singleTapUpX = singleTapUpX;
        this.singleTapUpY = singleTapUpY;
        startFocus = true;
        invalidate();
        isLockFocus = false;
        // Cancelling scaleAnimator fires its end listener, which calls setFocusEnd; setting the
        // colour back to white and removing focusEndDelayRunnable afterwards undoes what that
        // callback did.
        ValueAnimator animator = scaleAnimator;
        if (animator != null && animator.isRunning()) {
            scaleAnimator.cancel();
        }
        focusValueAnimator.start();
        strokeColor = -1;
        removeCallbacks(focusEndDelayRunnable);
        if (CameraPreferences.getInstance().isFocusSound()) {
            ShutterSoundPlayer.getInstance().playFocus();
        }
    }

    /**
     * Restarts the 2 s hide timer unless focus is locked.
     */
    public void stopExposure() {
        if (!isLockFocus) {
            removeCallbacks(focusEndDelayRunnable);
            postDelayed(focusEndDelayRunnable, 2000);
        }
    }

    /**
     * Drops any pending exposure reset before storing the flag, so a reset queued under the
     * previous setting does not run.
     */
    public void supportExposure(boolean isSupportExposure) {
        removeCallbacks(delayResetExposureCompensation);
        this.isSupportExposure = isSupportExposure;
    }

    public void supportLock(boolean isSupportLock) {
        this.isSupportLock = isSupportLock;
    }

    /**
     * Supplies the sensor parameters for face frames in place of the lazy CameraController lookup
     * in onDraw; a null size makes onDraw fetch it again.
     */
    public void updateFaceParameter(boolean isFront, Rect activeArraySize, int orientation) {
        this.activeArraySize = activeArraySize;
        this.orientation = orientation;
        this.isFront = isFront;
    }

    /**
     * Focus-timeline callbacks: onLockExposureStart when the circle starts shrinking to RECT_SIZE,
     * and onResetExposureValue from resetExposureValue.
     */
    public interface FocusListener {
        void onLockExposureStart();

        void onResetExposureValue();
    }

    /**
     * onCountDownTick follows every one-second tick the Handler processes, including the last;
     * onCountDownFinished comes from the tick that finds no seconds left.
     */
    public interface CountDownFinishedListener {
        void onCountDownFinished();

        void onCountDownTick();
    }

    /**
     * Receives the gestures recognised in onTouchEvent; with no listener set, gestures are still
     * recognised but go nowhere.
     */
    public interface GestureListener {
        void onFlingOpenFilter();

        void onFlingSwitchCamera();

        void onLongPress(float x, float y);

        void onScale(ScaleGestureDetector detector);

        void onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);

        void onSingleTapUp(float x, float y);
    }
}
