/*
 * A 0–100 seek bar whose progress maps linearly onto 1x…maxZoom for a bound label. A delayed
 * runnable hides the bar, and the visibility listener hears about every actual visibility change.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.prisario.camera.view.visible.VisibleChangedListener;

import java.util.Locale;

/**
 * The zoom bar: progress 0..100 runs from 1x to the camera's maximum zoom, a bound label shows the
 * factor ("2.5x"), and the bar hides itself a while after the last change.
 */
public class ZoomSeekBar extends AppCompatSeekBar {
    private TextView zoomText;
    private float maxZoom = 1f;
    private VisibleChangedListener visibleListener;
    /**
     * Posted by postCallbacks and cancelled by removeCallbacks.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public ZoomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void bindText(TextView textView) {
        zoomText = textView;
    }

    /**
     * maxZoom is used only for the label.
     */
    public void setMaxSpaces(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setOnVisiableChangedListener(VisibleChangedListener listener) {
        visibleListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (zoomText != null) {
            // E.g. maxZoom 8 and progress 50 give 1 + 0.5 × 7 = 4.5, shown as "4.5x";
            // Locale.ENGLISH keeps the decimal point a dot.
            zoomText.setText(String.format(Locale.ENGLISH, "%.1fx", 1f + progress / 100f * (maxZoom - 1f)));
        }
    }

    /** Hides the bar after the delay (ms), cancelling an earlier pending hide. */
    public void postCallbacks(long delay) {
        // The pending hide is removed first, so only the latest delay counts.
        removeCallbacks();
        postDelayed(hideRunnable, delay);
    }

    public void removeCallbacks() {
        removeCallbacks(hideRunnable);
    }

    @Override
    public void setVisibility(int visibility) {
        // Compared before super so that repeated identical calls do not notify.
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (changed && visibleListener != null) {
            visibleListener.onVisibleChanged();
        }
    }
}
