/*
 * Draws a shutter ring whose look depends on the mode, and lets the button be dragged sideways.
 * Photo and video modes show a plain white ring. Voice photo adds seven bars that ripple as
 * voiceAnimator runs. Short video sweeps a theme-colored arc over the duration read from
 * preferences. Time lapse lights a ring of ticks on mHandler's message 1. When zoom is supported,
 * touch events shift the button within ±maxOffset, report its offset every 40 ms through message
 * 2, then spring it back and turn clicks on again.
 */
package com.prisario.camerapro.views;

import app.camera.CameraPreferences;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.DensityUtils;
import com.lb.library.SimpleAnimatorListener;

import java.util.Arrays;

import photo.selfie.beauty.candy.camera.R;
import com.prisario.photoeditor.myview.rotate.Rotatable;
import androidx.core.math.MathUtils;

public class ShutterButton extends AppCompatImageView implements Rotatable {
    private ShutterMode mode;
    /**
     * Message 1 is the self-reposting time-lapse tick and message 2 is the self-reposting drag
     * report; the remove and start methods below cancel or start each chain by its number.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The first tick toggles index 1, so index 0 changes only on tick 72. Because
                    // each tick toggles rather than sets a color, a second lap turns the ticks
                    // back to gray.
                    mCurrentTimeLapseProgress += 1;
                    int I = mCurrentTimeLapseProgress % mTimeLapseScaleCount;
                    if (lineColors[I] == timeLapseProgressBackgroundColor) {
                        lineColors[I] = timeLapseProgressColor;
                    } else {
                        lineColors[I] = timeLapseProgressBackgroundColor;
                    }
                    invalidate();
                    // 3000 / 72 is 41 in integer division, so one full lap takes about 2952 ms.
                    mHandler.sendEmptyMessageDelayed(1, TIME_LAPSE_TOTAL_TIME / mTimeLapseScaleCount);
                    break;
                case 2:
                    // Integer.MAX_VALUE marks that no move has happened since ACTION_DOWN, so
                    // nothing is reported until the finger has moved and a drag has begun.
                    if (dragPosition != Integer.MAX_VALUE && mListener != null && canDrag) {
                        mListener.onDragProgress(dragPosition);
                    }
                    mHandler.sendEmptyMessageDelayed(2, 40);
                    break;
            }
        }
    };

    /**
     * 是否可以拖拽
     */
    private boolean canDrag;
    /**
     * Translation offset of the drag in pixels, clamped to ±maxOffset, or Integer.MAX_VALUE before
     * the first move.
     */
    private float dragPosition;
    private final int dragThreshold;

    /**
     * Set to false when a drag starts, and back to true only when the spring-back animation ends,
     * so a release after dragging does not also fire a click.
     */
    private boolean canTriggerClick;
    private final int maxOffset;
    private ShutterListener mListener;
    private boolean vibrationFeedback;


    private ObjectAnimator shutterAnimator;
    private RectF outerCircleRect;//绘制外切圆位置
    private int voiceColumnWidth;//声音波形线条宽度
    private int outerCircleWidth;//外切圆宽度
    private int mRadius;
    private int mTimeLapseScaleWidth;//延时摄影线条刻度
    /**
     * Base bar heights for the voice wave, symmetric about the middle bar: 6, 12, 20, 12, 20, 12,
     * 6 dp.
     */
    private int[] voiceColumn = new int[7];//各个波形的高度
    private int mCurrentTimeLapseProgress = 0;
    private final int TIME_LAPSE_TOTAL_TIME = 3000;
    private int mTimeLapseScaleCount;

    private int progressSweepAngle;//短视频圆圈
    private ValueAnimator voiceAnimator;//音频波 动画
    private ValueAnimator progressAnimator;//短视频圆形动画
    private float animatedValue;//音频波 动画

    private float rotate;
    private ValueAnimator valueAnimator = null;

    private int themeColor;
    private Paint mPaint;
    private int centerX;
    /**
     * One color per time-lapse tick; its length sets mTimeLapseScaleCount in resetTimeLapse.
     */
    private int[] lineColors = new int[72];
    private int timeLapseProgressColor;
    private int timeLapseProgressBackgroundColor;

