/*
 * Adapts the platform seek bar listener to SeekBarChangeListener, so the callbacks receive this
 * class instead of android.widget.SeekBar.
 */
package com.prisario.photoeditor.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The video player's seek bar, reporting to a {@link SeekBarChangeListener} that gets this class.
 */
public class SeekBar extends AppCompatSeekBar {

    /** Told about progress changes and drags of the bar. */
    public interface SeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        // The wrapper replaces any earlier listener and calls the given one unconditionally, so it
        // must not be null. Each callback passes SeekBar.this, the same object as the platform
        // argument, typed as this class.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }
}
