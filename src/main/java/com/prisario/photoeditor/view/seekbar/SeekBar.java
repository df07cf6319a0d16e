/*
 * A slider View holding an integer progress clamped to 0..100. The track runs from the left
 * padding plus the thumb radius to the width minus the right padding and the same radius.
 * trackTouch maps a touch x onto progress along it, and getThumbX maps progress back to x for
 * drawing. The listener hears the drag start on down, the stop on up or cancel, and each real
 * change of value, with fromUser true only for touches.
 */
package com.prisario.photoeditor.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The editors' slider, 0 to 100. Type 0 draws a track filled up to the thumb (from the middle when
 * the value is double-sided, i.e. below and above a neutral 50); type 1 draws a colour gradient
 * track (hue, colour temperature) with no fill.
 */
public class SeekBar extends View {

    private static final int MAX = 100;
    private static final int TRACK_COLOR = 0x66FFFFFF;
    private static final int PROGRESS_COLOR = 0xFF3F8EFC;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * Protected so CustomSeekBar can animate it; the measured height, the thumb position and the
     * track ends all depend on it.
     */
    protected float mThumbRadius;
    private int mProgress;
    private boolean mDoubleOri;
    private int mType;
    private int[] mGradientColors;
    private SeekBarChangeListener mListener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mThumbRadius = 7 * mDensity;
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.mListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamping happens before the comparison, so 150 becomes 100, and a value equal to the
        // current one sends no callback.
        progress = Math.max(0, Math.min(MAX, progress));
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    /** Whether the track fills from the middle instead of from the start. */
    public void setDoubleOri(boolean doubleOri) {
        this.mDoubleOri = doubleOri;
        invalidate();
    }

    /** 0: filled track; 1: the gradient given to {@link #setGradientColor}. */
    public void setType(int type) {
        this.mType = type;
        invalidate();
    }

    public void setGradientColor(int[] colors) {
        this.mGradientColors = colors;
        invalidate();
    }

    public int[] getHueColors() {
        return new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    }

    public int[] getColorTemperatureColors() {
        return new int[]{0xFF3C8CFF, Color.WHITE, 0xFFFF9A2E};
    }

    protected float getThumbX() {
        float start = getPaddingLeft() + mThumbRadius;
        float end = getWidth() - getPaddingRight() - mThumbRadius;
        // With padding 0, radius 10 and width 220 the track is 10..210, so progress 25 puts the
        // thumb at 60.
        return start + (end - start) * mProgress / MAX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the thumb diameter plus 28dp plus the padding, taken from the
        // radius at measure time; resolveSize lets an exact or smaller limit win.
        int height = (int) (mThumbRadius * 2 + 28 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = getPaddingLeft() + mThumbRadius;
        float end = getWidth() - getPaddingRight() - mThumbRadius;
        float centerY = getHeight() / 2f;
        // half is half the track's thickness: 1dp for the filled track and 2dp for the gradient.
        float half = (mType == 1 ? 2f : 1f) * mDensity;
        float thumbX = getThumbX();
        mPaint.setStyle(Paint.Style.FILL);
        if (mType == 1 && mGradientColors != null) {
            mPaint.setShader(new LinearGradient(start, 0, end, 0, mGradientColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(start, centerY - half, end, centerY + half, mPaint);
            mPaint.setShader(null);
        } else {
            mPaint.setColor(TRACK_COLOR);
            canvas.drawRect(start, centerY - half, end, centerY + half, mPaint);
            mPaint.setColor(PROGRESS_COLOR);
            float from = mDoubleOri ? (start + end) / 2f : start;
            // min and max handle a thumb left of the fill's origin, so in double-sided mode a
            // value below 50 fills from the thumb to the middle.
            canvas.drawRect(Math.min(from, thumbX), centerY - half, Math.max(from, thumbX), centerY + half, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, centerY, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position is applied as well, so the final value matches where the
                // finger left the bar.
                trackTouch(event.getX());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float x) {
        float start = getPaddingLeft() + mThumbRadius;
        float end = getWidth() - getPaddingRight() - mThumbRadius;
        // A track with no length, where the view is narrower than the padding and thumb, is
        // skipped to avoid dividing by zero. Touches outside the track are clamped by setProgress:
        // x = 5 on a 10..210 track gives round(-2.5) = -2, which becomes 0.
        if (end > start) {
            setProgress(Math.round((x - start) / (end - start) * MAX), true);
        }
    }
}
