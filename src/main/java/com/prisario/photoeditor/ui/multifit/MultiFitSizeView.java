/*
 * Builds the single-slider size panel, which maps bar progress to the fit's photo scale in
 * configure and redraws on each change. Progress and scale stay linked by progress = (scale − 0.5)
 * × 200 and scale = 0.5 + progress / 200. The owner adds the view once with addToLayout, then
 * raises it with bringToFront.
 */
package com.prisario.photoeditor.ui.multifit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;

import photo.selfie.beauty.candy.camera.R;

/**
 * Size panel of the multi-fit fit menu: one bar scales the photos inside their backgrounds, from
 * half size (0) to filling the fit (100).
 */
public class MultiFitSizeView {

    private final View view;

    public MultiFitSizeView(final MultiFitActivity activity, final MultiFitConfigure configure) {
        view = activity.getLayoutInflater().inflate(R.layout.multi_fit_size, null);
        // Consume touches so they do not reach the views underneath
        view.setOnTouchListener((v, event) -> true);
        final TextView valueText = view.findViewById(R.id.seek_bar_value);
        CustomSeekBar seekBar = view.findViewById(R.id.seek_bar);
        // Example: scale 0.75 gives round(0.25 × 200) = 50. Rounding absorbs float error; for
        // instance 0.7549 gives 50.98, which rounds to 51.
        int progress = Math.round((configure.getScale() - 0.5f) * 200);
        // Set before the listener exists, so this first value is never written back into configure
        // and triggers no redraw.
        seekBar.setProgress(progress);
        valueText.setText(String.valueOf(progress));
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // Inverse of the mapping above: progress 50 gives 0.5 + 0.25 = 0.75, progress 0
                // gives 0.5 and progress 100 gives 1.0.
                configure.setScale(0.5f + progress / 200f);
                activity.refreshBackground();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Call once. bringToFront only reorders a view that is already in the container.
     */
    public void addToLayout(FrameLayout container) {
        container.addView(view);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(view);
    }
}
