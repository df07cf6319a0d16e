/*
 * Lets the user set the freestyle view's border color from a horizontal palette or the activity's
 * color picker, and set the border width ratio with a seek bar. The seek bar is enabled only while
 * the border color is not transparent, and each path that sets a color also updates that state.
 * Palette picks and picker results both write straight to FreeStyleView, and the adapter reads the
 * current color back from it to mark the selection.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.ColorProAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import decoration.SpacingItemDecoration;

public class BorderMenu extends BasePager implements SeekBarChangeListener {

    private FreeStyleView freeStyleView;
    private FreestyleActivity activity;
    private CustomSeekBar seekBar;
    private RecyclerView colorList;
    private ColorProAdapter colorAdapter;

    public BorderMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initView();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.freestyleBorderMenu, null);
        seekBar = mContentView.findViewById(ResourceIds2.borderSeekBar);
        // The listener is registered only after this initial setProgress, so restoring the stored
        // ratio does not call onProgressChanged.
        seekBar.setProgress(freeStyleView.getBorderRatio());
        seekBar.setEnabled(freeStyleView.getBorderColor() != Color.TRANSPARENT);
        seekBar.setOnSeekBarChangeListener(this);
        colorList = (RecyclerView) mContentView.findViewById(ResourceIds2.borderColorList);

        // Palette colors come from an array resource, and the adapter compares them with
        // getSelectedColor instead of tracking a selection itself.
        final int[] colors = activity.getResources().getIntArray(ArrayRes.colorPalette);
        int itemSpacing = DensityUtils.dp2px(activity, 16);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpacingItemDecoration(0, true, false, itemSpacing, itemSpacing));

        LinearLayoutManager lm = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(lm);
        colorAdapter = new ColorProAdapter(activity, colors, new ColorProAdapter.ColorProListener() {
            @Override
            public int getSelectedColor() {
                return freeStyleView.getBorderColor();
            }

            @Override
            public void onColorSelected(int color) {
                // A palette pick ends any picker session before the color is applied with the flag
                // false; setPickerColor applies picker colors with the flag true.
                activity.onColorPickerEnd();
                freeStyleView.setBorderColor(color, false);
                seekBar.setEnabled(color != Color.TRANSPARENT);
            }

            @Override
            public boolean isPickerActive() {
                return freeStyleView.isPickerBorderColor();
            }

            @Override
            public void onPickerClick() {
                activity.onColorPickerStart();
            }

        });
        colorList.setAdapter(colorAdapter);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used directly as the ratio with no scaling, matching the getBorderRatio
        // value loaded in initView, and it is applied whether or not the change came from the
        // user.
        freeStyleView.setBorderRatio(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called with a color from the picker; notifyCheckChanged makes the palette read
     * getSelectedColor again so its marked item follows the new border color.
     */
    public void setPickerColor(int color) {
        seekBar.setEnabled(color != Color.TRANSPARENT);
        freeStyleView.setBorderColor(color, true);
        colorAdapter.notifyCheckChanged();
    }
}
