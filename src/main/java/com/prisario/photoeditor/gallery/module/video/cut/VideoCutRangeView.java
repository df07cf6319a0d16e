/*
 * Draws and edits the cut range of a video. Frames added one by one fill the track between the two
 * handle widths. toX maps the range fractions and the play position to x, and toFraction maps x
 * back. onDraw uses that mapping to paint the frames, the dimmed outer parts, the handles and the
 * position line. A touch down picks what the drag moves and later moves apply it; handle moves
 * report the range and put the play position on the moved handle, and each change goes to the
 * listener.
 */
package com.prisario.photoeditor.gallery.module.video.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut screen's timeline: a strip of video frames with a left and a right handle marking the
 * range to keep and a line at the play position. All positions are fractions 0..1 of the video.
 * Dragging a handle changes the range, dragging elsewhere moves the play position.
 */
public class VideoCutRangeView extends View {

    /** Told about changes of the range and of the play position. */
    public interface OnViewRangeChangedListener {
        void onViewRangeChanged(VideoCutRangeView view, boolean fromUser, float leftRange, float rightRange);

        void onViewProgressChanged(VideoCutRangeView view, boolean fromUser, float progress);
    }

    /**
     * What the current touch drags; it is fixed on ACTION_DOWN and cleared on up or cancel.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_LEFT = 1;
    private static final int DRAG_RIGHT = 2;
    private static final int DRAG_PROGRESS = 3;

    private final List<Bitmap> mFrames = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();
    /**
     * 12 dp in pixels, used both as the handles' drawn width and as the margin on each side of the
     * track, so fraction 0 sits one handle width in from the left edge.
     */
    private final float mHandleWidth;
    private OnViewRangeChangedListener mListener;
    private float mLeftRange = 0f;
    private float mRightRange = 1f;
    private float mProgress = 0f;
    /**
     * Smallest allowed gap between the left and right range; it is enforced only while a handle is
     * dragged.
     */
    private float mMinRange = 0f;
    private int mDrag = DRAG_NONE;

    public VideoCutRangeView(Context context) {
        this(context, null);
    }

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnViewRangeChangedListener(OnViewRangeChangedListener listener) {
        mListener = listener;
    }

    /** Adds the next frame of the strip; the strip's frames share its width evenly. */
    public void setScrollPaintBitmap(Bitmap bitmap) {
        // Null bitmaps are dropped. Frames are never removed, so each call narrows every cell: 10
        // frames on a 1000 px track give 100 px each.
        if (bitmap != null) {
            mFrames.add(bitmap);
            invalidate();
        }
    }

    /** The shortest range allowed, as a fraction of the video. */
    public void setMinRange(float minRange) {
        // Capped at 1 so the gap can never exceed the whole video.
        mMinRange = Math.min(1f, minRange);
    }

    public float getLeftRange() {
        return mLeftRange;
    }

    public float getRightRange() {
        return mRightRange;
    }

    public void setProgress(float progress, boolean fromUser) {
        // Clamped to 0..1. The listener is told on every call, also when the value is unchanged
        // and when the call comes from code.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
        if (mListener != null) {
            mListener.onViewProgressChanged(this, fromUser, mProgress);
        }
    }

    /** Width between the handles' outer edges, where fractions are laid out. */
    private float trackWidth() {
        return getWidth() - 2 * mHandleWidth;
    }

    private float toX(float fraction) {
        return mHandleWidth + fraction * trackWidth();
    }

