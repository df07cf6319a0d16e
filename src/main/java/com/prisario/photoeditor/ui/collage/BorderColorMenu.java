/*
 * Builds the border-color page: a horizontal swatch list and a seek bar for the collage border
 * ratio. The swatch adapter reads the current color and picker state from the collage view through
 * its listener, and reports swatch taps and picker taps back. A swatch tap ends picker mode
 * through the activity and then applies the color. A color from the picker arrives through
 * setPickerColor. Each color change re-enables or disables the ratio seek bar, which is on only
 * while the color is nonzero.
 */
package com.prisario.photoeditor.ui.collage;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.adapter.ColorProAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import decoration.SpacingItemDecoration;
import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.ViewIds;

public class BorderColorMenu extends BasePager implements SeekBarChangeListener {
    private CollageActivity activity;
    private CollageView collageView;
    private RecyclerView colorList;
    private ColorProAdapter colorAdapter;
    private CustomSeekBar seekBar;

    public BorderColorMenu(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.borderColorLayout, null);
        seekBar = mContentView.findViewById(ViewIds.borderRatioSeekBar);
        // The seek bar is seeded from the view before the listener is attached on the next lines,
        // so this initial value cannot reach onProgressChanged and write back into the view.
        seekBar.setProgress(collageView.getBorderRatio());
        seekBar.setEnabled(collageView.getBorderColor() != 0);
        seekBar.setOnSeekBarChangeListener(this);

        colorList = mContentView.findViewById(ViewIds.borderColorList);
        int[] colors = activity.getResources().getIntArray(ArrayRes.borderColors);
        // 16dp is converted to pixels once and used for both spacing arguments of the decoration.
        int itemSpace = DensityUtils.dp2px(activity, 16.0f);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpacingItemDecoration(0, true, false, itemSpace, itemSpace));
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(manager);
        colorAdapter = new ColorProAdapter(activity, colors, new ColorProAdapter.ColorProListener() {
            @Override
            public int getSelectedColor() {
                return collageView.getBorderColor();
            }

            @Override
            public void onColorSelected(int color) {
                // Picker mode is ended before the swatch color is stored.
                activity.onColorPickerEnd();
                // This call passes false, while setPickerColor passes true for the same setter;
                // isPickerActive below reads the view's picker state back for the adapter.
                collageView.setBorderColor(color, false);
                seekBar.setEnabled(color != 0);
            }

            @Override
            public boolean isPickerActive() {
                return collageView.isPickerBorderColor();
            }

            @Override
            public void onPickerClick() {
                activity.onColorPickerStart();
            }
        });
        colorList.setAdapter(colorAdapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean touch) {
        collageView.setBorderRatio(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Applies a color chosen with the picker; notifyCheckChanged then makes the adapter re-query
     * getSelectedColor and isPickerActive so its check marks follow the new state.
     */
    public void setPickerColor(int color) {
        seekBar.setEnabled(color != 0);
        collageView.setBorderColor(color, true);
        colorAdapter.notifyCheckChanged();
    }
}
