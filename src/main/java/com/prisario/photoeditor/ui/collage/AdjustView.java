/*
 * Lets the user tune seven image adjustments (brightness, contrast, hue, saturation, exposure,
 * shadow and temperature) for the collage with one shared seek bar. A row of buttons chooses which
 * filter in gpuImageFilters the bar edits, and operationIndex records the choice. Dragging the bar
 * writes the value into that filter and updates the labels. Only when the drag ends (or on reset)
 * is the whole list wrapped in an AdjustFilterGroup and applied to the JigsawModelLayout.
 * setSelectedBtn reads operationIndex, so the index must be updated before a button's highlight is
 * switched.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import lib.core.editor.gpu.filter.AdjustFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;
import common.app.editor.ui.base.CollageFunctionView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.utils.ResourceLists;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

import photo.selfie.beauty.candy.camera.R;

public class AdjustView extends CollageFunctionView implements android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private JigsawModelLayout mCollageView;
    private View mView;
    private LinearLayout mLastSelectedView;
    /**
     * Button rows whose highlight onClickBtn swaps; the current one starts as brightness, matching
     * operationIndex's initial 0.
     */
    private LinearLayout mCurrentSelectedView;
    private TextView mAdjustValueTextView;
    /**
     * Value label inside the selected button row; setSelectedBtn re-points it, and updateText
     * writes it together with the label above the seek bar.
     */
    private TextView mCurrentValueTxt;
    private DoubleOriSeekBar mAdjustSb;

    /**
     * One filter per adjustment, indexed by operationIndex; every entry is cast to AdjustFilter
     * wherever it is read.
     */
    private ArrayList<GpuFilter> gpuImageFilters;

    //亮度：0；对比度：1；色相：2；饱和度：3；曝光：4；阴影：5；色温：6
    private int operationIndex;

    public AdjustView(GridCollageActivity mActivity, JigsawModelLayout mCollageView) {
        super(mActivity);
        this.mCollageView = mCollageView;
        mView = mActivity.getLayoutInflater().inflate(R.layout.collage_adjust_layout, null);
        // Consumes every touch on the panel so it does not fall through to the collage beneath.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        int dimen = mActivity.getResources().getDimensionPixelSize(R.dimen.adjust_image_button_w);
        LinearLayout imageButtonLayouts = (LinearLayout) mView.findViewById(R.id.image_button_layouts);
        //居中显示
        if (imageButtonLayouts.getChildCount() * dimen < ScreenUtil.getScreenWidth(mActivity)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageButtonLayouts.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        gpuImageFilters = ResourceLists.createFilterList();
        View brightnessBtn = mView.findViewById(R.id.brightness_btn);
        brightnessBtn.setOnClickListener(this);
        View contrastBtn = mView.findViewById(R.id.contrast_btn);
        contrastBtn.setOnClickListener(this);
        View hueBtn = mView.findViewById(R.id.hue_btn);
        hueBtn.setOnClickListener(this);
        View saturationBtn = mView.findViewById(R.id.saturation_btn);
        saturationBtn.setOnClickListener(this);
        View exposureBtn = mView.findViewById(R.id.exposure_btn);
        exposureBtn.setOnClickListener(this);
        View shadowBtn = mView.findViewById(R.id.shadow_btn);
        shadowBtn.setOnClickListener(this);
        View warmthBtn = mView.findViewById(R.id.temperature_btn);
        warmthBtn.setOnClickListener(this);

        mAdjustValueTextView = (TextView) mView.findViewById(R.id.adjust_value_txt);
        mAdjustSb = (DoubleOriSeekBar) mView.findViewById(R.id.adjust_seek_bar);
        mAdjustSb.setOnSeekBarChangeListener(this);

        mCurrentSelectedView = (LinearLayout) brightnessBtn;
        mLastSelectedView = null;
        // No previous row exists yet, so only the brightness row is highlighted and the bar is
        // loaded with filter 0's value.
        setSelectedBtn(mCurrentSelectedView, null, false);
        mView.findViewById(R.id.back_btn).setOnClickListener(this);
        mView.findViewById(R.id.btn_reset).setOnClickListener(this);
    }


    public void show(boolean hasAdd) {
        super.show();
        if (hasAdd) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
    }

    /**
     * Child views 1, 2 and 3 of a row are taken as icon, label and value text. The selected row
     * turns blue, and the bar and labels are loaded from the filter at operationIndex. The
     * deselected row turns secondary white, and its value text is hidden when selectValueInvalid
     * says its filter is at its default.
     */
    private void setSelectedBtn(LinearLayout selectedBtn, LinearLayout unSelectedBtn, boolean selectValueInvalid) {
        if (selectedBtn != null) {
            AppCompatImageView iconView = (AppCompatImageView) selectedBtn.getChildAt(1);
            TextView textView = (TextView) selectedBtn.getChildAt(2);
            mCurrentValueTxt = (TextView) selectedBtn.getChildAt(3);
            int color = mActivity.getResources().getColor(R.color.this_blue);
            iconView.setColorFilter(color);
            textView.setTextColor(color);
            mCurrentValueTxt.setTextColor(color);

            mCurrentValueTxt.setVisibility(View.VISIBLE);
            int progress = ((AdjustFilter) gpuImageFilters.get(operationIndex)).getValue();
            // A default of 50 marks a centered adjustment, so values are shown relative to the
            // middle: progress 70 displays "20" and progress 30 displays "-20"; other filters show
            // the raw progress.
            boolean doubleOri = ((AdjustFilter) gpuImageFilters.get(operationIndex)).getDefaultValue() == 50;
            mAdjustSb.setDoubleOri(doubleOri);
            String strProgress = (doubleOri ? "" + (progress - 50) : "" + progress);
            mCurrentValueTxt.setText(strProgress);
            mAdjustValueTextView.setText(strProgress);
            mAdjustSb.setProgress(progress);
        }
        if (unSelectedBtn != null) {
            AppCompatImageView iconView = (AppCompatImageView) unSelectedBtn.getChildAt(1);
            TextView textView = (TextView) unSelectedBtn.getChildAt(2);
            TextView resetTxt = (TextView) unSelectedBtn.getChildAt(3);
            int color = mActivity.getResources().getColor(R.color.white_secondary);
            iconView.setColorFilter(color);
            textView.setTextColor(color);
            resetTxt.setTextColor(color);
            if (selectValueInvalid) {
                resetTxt.setVisibility(View.INVISIBLE);
            } else {
                resetTxt.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // For adjustment buttons, currentOpIndex takes the tapped button's index, and tapping the
        // row that is already selected does nothing.
        int vId = v.getId();
        int currentOpIndex = 0;
        boolean selectValueInvalid = false;
        if (vId == R.id.brightness_btn) {
            if (operationIndex == (currentOpIndex = 0))
                return;
            // operationIndex still names the previously selected filter here, so this asks whether
            // the row being deselected is at its default, which decides whether its value text
            // stays visible.
            selectValueInvalid = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
        } else if (vId == R.id.contrast_btn) {
            if (operationIndex == (currentOpIndex = 1))
                return;
            selectValueInvalid = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
        } else if (vId == R.id.hue_btn) {
            if (operationIndex == (currentOpIndex = 2))
                return;
            selectValueInvalid = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
        } else if (vId == R.id.saturation_btn) {
            if (operationIndex == (currentOpIndex = 3))
                return;
            selectValueInvalid = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
        } else if (vId == R.id.exposure_btn) {
            if (operationIndex == (currentOpIndex = 4))
                return;
            selectValueInvalid = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
        } else if (vId == R.id.shadow_btn) {
            if (operationIndex == (currentOpIndex = 5))
                return;
            selectValueInvalid = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
        } else if (vId == R.id.temperature_btn) {
            if (operationIndex == (currentOpIndex = 6))
                return;
            selectValueInvalid = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
        } else if (vId == R.id.back_btn) {
            mActivity.onBackPressed();
            return;
        } else if (vId == R.id.btn_reset) {
            // Reset moves the bar to the current filter's default value.
            int defaultProgress = ((AdjustFilter) gpuImageFilters.get(operationIndex)).getDefaultValue();
            mAdjustSb.setProgress(defaultProgress);
            // The bar is changed in code, so no drag-end callback comes; calling it here writes
            // the value and reapplies the filters.
            onStopTrackingTouch(mAdjustSb);
            return;
        } else {
            return;
        }
        // Must precede onClickBtn, because setSelectedBtn loads the bar from the filter at
        // operationIndex.
        operationIndex = currentOpIndex;
        onClickBtn(v, selectValueInvalid);
    }

    public void onClickBtn(View view, boolean selectValueInvalid) {
        mLastSelectedView = mCurrentSelectedView;
        mCurrentSelectedView = (LinearLayout) view;
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, selectValueInvalid);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // During a drag only the filter's value and the labels change; the collage is re-rendered
        // in onStopTrackingTouch.
        updateText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(false);
        int progress = seekBar.getProgress();
        // updateText returns the same filter object it mutated, so the set call puts back the
        // entry already in the list.
        AdjustFilter adjustFilter = updateText(progress);
        gpuImageFilters.set(operationIndex, adjustFilter);
        //运行gpu效果
        mCollageView.setFilter(new AdjustFilterGroup(gpuImageFilters), false);
    }

    /**
     * Stores progress in the filter at operationIndex and shows it, offset by 50 for filters whose
     * default is 50, in both value labels.
     */
    public AdjustFilter updateText(int progress) {
        AdjustFilter gpuImageAdjustFilter = (AdjustFilter) gpuImageFilters.get(operationIndex);
        gpuImageAdjustFilter.setValue(progress);
        boolean doubleOri = gpuImageAdjustFilter.getDefaultValue() == 50;
        String strProgress = (doubleOri ? "" + (progress - 50) : "" + progress);
        mCurrentValueTxt.setText(strProgress);
        mAdjustValueTextView.setText(strProgress);
        return gpuImageAdjustFilter;
    }

}