    private float toFraction(float x) {
        // Clamps to 0..1, so touches on the handle margins map to the ends; a view too narrow for
        // its two margins maps everything to 0 instead of dividing by zero or by a negative width.
        return trackWidth() <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - mHandleWidth) / trackWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = 0;
        float bottom = getHeight();
        if (!mFrames.isEmpty()) {
            float frameWidth = trackWidth() / mFrames.size();
            for (int i = 0; i < mFrames.size(); i++) {
                Bitmap frame = mFrames.get(i);
                // crop each frame to the cell's shape, centred
                float cellRatio = frameWidth / bottom;
                // Example: a 100 × 50 px cell (ratio 2) and a 1920 × 1080 frame give srcWidth
                // min(1920, 2160) = 1920 and srcHeight min(1080, 960) = 960, so the source is rows
                // 60..1020 across the full width.
                int srcWidth = Math.min(frame.getWidth(), (int) (frame.getHeight() * cellRatio));
                int srcHeight = Math.min(frame.getHeight(), (int) (frame.getWidth() / cellRatio));
                mSrc.set((frame.getWidth() - srcWidth) / 2, (frame.getHeight() - srcHeight) / 2,
                        (frame.getWidth() + srcWidth) / 2, (frame.getHeight() + srcHeight) / 2);
                mDst.set(mHandleWidth + i * frameWidth, top, mHandleWidth + (i + 1) * frameWidth, bottom);
                canvas.drawBitmap(frame, mSrc, mDst, null);
            }
        }
        float left = toX(mLeftRange);
        float right = toX(mRightRange);
        // dim what is cut away
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // The dim covers only the track: from its start to the left handle's inner edge, and from
        // the right handle's inner edge to the track's end.
        canvas.drawRect(mHandleWidth, top, left, bottom, mPaint);
        canvas.drawRect(right, top, getWidth() - mHandleWidth, bottom, mPaint);
        // the handles and the frame of the kept range
        mPaint.setColor(isEnabled() ? 0xFF1FC46F : 0xFF888888);
        // The left handle is drawn outside the kept range to the left of its x, and the right one
        // to the right, so the range itself stays uncovered.
        canvas.drawRect(left - mHandleWidth, top, left, bottom, mPaint);
        canvas.drawRect(right, top, right + mHandleWidth, bottom, mPaint);
        // 2 dp, used for the frame lines above and below the range and as the width of the
        // position line.
        float line = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, top, right, top + line, mPaint);
        canvas.drawRect(left, bottom - line, right, bottom, mPaint);
        // the play position
        mPaint.setColor(0xFFFFFFFF);
        float x = toX(mProgress);
        canvas.drawRect(x - line / 2, top, x + line / 2, bottom, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float fraction = toFraction(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // The hit zone is centred on a handle and reaches 1.5 handle widths to each side.
                // The left handle is tested first, so it wins where the zones overlap. With
                // handles 24 px wide and left at 0, an x from −24 to 48 grabs it.
                if (Math.abs(x - (toX(mLeftRange) - mHandleWidth / 2)) <= mHandleWidth * 1.5f) {
                    mDrag = DRAG_LEFT;
                } else if (Math.abs(x - (toX(mRightRange) + mHandleWidth / 2)) <= mHandleWidth * 1.5f) {
                    mDrag = DRAG_RIGHT;
                } else {
                    mDrag = DRAG_PROGRESS;
                    // A touch elsewhere jumps the play position at once, kept within the current
                    // range.
                    setProgress(Math.max(mLeftRange, Math.min(mRightRange, fraction)), true);
                }
                // Keeps a scrolling parent from taking over the gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == DRAG_LEFT) {
                    // The left edge stays at least mMinRange before the right one: right 0.8, min
                    // 0.1 and a finger at 0.75 give 0.7.
                    mLeftRange = Math.max(0f, Math.min(fraction, mRightRange - mMinRange));
                    changeRange(mLeftRange);
                } else if (mDrag == DRAG_RIGHT) {
                    // Mirrors the left case: the right edge stays at least mMinRange after the
                    // left one and at most 1.
                    mRightRange = Math.min(1f, Math.max(fraction, mLeftRange + mMinRange));
                    changeRange(mRightRange);
                } else if (mDrag == DRAG_PROGRESS) {
                    // Position drags are clamped to the range, so the line never leaves the kept
                    // part.
                    setProgress(Math.max(mLeftRange, Math.min(mRightRange, fraction)), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrag = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    /** A handle moved: the play position follows it. */
    private void changeRange(float handle) {
        // The listener first hears the new range with fromUser true, then the position change with
        // fromUser false, so it can tell a handle drag from a position drag.
        if (mListener != null) {
            mListener.onViewRangeChanged(this, true, mLeftRange, mRightRange);
        }
        setProgress(handle, false);
    }
}
