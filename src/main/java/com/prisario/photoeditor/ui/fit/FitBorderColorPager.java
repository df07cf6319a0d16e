/*
 * Lets the user choose the FitView border colour from four sources: a "none" tile, a colour-picker
 * tile, a list of preset colours from a resource array, and a list of palette colours taken from
 * the fragment. A width seek bar, found in the fragment's root view, sets the border width.
 * Selection state is split between FitView (border colour, picker flag and palette flag) and this
 * class (currentColorIndex and currentPaletteColorIndex). Each way of choosing a colour sets these
 * flags so that only one source counts as active. It then refreshes both tiles and notifies both
 * adapters, so the check marks stay in step. The constructor calls initView, which creates the
 * views and adapters that every other method uses.
 */
package com.prisario.photoeditor.ui.fit;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.adapter.ColorAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import app.res.ArrayRes;
import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import decoration.SpacingItemDecoration;

public class FitBorderColorPager extends BasePager implements View.OnClickListener, SeekBarChangeListener {
    private PhotoEditorActivity mActivity;
    private FitFragment fitFragment;
    private FitView fitView;
    private FitBorderView fitBorderView;
    private FrameLayout layoutColorNull;
    private FrameLayout layoutColorPicker;
    private ImageView ivColorNull;
    private ImageView ivColorPicker;
    private RecyclerView rvColor;
    private RecyclerView rvPaletteColor;
    private int[] colors;
    private int[] paletteColors;
    private ColorAdapter colorAdapter;
    private ColorAdapter paletteColorAdapter;
    /**
     * A value of -1 means no preset is chosen; when neither FitView flag is set either, the "none"
     * tile is highlighted.
     */
    private int currentColorIndex = -1;
    /**
     * This index is used only while FitView's palette flag is set; otherwise the palette adapter
     * is given -1.
     */
    private int currentPaletteColorIndex;
    private LinearLayout seekBarLayout;
    private CustomSeekBar seekBarBorder;

    public FitBorderColorPager(PhotoEditorActivity photoEditorActivity, FitFragment fitFragment, FitView editCanvas, FitBorderView fitBorderView) {
        super(photoEditorActivity);
        this.mActivity = photoEditorActivity;
        this.fitFragment = fitFragment;
        this.fitView = editCanvas;
        this.fitBorderView = fitBorderView;
        initView();
    }

