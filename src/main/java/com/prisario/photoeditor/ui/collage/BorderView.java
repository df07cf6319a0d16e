/*
 * Builds the collage border panel, with three seek bars that change the collage view's outer
 * padding, the gap between cells and the corner radius, each with a text label showing its value.
 * Seek bar changes reach the collage only when made by the user. The programmatic setProgress
 * calls in refreshValues therefore only sync the controls and do not write back. attachTo and
 * bringToFront both end by reading the current values from the collage, keeping the panel in step
 * with changes made elsewhere.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

import photo.selfie.beauty.candy.camera.R;

public class BorderView {
    private JigsawModelLayout collageView;
    private View borderLayout;
    private AppCompatSeekBar borderSeekBar;
    private AppCompatSeekBar spaceSeekBar;
    private TextView borderValueView;
    private TextView spaceValueView;
    private AppCompatSeekBar radiusSeekBar;
    private TextView radiusValueView;

    public BorderView(GridCollageActivity activity, JigsawModelLayout collageView) {
        this.collageView = collageView;
        borderLayout = activity.getLayoutInflater().inflate(R.layout.collage_border_layout, null);
        // Consumes all touches so they do not reach views under the panel.
        borderLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        borderValueView = borderLayout.findViewById(R.id.border_value);
        borderSeekBar = borderLayout.findViewById(R.id.border_seekbar);
        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The border width goes to setPadding together with the collage's current width
                // and height, and the label shows the raw progress.
                if (fromUser) {
                    BorderView.this.collageView.setPadding(progress, BorderView.this.collageView.getWidth(), BorderView.this.collageView.getHeight());
                    borderValueView.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        spaceValueView = borderLayout.findViewById(R.id.space_value);
        spaceSeekBar = borderLayout.findViewById(R.id.space_seekbar);
        spaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Cell spacing is applied the same way, using the current size of the collage.
                    BorderView.this.collageView.setSpace(progress, BorderView.this.collageView.getWidth(), BorderView.this.collageView.getHeight());
                    spaceValueView.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        radiusValueView = borderLayout.findViewById(R.id.radius_value);
        radiusSeekBar = borderLayout.findViewById(R.id.radius_seekbar);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The corner radius needs no size, only the progress value.
                    BorderView.this.collageView.setRadius(progress);
                    radiusValueView.setText(progress + "");
                }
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
     * Adds the panel to the given container, then loads the collage's current values into its
     * controls.
     */
    public void attachTo(FrameLayout layout) {
        layout.addView(borderLayout);
        refreshValues();
    }

    /**
     * Raising the panel above its siblings also resyncs it, since the values may have changed
     * while another panel was on top.
     */
    public void bringToFront(FrameLayout frameLayout) {
        frameLayout.bringChildToFront(borderLayout);
        refreshValues();
    }

    public void refreshValues() {
        // The left padding stands for the whole border width when the controls are resynced.
        int padding = collageView.getPaddingLeft();
        borderValueView.setText(padding + "");
        borderSeekBar.setProgress(padding);

        int space = collageView.getSpace();
        spaceValueView.setText(space + "");
        spaceSeekBar.setProgress(space);

        int radius = collageView.getRadius();
        radiusValueView.setText(radius + "");
        radiusSeekBar.setProgress(radius);
    }
}