    //只有在支持变焦的机型上才可以拖动
    private boolean isZoomSupported = false;

    public void isZoomSupported(boolean isZoomSupported) {
        this.isZoomSupported = isZoomSupported;
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // themeColor must be set before resetTimeLapse runs below, because that method copies it
        // into timeLapseProgressColor.
        themeColor = getResources().getColor(R.color.cameracolorPrimary);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(themeColor);
        voiceColumnWidth = DensityUtils.dp2px(context, 3.2f);
        mPaint.setStrokeWidth(voiceColumnWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // One full sine period per second, repeated forever, drives the phase of the voice bars in
        // onDraw.
        voiceAnimator = ValueAnimator.ofFloat(0, (float) Math.PI * 2);
        voiceAnimator.setInterpolator(new LinearInterpolator());
        voiceAnimator.setDuration(1000);
        voiceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        voiceAnimator.setRepeatMode(ValueAnimator.RESTART);
        voiceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animatedValue = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        voiceColumn[0] = voiceColumn[6] = DensityUtils.dp2px(context, 6);
        voiceColumn[1] = voiceColumn[3] = voiceColumn[5] = DensityUtils.dp2px(context, 12);
        voiceColumn[2] = voiceColumn[4] = DensityUtils.dp2px(context, 20);
        outerCircleWidth = DensityUtils.dp2px(context, 4);
        // The sweep runs from 5 to 355 degrees; its duration is set from preferences in
        // updateShortVideoDuration.
        progressAnimator = ValueAnimator.ofInt(5, 355);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progressSweepAngle = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        resetTimeLapse();
        canDrag = false;
        canTriggerClick = true;
        maxOffset = context.getResources().getDimensionPixelSize(R.dimen.shutter_btn_offset);
        dragThreshold = DensityUtils.dp2px(context, 6.0f);
        setVibrationFeedback(CameraPreferences.getInstance().isVibrationFeedback());
    }

    public void drawOuterCircle(Canvas canvas) {
        mPaint.setStrokeWidth(outerCircleWidth);
        mPaint.setColor(Color.WHITE);
        canvas.drawArc(outerCircleRect, 0, 360, false, mPaint);
    }

    public void startVoiceAnimator() {
        if (!voiceAnimator.isStarted() && !voiceAnimator.isRunning()) {
            voiceAnimator.start();
        }
    }

    public void stopVoiceAnimator() {
        voiceAnimator.cancel();
    }

    public void startProgressAnimator() {
        if (!progressAnimator.isStarted() && !progressAnimator.isRunning()) {
            // Integer.MAX_VALUE duration is the unlimited case, where no progress arc runs and
            // onDraw shows a plain white ring.
            if (progressAnimator.getDuration() < Integer.MAX_VALUE) {
                progressAnimator.start();
            }
        }
    }

    public void stopProgressAnimator() {
        progressSweepAngle = 0;
        if (progressAnimator.getDuration() < Integer.MAX_VALUE) {
            progressAnimator.cancel();
        }
        invalidate();
    }

    public void pauseTimeLapseAnim() {
        mHandler.removeMessages(1);
        invalidate();
    }

    public void startTimeLapseAnim() {
        // The hasMessages check keeps a second call from starting a parallel tick chain, which
        // would double the tick rate.
        if (!mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, TIME_LAPSE_TOTAL_TIME / mTimeLapseScaleCount);
        }
    }

    public void stopTimeLapseAnim() {
        mHandler.removeMessages(1);
        resetTimeLapse();
        invalidate();
    }

    public void resetTimeLapse() {
        timeLapseProgressColor = themeColor;
        timeLapseProgressBackgroundColor = Color.LTGRAY;
        Arrays.fill(lineColors, Color.LTGRAY);
        mTimeLapseScaleCount = lineColors.length;
        mCurrentTimeLapseProgress = 0;
    }

    /**
     * 动画旋转
     */
    public ValueAnimator getRotateValueAnimator(float... ratation) {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(ratation[0], ratation[1]);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setRotation((float) animation.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(200);
        } else {
            valueAnimator.setFloatValues(ratation[0], ratation[1]);
        }
        return valueAnimator;
    }