    /**
     * The tile always gets a grey rounded background. It gets the highlighted stroke only when no
     * source is active: neither FitView flag is set and currentColorIndex is -1.
     */
    private void refreshColorNull() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float) DensityUtils.dp2px(this.mActivity, 5.0f));
        gradientDrawable.setColor(0xff3b3b3b);
        this.layoutColorNull.setBackground(gradientDrawable);
        if (this.fitView.isPickerBorderColor() || this.fitView.isPaletteBorderColor() || this.currentColorIndex != -1) {
            this.layoutColorNull.setForeground(null);
            return;
        }
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setCornerRadius((float) DensityUtils.dp2px(this.mActivity, 4.0f));
        gradientDrawable2.setStroke(DensityUtils.dp2px(this.mActivity, 2.0f), ContextCompat.getColor(this.mActivity, ColorRes.colorSelected));
        this.layoutColorNull.setForeground(gradientDrawable2);
    }

    /**
     * When the picker flag is set, the tile is filled with the border colour and outlined;
     * otherwise it goes back to grey with no outline and no icon tint.
     */
    private void refreshColorPicker() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float) DensityUtils.dp2px(this.mActivity, 5.0f));
        gradientDrawable.setColor(0xff3b3b3b);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setCornerRadius((float) DensityUtils.dp2px(this.mActivity, 4.0f));
        gradientDrawable2.setStroke(DensityUtils.dp2px(this.mActivity, 2.0f), ContextCompat.getColor(this.mActivity, ColorRes.colorSelected));
        if (this.fitView.isPickerBorderColor()) {
            this.layoutColorPicker.setForeground(gradientDrawable2);
            int borderColor = this.fitView.getBorderColor();
            gradientDrawable.setColor(borderColor);
            this.layoutColorPicker.setBackground(gradientDrawable);
            // A multiply of 1 leaves each channel at or near zero, so the added colour sets the
            // icon to black or white. For example, a white border (luminance 1.0) gives a black
            // icon and a black border (luminance 0) gives a white icon.
            this.ivColorPicker.setColorFilter(new LightingColorFilter(1, (ColorUtils.calculateLuminance(borderColor) >= 0.5d ? Color.BLACK : -1)));
            return;
        }
        this.layoutColorPicker.setForeground(null);
        gradientDrawable.setColor(0xff3b3b3b);
        this.layoutColorPicker.setBackground(gradientDrawable);
        this.ivColorPicker.setColorFilter(null);
    }

    /**
     * A colour of 0 means no border. Both flags and picker mode are cleared and the seek bar is
     * hidden, then both tiles and both adapters are refreshed so no check mark is left behind.
     */
    private void setColorNull() {
        this.fitView.setBorderColor(0);
        this.currentColorIndex = -1;
        this.fitView.setPickerBorderColor(false);
        this.fitView.setPaletteBorderColor(false);
        this.fitView.setColorPickerEnabled(false);
        setSeekBarShow(false);
        refreshColorNull();
        refreshColorPicker();
        this.colorAdapter.notifyCheckChanged();
        this.paletteColorAdapter.notifyCheckChanged();
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        super.attachToParent(viewGroup);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    public void initView() {
        this.mContentView = this.mActivity.getLayoutInflater().inflate(LayoutIds.layoutFitBorderColor, null);
        this.layoutColorNull = this.mContentView.findViewById(ViewIds.layoutColorNull);
        this.layoutColorPicker = this.mContentView.findViewById(ViewIds.layoutColorPicker);
        this.layoutColorNull.setOnClickListener(this);
        this.layoutColorPicker.setOnClickListener(this);
        this.ivColorNull = this.mContentView.findViewById(ViewIds.ivColorNull);
        this.ivColorPicker = this.mContentView.findViewById(ViewIds.ivColorPicker);
        this.rvPaletteColor = this.mContentView.findViewById(ViewIds.rvPaletteColor);
        this.rvColor = this.mContentView.findViewById(ViewIds.rvColor);
        this.seekBarLayout = this.fitFragment.getRootView().findViewById(ViewIds.seekBarLayout);
        this.seekBarBorder = this.fitFragment.getRootView().findViewById(ViewIds.seekBarBorder);
        this.seekBarBorder.setOnSeekBarChangeListener(this);
        // The bar starts at FitView's stored width progress, so it matches the border already
        // drawn.
        this.seekBarBorder.setProgress(this.fitView.getBorderWidthProgress());
        this.paletteColors = this.fitFragment.getPaletteColors();
        this.rvPaletteColor.setNestedScrollingEnabled(false);
        this.rvPaletteColor.setFocusableInTouchMode(false);
        this.rvPaletteColor.setHasFixedSize(true);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        this.rvPaletteColor.setLayoutManager(new LinearLayoutManager(this.mActivity, 0, false));
        this.paletteColorAdapter = new ColorAdapter(this.mActivity, this.paletteColors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // The palette check is shown only while the palette flag is set, so picking a
                // preset or the picker hides it without changing currentPaletteColorIndex.
                return FitBorderColorPager.this.fitView.isPaletteBorderColor() ? FitBorderColorPager.this.currentPaletteColorIndex : -1;
            }

            @Override
            public void onColorSelected(int position, int color) {
                // This sets the palette flag and clears the picker flag and picker mode.
                // currentColorIndex is left unchanged, but the preset adapter hides its check
                // because the palette flag is now set.
                FitBorderColorPager.this.fitView.setBorderColor(color);
                FitBorderColorPager.this.currentPaletteColorIndex = position;
                FitBorderColorPager.this.fitView.setPickerBorderColor(false);
                FitBorderColorPager.this.fitView.setPaletteBorderColor(true);
                FitBorderColorPager.this.fitView.setColorPickerEnabled(false);
                FitBorderColorPager.this.setSeekBarShow(true);
                FitBorderColorPager.this.refreshColorNull();
                FitBorderColorPager.this.refreshColorPicker();
                FitBorderColorPager.this.paletteColorAdapter.notifyCheckChanged();
                FitBorderColorPager.this.colorAdapter.notifyCheckChanged();
            }
        });
        this.rvPaletteColor.setAdapter(this.paletteColorAdapter);
        this.colors = this.mActivity.getResources().getIntArray(ArrayRes.colorPalette);
        // The preset matching the current border colour is checked; colour 0 matches none.
        for (int i = 0; i < this.colors.length; i++) {
            if (this.colors[i] == this.fitView.getBorderColor() && this.fitView.getBorderColor() != 0) {
                this.currentColorIndex = i;
                break;
            }
        }
        // Computed once at 8dp and passed both as is and doubled to the spacing decoration of the
        // preset list.
        int dp2px = DensityUtils.dp2px(this.mActivity, 8.0f);
        this.rvColor.setNestedScrollingEnabled(false);
        this.rvColor.setFocusableInTouchMode(false);
        this.rvColor.setHasFixedSize(true);
        this.rvColor.addItemDecoration(new SpacingItemDecoration(0, true, false, dp2px, dp2px * 2));
        this.rvColor.setLayoutManager(new LinearLayoutManager(this.mActivity, 0, false));
        this.colorAdapter = new ColorAdapter(this.mActivity, this.colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // The preset check is shown only when neither the picker flag nor the palette flag
                // is set, so an old currentColorIndex stays hidden while another source is active.
                return (FitBorderColorPager.this.fitView.isPickerBorderColor() || FitBorderColorPager.this.fitView.isPaletteBorderColor()) ? -1 : FitBorderColorPager.this.currentColorIndex;
            }

            @Override
            public void onColorSelected(int position, int color) {
                // The colour is read from this class's own colors array at the given position, and
                // the index is stored so refreshColorNull and the check mark agree.
                FitBorderColorPager.this.fitView.setBorderColor(FitBorderColorPager.this.colors[position]);
                FitBorderColorPager.this.currentColorIndex = position;
                FitBorderColorPager.this.fitView.setPickerBorderColor(false);
                FitBorderColorPager.this.fitView.setPaletteBorderColor(false);
                FitBorderColorPager.this.fitView.setColorPickerEnabled(false);
                FitBorderColorPager.this.setSeekBarShow(true);
                FitBorderColorPager.this.refreshColorNull();
                FitBorderColorPager.this.refreshColorPicker();
                FitBorderColorPager.this.paletteColorAdapter.notifyCheckChanged();
                FitBorderColorPager.this.colorAdapter.notifyCheckChanged();
            }
        });
        this.rvColor.setAdapter(this.colorAdapter);
        refreshColorNull();
        refreshColorPicker();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.layoutColorNull) {
            setColorNull();
            refreshColorNull();
        } else if (id == ViewIds.layoutColorPicker) {
            // No colour changes here; setPickerColor is the method that stores a picked colour and
            // sets the picker flag.
            this.fitView.setColorPickerEnabled(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes that come from the user are written to FitView.
        if (fromUser) {
            this.fitView.setBorderWidthProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seekBarBorder.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seekBarBorder.animStart(false);
    }

    @Override
    public void refreshData() {
    }

    /**
     * The adapter gets the new palette array; currentPaletteColorIndex is not changed.
     */
    public void refreshPaletteColors() {
        this.paletteColors = this.fitFragment.getPaletteColors();
        this.paletteColorAdapter.setColors(this.paletteColors);
    }

    /**
     * Sets the picker flag and clears the palette flag; the preset adapter then hides its check
     * because getSelectedColor returns -1 while the picker flag is set.
     */
    public void setPickerColor(int borderColor) {
        this.fitView.setBorderColor(borderColor);
        this.fitView.setPickerBorderColor(true);
        this.fitView.setPaletteBorderColor(false);
        setSeekBarShow(true);
        refreshColorNull();
        refreshColorPicker();
        this.colorAdapter.notifyCheckChanged();
        this.paletteColorAdapter.notifyCheckChanged();
    }

    public void setSeekBarShow(boolean show) {
        // The bar is shown only when show is true, the border type is 1 and the colour is not 0.
        // For example, after setColorNull the colour is 0, so the bar is GONE even if show were
        // true.
        this.seekBarLayout.setVisibility((show && this.fitView.getBorderType() == 1 && this.fitView.getBorderColor() != 0) ? View.VISIBLE : View.GONE);
    }
}
