/*
 * Keeps a signed progress value and a direction that the first non-zero value latches until reset.
 * onDraw fills from the middle out to the latched side in proportion to |progress| / max.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The panorama sweep bar: it fills from the middle towards the side the user turns to, up to the
 * maximum; the side is decided by the first movement and reported to the listener.
 */
public class PanoProgressBar extends View {
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    public interface DirectionChangeListener {
        void onDirectionChanged(int direction);
    }

    private final Paint track = new Paint();
    private final Paint fill = new Paint();
    private DirectionChangeListener listener;
    /**
     * Default maximum until setMaxProgress changes it.
     */
    private int max = 160;
    private float progress;
    private int direction = DIRECTION_NONE;

    public PanoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x66FFFFFF);
        fill.setColor(Color.WHITE);
    }

    public void setOnDirectionChangeListener(DirectionChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxProgress(int max) {
        this.max = max;
    }

    /** Signed progress: negative is a sweep to the left. */
    public void setProgress(float progress) {
        this.progress = progress;
        // The direction is set only once per sweep, so the listener is called once; later sign
        // changes do not move it. E.g. setProgress(-3) latches DIRECTION_LEFT.
        if (direction == DIRECTION_NONE && progress != 0) {
            direction = progress < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
            if (listener != null) listener.onDirectionChanged(direction);
        }
        invalidate();
    }

    public void reset() {
        progress = 0;
        direction = DIRECTION_NONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getWidth() / 2f;
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        // The filled part is capped at half the width, e.g. max 160 and progress -80 fill half of
        // the left half.
        float length = Math.min(1f, Math.abs(progress) / max) * mid;
        if (progress < 0) {
            canvas.drawRect(mid - length, 0, mid, getHeight(), fill);
        } else {
            canvas.drawRect(mid, 0, mid + length, getHeight(), fill);
        }
    }
}
