/*
 * Shows a slider that changes the fit view's scale, with a label that reads 0 when the slider is
 * at 50. Each progress change sends the fit view a scale factor relative to the previous progress
 * rather than an absolute size, so the fit view must apply these factors in sequence. The panel is
 * added to and raised within a host FrameLayout by its caller.
 */
package com.prisario.photoeditor.ui.fit;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.editor.fit.FitView;

import photo.selfie.beauty.candy.camera.R;

public class FitPositionView implements SeekBar.OnSeekBarChangeListener {
    private PhotoEditorActivity mActivity;
    private View mView;
    /**
     * Progress at the last change; starts at 50, the point the label shows as 0.
     */
    private int lastProgress = 50;
    private AppCompatSeekBar seekBar;
    private TextView tvPosition;
    private FitView fitView;

    public FitPositionView(PhotoEditorActivity activity, @NonNull FitView fitView) {
        mActivity = activity;
        this.fitView = fitView;
        mView = activity.getLayoutInflater().inflate(R.layout.fit_layout_position, null);
        // Consume touches so they don't reach the views below this panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        seekBar = mView.findViewById(R.id.seekBar_position);
        tvPosition = mView.findViewById(R.id.tv_position_size);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void addToLayout(FrameLayout layout) {
        layout.addView(mView);
    }

    public void bringToFront(FrameLayout layout) {
        layout.bringChildToFront(mView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Label shows the offset from the 50 centre; e.g. progress 60 shows "10".
        tvPosition.setText(String.valueOf(progress - 50));
        // Scale relative to the previous progress
        if (progress > lastProgress) {
            // Factor from the previous progress to the new one: going from 50 to 60 gives
            // (150-60)/(150-50) = 0.9, and returning to 50 gives 100/90, about 1.11, so together
            // they cancel out.
            float scale = (150 - progress) / (150f - lastProgress);
            fitView.setScale(scale);
        } else {
            float scale = (150 - progress) / (150f - lastProgress);
            fitView.setScale(scale);
        }
        lastProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
