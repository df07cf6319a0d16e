/*
 * A ruler View whose whole state is one float angle. Drags become angle changes through
 * setProgress, which clamps the value, redraws and tells the listener. DOWN reports the start of a
 * drag, and UP or CANCEL report its end. onDraw places each whole-degree tick relative to the
 * current angle, so the ticks slide while the centre cursor stays still.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The rotation ruler of the single-photo rotate menus: a row of degree ticks from -45 to 45 that
 * slides under a fixed centre cursor. Dragging sets the angle; the value is drawn above the cursor.
 */
public class CursorSeekBar extends View {

    private static final float MAX = 45f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp per degree, so the full 90-degree range is 720 dp wide.
     */
    private final float tickSpacing;
    private OnCursorSeekBarListener listener;
    private float progress;
    /**
     * The X of the previous touch event, so each MOVE adds only the distance moved since the last
     * one.
     */
    private float lastX;

    public interface OnCursorSeekBarListener {

        void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CursorSeekBar seekBar);

        void onStopTrackingTouch(CursorSeekBar seekBar);
    }

    public CursorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        paint.setStrokeWidth(density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(OnCursorSeekBarListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /** Moves the ruler to the angle (kept within -45..45) and tells the listener. */
    public void setProgress(float progress, boolean fromUser) {
        // Values outside the range are clamped: 50 becomes 45 and -60 becomes -45. The listener is
        // told even when the clamped value has not changed.
        this.progress = Math.max(-MAX, Math.min(MAX, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging right turns the ruler left: one tick spacing is one degree.
                setProgress(progress - (event.getX() - lastX) / tickSpacing, true);
                // For example, at density 2 (16 px per degree), a 32 px drag to the right moves
                // the angle from 10 to 8. Because lastX is updated even when clamped, dragging
                // past an end does not build up a distance that must be undone first.
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so after DOWN the view receives the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        paint.setColor(0x99FFFFFF);
        // 91 ticks, one per whole degree from -45 to 45.
        for (int degree = (int) -MAX; degree <= MAX; degree++) {
            // At progress 10 the tick for 10 sits at centreX and the tick for 0 sits ten spacings
            // to its left.
            float x = centerX + (degree - progress) * tickSpacing;
            // Every fifth degree gets a tick twice as long.
            float length = degree % 5 == 0 ? bottom / 3 : bottom / 6;
            canvas.drawLine(x, bottom - length, x, bottom, paint);
        }
        paint.setColor(Color.WHITE);
        // The cursor runs from half height to the bottom, over the ticks.
        canvas.drawLine(centerX, bottom / 2, centerX, bottom, paint);
        // The shown value is rounded, so 12.6 shows 13. The baseline sits half a text size above
        // the top of the cursor.
        canvas.drawText(String.valueOf(Math.round(progress)), centerX, bottom / 2 - paint.getTextSize() / 2, paint);
    }
}