    public boolean isCanTriggerClick() {
        return canTriggerClick;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotation is applied to the canvas around the view center, not to the view, because
        // setRotation is overridden to store the angle in rotate.
        canvas.rotate(rotate, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        final int height = getHeight();
        if (mode == ShutterMode.VOICE_PHOTO) {
            drawOuterCircle(canvas);
            mPaint.setStrokeWidth(voiceColumnWidth);
            mPaint.setColor(themeColor);
            int dp = DensityUtils.dp2px(getContext(), 6);
            for (int index = 0; index < voiceColumn.length; index++) {
                // Each bar is phase-shifted by π/4, so the wave travels across the bars. Its
                // height swings by a third of its base: a 12 px base gives 12 + 4·sin, from 8 to
                // 16 px.
                double v = Math.sin((animatedValue + (index * Math.PI) / 4));// [-1,1]
                double h = voiceColumn[index] + (voiceColumn[index] / 3) * v;
                // Bar x runs from centerX + 18 dp at index 0 to centerX − 18 dp at index 6, in 6
                // dp steps around the middle bar.
                float r = centerX - (index - voiceColumn.length / 2) * dp;
                canvas.drawLine(r, (float) ((height - h) / 2), r, (float) ((height + h) / 2), mPaint);
            }
        } else if (mode == ShutterMode.PHOTO || mode == ShutterMode.VIDEO) {
            drawOuterCircle(canvas);
        } else if (mode == ShutterMode.SHORT_VIDEO) {
            long durtion = progressAnimator.getDuration();
            mPaint.setStrokeWidth(outerCircleWidth);
            if (durtion < Integer.MAX_VALUE) {
                // The background ring stays white while idle (sweep 0) and turns light gray once
                // recording progress starts, so the theme-colored arc stands out.
                mPaint.setColor(progressSweepAngle == 0 ? Color.WHITE : Color.LTGRAY);
                canvas.drawArc(outerCircleRect, 0, 360, false, mPaint);
                mPaint.setColor(themeColor);
                // Starting at −90 degrees makes the arc grow clockwise from the top.
                canvas.drawArc(outerCircleRect, -90, progressSweepAngle, false, mPaint);
            } else {
                mPaint.setColor(Color.WHITE);
                canvas.drawArc(outerCircleRect, 0, 360, false, mPaint);
            }
        } else if (mode == ShutterMode.TIME_LAPSE) {
            if (mCurrentTimeLapseProgress == 0) {
                drawOuterCircle(canvas);
                return;
            }
            // With 72 ticks the step is 2π/72, or 5 degrees. Ticks use sin for x and −cos for y,
            // so index 0 sits at the top and indices go clockwise.
            float angle = (float) (2 * Math.PI / mTimeLapseScaleCount);
            float increase = mRadius;
            float decrease = mRadius - mTimeLapseScaleWidth;
            mPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
            //绘制当前刻度
            for (int index = 0; index < mTimeLapseScaleCount; index++) {
                float startX = centerX + (float) Math.sin(angle * index) * decrease;
                float startY = centerX - (float) Math.cos(angle * index) * decrease;
                float endX = centerX + (float) Math.sin(angle * index) * increase;
                float endY = centerX - (float) Math.cos(angle * index) * increase;
                mPaint.setColor(lineColors[index]);
                canvas.drawLine(startX, startY, endX, endY, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(outerCircleWidth);
            // The inner white circle sits 10 dp inside the outer radius, clear of the 5 dp ticks.
            canvas.drawCircle(centerX, height / 2, mRadius - 2 * mTimeLapseScaleWidth, mPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        float increase = outerCircleWidth / 2.0f;
        // The rect is inset by half the stroke width so the stroked ring is not clipped at the
        // view edges.
        outerCircleRect = new RectF(increase, increase, w - increase, h - increase);
        mRadius = Math.min(w, h) / 2;
        mTimeLapseScaleWidth = DensityUtils.dp2px(getContext(), 5);
    }

    float moveX;
    float moveY;
    boolean isStartMove = false;
    float downX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without zoom support the button behaves as an ordinary view and never drags.
        if (!isZoomSupported) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any spring-back in progress so the drag starts from the
                // current offset.
                if (shutterAnimator != null && shutterAnimator.isRunning()) {
                    shutterAnimator.cancel();
                }
                moveX = event.getX();
                downX = moveX;
                moveY = event.getY();
                dragPosition = Integer.MAX_VALUE;
                mHandler.sendEmptyMessageDelayed(2, 40);
                isStartMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrag) {
                    // getX() − getLeft() equals the current translationX, so this adds the
                    // finger's move to the existing offset before clamping.
                    dragPosition = getX() + (event.getX() - moveX) - getLeft();
                    dragPosition = MathUtils.clamp(dragPosition, -maxOffset, maxOffset);
                    setTranslationX(dragPosition);
                }
                // A drag begins only after the finger moves more than 6 dp from where it went
                // down, and only if a listener is set; from then on clicks are blocked.
                if (!isStartMove && Math.abs(event.getX() - downX) > dragThreshold) {
                    isStartMove = true;
                    if (mListener != null) {
                        canDrag = true;
                        canTriggerClick = false;
                        mListener.onDragStart();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stops the 40 ms position reports before the spring-back starts.
                mHandler.removeMessages(2);
                if (canDrag) {
                    canDrag = false;
                    startViewAnim(getTranslationX());
                    if (mListener != null && isStartMove) {
                        mListener.onDragRelease();
                    }
                    isStartMove = false;

                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (canTriggerClick) {
            if (vibrationFeedback) {
                // FLAG_IGNORE_GLOBAL_SETTING makes the vibration follow only this view's
                // vibrationFeedback flag.
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            return super.performClick();
        }
        return false;
    }

    public void setListener(ShutterListener listener) {
        this.mListener = listener;
    }

    public void setMode(ShutterMode mode) {
        this.mode = mode;
        // Entering short-video mode re-reads the duration, so a preference change takes effect the
        // next time this mode is selected.
        if (mode == ShutterMode.SHORT_VIDEO) {
            updateShortVideoDuration();
        }
        invalidate();
    }

    @Override
    public void setRotation(float rotate) {
        this.rotate = rotate;
        invalidate();
    }

    public void setVibrationFeedback(boolean vibrationFeedback) {
        this.vibrationFeedback = vibrationFeedback;
    }

    @Override
    public void uiRotate(int orientation, boolean animation) {
        float rotation = orientation;
        if (animation) {
            float fromRotation = rotate;
            float diff = rotation - fromRotation;
            if (diff > 181) {
                diff -= 360;
            } else if (diff < -181) {
                diff += 360;
            }
            getRotateValueAnimator(fromRotation, rotate + diff).start();
        } else {
            setRotation(rotation);
        }
    }

    public void updateShortVideoDuration() {
        int durationInSec = CameraPreferences.getInstance().getShortVideoDuration();
        // The unlimited value passes through unchanged, keeping the Integer.MAX_VALUE check
        // elsewhere valid; otherwise seconds become milliseconds, e.g. 15 gives 15000.
        int durationInMs = (durationInSec == Integer.MAX_VALUE) ? durationInSec : durationInSec * 1000;
        progressAnimator.setDuration(durationInMs);
    }

    public interface ShutterListener {
        void onDragProgress(float p);

        void onDragStart();


        void onDragRelease();
    }

    public void startViewAnim(float startTranslationX) {
        // Animates translationX back to 0. onAnimationEnd turns clicks back on, which Android also
        // calls when the animation is cancelled.
        shutterAnimator = ObjectAnimator.ofFloat(this, "translationX", startTranslationX, 0);
        shutterAnimator.setDuration(800);
        shutterAnimator.setInterpolator(new SpringScaleInterpolator(0.2f));
        shutterAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                canTriggerClick = true;
            }
        });
        shutterAnimator.start();
    }

    public class SpringScaleInterpolator implements Interpolator {

        private float factor;

        public SpringScaleInterpolator(float factor) {
            this.factor = factor;
        }

        @Override
        public float getInterpolation(float input) {
            // A damped sine plus 1: at input 0, sin(−π/2) gives 0, and it settles near 1. With
            // factor 0.2 each swing lasts a fifth of the 800 ms, so the button overshoots center a
            // few times before it stops.
            return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor)
                    + 1);
        }
    }

    public enum ShutterMode {PHOTO, TIME_LAPSE, VIDEO, SHORT_VIDEO, VOICE_PHOTO}
}
