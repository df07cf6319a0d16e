/*
 * Lets the user retouch the host activity's current bitmap with a list of fourteen GPU filters: a
 * tone curve at index 0, then thirteen filters driven by a seek bar. The list is wrapped in an
 * AdjustFilterGroup and set on the GPUImageView once the view has been laid out. operationIndex
 * picks the entry that the seek bar and value label edit. Bottom-bar clicks move the selection and
 * restyle the old and new buttons, while curve edits are copied into the tone curve filter's
 * arrays. Holding a compare view swaps in the view's earlier filter, and OK renders the filtered
 * bitmap off the UI thread before handing it back to the activity.
 */
package com.prisario.photoeditor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import lib.core.editor.gpu.filter.AdjustFilter;
import adjust.BrightnessFilter;
import core.image.effect.gpu.filter.ColorSeparationFilter;
import adjust.ContrastFilter;
import core.image.effect.gpu.filter.EdgeGlowFilter;
import core.image.effect.gpu.filter.ExposureFilter;
import core.image.effect.gpu.filter.FishEyeFilter;
import adjust.GrainFilter;
import adjust.HueFilter;
import core.image.effect.gpu.filter.ProgressFilter;
import adjust.SaturationFilter;
import core.image.effect.gpu.filter.ShadowFilter;
import adjust.SharpnessFilter;
import adjust.ColorTemperatureFilter;
import core.image.effect.gpu.filter.ToneCurveFilter;
import adjust.VignetteFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.prisario.photoeditor.myview.editor.curve.ColorAdjustButton;
import com.prisario.photoeditor.myview.editor.curve.ColorAdjustType;
import com.prisario.photoeditor.myview.editor.curve.CurveView;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

import photo.selfie.beauty.candy.camera.R;

public class AdjustFragment extends Fragment
        implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Slot 0 of gpuImageFilters. Its curve arrays are overwritten in place by the curve listener,
     * then rebuilt with updateCurves.
     */
    private ToneCurveFilter gpuImageCurveFilter;
    /**
     * Built inside the post runnable in onCreateView, not during inflation, so it stays null until
     * that runnable has run.
     */
    private AdjustFilterGroup gpuImageFilterGroup;
    private DoubleOriSeekBar mAdjustSb;
    private GPUImageView mGpuView;
    private PhotoEditorActivity mActivity;
    /**
     * The order here must match the operationIndex values used in onClick: 0 is the curve, 1
     * brightness, 2 contrast, and so on up to 13 edge glow.
     */
    private ArrayList<GpuFilter> gpuImageFilters;
    /**
     * Index of the active tool in gpuImageFilters. It starts at the int default 0, the curve,
     * which matches the curve button being selected first in onCreateView.
     */
    private int operationIndex;
    /**
     * Value label of the selected button (its child 3). It is reassigned in setSelectedBtn and
     * written by onProgressChanged.
     */
    private TextView mCurrentValueTxt;
    private ImageView curveCompare;
    private CurveView curveView;
    /**
     * The filter the GPU view held before the group replaced it. The compare views show it while
     * pressed.
     */
    private GpuFilter originalFilter;
    private LinearLayout layoutColorAdjust;
    private LinearLayout layoutSeekbarAdjust;
    private ColorAdjustButton btnWAdjust;
    private ColorAdjustButton btnRAdjust;
    private ColorAdjustButton btnGAdjust;
    private ColorAdjustButton btnBAdjust;
    private ImageView btnColorReset;

    /**
     * Both selected-button layouts are expected to hold the icon at child 1, the title at child 2
     * and the value text at child 3.
     */
    private LinearLayout mCurrentSelectedView;
    private LinearLayout mLastSelectedView;

    /**
     * True when a slider filter sits at its default value. The curve filter, and any type other
     * than AdjustFilter or ProgressFilter, always counts as default.
     */
    private boolean isLastValueEqualsParameter(GpuFilter stackGPUImageFilter) {
        if (stackGPUImageFilter instanceof AdjustFilter) {
            return ((AdjustFilter) stackGPUImageFilter).isValueDefault();
        } else if (stackGPUImageFilter instanceof ProgressFilter) {
            return ((ProgressFilter) stackGPUImageFilter).isValueDefault();
        }
        return true;
    }

    /**
     * Tints the newly selected button blue and loads its filter into the panel, switching between
     * the seek bar and the curve editor by filter type. It then greys the previous button and
     * hides that button's value when its filter was left at its default.
     */
    private void setSelectedBtn(LinearLayout mCurrentSelectedView,
                                LinearLayout mLastSelectedView, boolean isImageEqual) {
        if (mCurrentSelectedView != null) {
            AppCompatImageView ivBrightnessBtn = (AppCompatImageView) mCurrentSelectedView
                    .getChildAt(1);
            TextView btnTxt = (TextView) mCurrentSelectedView.getChildAt(2);
            // This must be set before setProgress below: that call can fire onProgressChanged,
            // which writes into mCurrentValueTxt.
            mCurrentValueTxt = (TextView) mCurrentSelectedView.getChildAt(3);
            int color = getResources().getColor(R.color.this_blue);
            ivBrightnessBtn.setColorFilter(color);
            btnTxt.setTextColor(color);
            mCurrentValueTxt.setTextColor(color);
            // The curve has no single number to show, so the label stays hidden for index 0.
            mCurrentValueTxt.setVisibility(operationIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            int progress;
            GpuFilter stackGPUImageFilter = gpuImageFilters.get(operationIndex);
            if (stackGPUImageFilter instanceof AdjustFilter) {
                curveView.setVisibility(View.GONE);
                layoutColorAdjust.setVisibility(View.GONE);
                curveCompare.setVisibility(View.GONE);
                layoutSeekbarAdjust.setVisibility(View.VISIBLE);
                AdjustFilter seekbarFilter = (AdjustFilter) stackGPUImageFilter;
                progress = seekbarFilter.getValue();
                // A default of 50 marks a centred bar, so the shown value is shifted. For example,
                // progress 70 shows "20" and progress 30 shows "-20"; other filters show the raw
                // progress.
                boolean isDoubleOri = seekbarFilter.getDefaultValue() == 50;
                mAdjustSb.setDoubleOri(isDoubleOri);
                String showValue = isDoubleOri ? progress - 50 + "" : progress + "";
                mCurrentValueTxt.setText(showValue);
                // SeekBar reports a programmatic change to its listener only when the value
                // actually differs. In that case onProgressChanged re-applies the same value to
                // the filter and re-renders.
                mAdjustSb.setProgress(progress);
            } else if (stackGPUImageFilter instanceof ProgressFilter) {
                curveView.setVisibility(View.GONE);
                layoutColorAdjust.setVisibility(View.GONE);
                curveCompare.setVisibility(View.GONE);
                layoutSeekbarAdjust.setVisibility(View.VISIBLE);
                ProgressFilter seekbarFilter = (ProgressFilter) stackGPUImageFilter;
                progress = seekbarFilter.getValue();
                boolean isDoubleOri = seekbarFilter.getDefaultValue() == 50;
                mAdjustSb.setDoubleOri(isDoubleOri);
                String showValue = isDoubleOri ? progress - 50 + "" : progress + "";
                mCurrentValueTxt.setText(showValue);
                mAdjustSb.setProgress(progress);
            } else {
                curveView.setVisibility(View.VISIBLE);
                layoutColorAdjust.setVisibility(View.VISIBLE);
                curveCompare.setVisibility(View.VISIBLE);
                layoutSeekbarAdjust.setVisibility(View.GONE);
            }
        }

        if (mLastSelectedView != null) {
            AppCompatImageView lastBrightnessBtn = (AppCompatImageView) mLastSelectedView
                    .getChildAt(1);
            TextView lastBtnTxt = (TextView) mLastSelectedView.getChildAt(2);
            TextView mLastValueTxt = (TextView) mLastSelectedView.getChildAt(3);
            int color = getResources().getColor(R.color.white_secondary);
            lastBrightnessBtn.setColorFilter(color);
            lastBtnTxt.setTextColor(color);
            mLastValueTxt.setTextColor(color);
            // isImageEqual was measured before operationIndex moved, so it describes the filter of
            // this previous button.
            mLastValueTxt.setVisibility(isImageEqual ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity; any other Context makes this cast throw.
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        // For every tool button, the old filter's default state is read before operationIndex
        // changes, then the index moves, then both buttons are restyled. Clicking the already
        // active tool does nothing.
        boolean isImageEqual;
        switch (v.getId()) {
            case R.id.curve_btn:
                // Same effect as the early returns below: a repeat click on the curve is ignored.
                if (operationIndex != 0) {
                    isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                    operationIndex = 0;
                    onClickBtn(v, isImageEqual);
                }
                break;
            case R.id.brightness_btn:
                if (operationIndex == 1)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 1;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.contrast_btn:
                if (operationIndex == 2)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 2;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.hue_btn:
                if (operationIndex == 3)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 3;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.saturation_btn:
                if (operationIndex == 4)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 4;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.exposure_btn:
                if (operationIndex == 5)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 5;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.shadow_btn:
                if (operationIndex == 6)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 6;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.temperature_btn:
                if (operationIndex == 7)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 7;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.vignette_btn:
                if (operationIndex == 8)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 8;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.sharpen_btn:
                if (operationIndex == 9)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 9;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.grain_btn:
                if (operationIndex == 10)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 10;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.fish_eye_btn:
                if (operationIndex == 11)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 11;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.color_separation_btn:
                if (operationIndex == 12)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 12;
                onClickBtn(v, isImageEqual);
                break;
            case R.id.edge_glow_btn:
                if (operationIndex == 13)
                    return;
                isImageEqual = isLastValueEqualsParameter(gpuImageFilters.get(operationIndex));
                operationIndex = 13;
                onClickBtn(v, isImageEqual);
                break;
            // The four channel buttons behave as a radio group. The checked one tells curveView
            // which curve the user is editing.
            case R.id.btn_color_white:
                if (btnWAdjust.isChecked()) return;
                btnWAdjust.setChecked(true);
                btnRAdjust.setChecked(false);
                btnGAdjust.setChecked(false);
                btnBAdjust.setChecked(false);
                curveView.setColorAdjustType(ColorAdjustType.RGB);
                break;
            case R.id.btn_color_red:
                if (btnRAdjust.isChecked()) return;
                btnWAdjust.setChecked(false);
                btnRAdjust.setChecked(true);
                btnGAdjust.setChecked(false);
                btnBAdjust.setChecked(false);
                curveView.setColorAdjustType(ColorAdjustType.R);
                break;
            case R.id.btn_color_green:
                if (btnGAdjust.isChecked()) return;
                btnWAdjust.setChecked(false);
                btnRAdjust.setChecked(false);
                btnGAdjust.setChecked(true);
                btnBAdjust.setChecked(false);
                curveView.setColorAdjustType(ColorAdjustType.G);
                break;
            case R.id.btn_color_blue:
                if (btnBAdjust.isChecked()) return;
                btnWAdjust.setChecked(false);
                btnRAdjust.setChecked(false);
                btnGAdjust.setChecked(false);
                btnBAdjust.setChecked(true);
                curveView.setColorAdjustType(ColorAdjustType.B);
                break;
            // Once the curve is back at its default, the reset button is disabled and dimmed to
            // 0.4 alpha.
            case R.id.btn_color_reset:
                curveView.reset();
                btnColorReset.setEnabled(!curveView.getCurrentAdjustIsDefault());
                btnColorReset.setAlpha(curveView.getCurrentAdjustIsDefault() ? 0.4f : 1.0f);
                break;
            case R.id.btn_reset:
                // Expects the active entry to be an AdjustFilter or a ProgressFilter, since the
                // else branch casts to ProgressFilter. Moving the bar to the default then applies
                // it through onProgressChanged.
                GpuFilter seekbarFilter = gpuImageFilters.get(operationIndex);
                int progress = seekbarFilter instanceof AdjustFilter ? ((AdjustFilter) seekbarFilter)
                        .getDefaultValue()
                        : ((ProgressFilter) seekbarFilter).getDefaultValue();
                mAdjustSb.setProgress(progress);
                break;
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                break;
            // The GL view and curve are hidden while the filtered bitmap is rendered on the
            // background executor. The result is then passed to the activity on the UI thread, and
            // only after that does the fragment close.
            case R.id.ok_btn:
                mActivity.processing(true);
                mGpuView.setVisibility(View.GONE);
                curveView.setVisibility(View.GONE);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = mGpuView.getGPUImage().getBitmapWithFilterApplied();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.processing(false);
                                mActivity.onBitmapChanged(bitmap);
                                mActivity.onBackPressed();
                            }
                        });
                    }
                });

                break;
        }
    }

    /**
     * Shifts the current selection into the last slot and makes the clicked layout current. A tool
     * button must therefore be a LinearLayout.
     */
    public void onClickBtn(View v, boolean isImageEqual) {
        mLastSelectedView = mCurrentSelectedView;
        mCurrentSelectedView = (LinearLayout) v;
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, isImageEqual);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.fragment_adjust, null);
        // onTouch returns true for the root, so touches on empty areas are consumed here and never
        // reach views underneath the fragment.
        rootView.setOnTouchListener(this);
        LinearLayout buttomLayout = rootView.findViewById(R.id.image_button_layouts);
        int dimen = mActivity.getResources().getDimensionPixelSize(R.dimen.adjust_image_button_w);
        // Centres the button row only when all buttons fit the screen width. For example, 14
        // children at 80 px is 1120 px, which does not fit a 1080 px screen, so the row keeps its
        // default gravity. The cast needs the row's parent to be a FrameLayout.
        if (buttomLayout.getChildCount() * dimen < ScreenUtil.getScreenWidth(mActivity)) {
            ((FrameLayout.LayoutParams) buttomLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        View cancelButton = rootView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        rootView.findViewById(R.id.ok_btn).setOnClickListener(this);
        curveCompare = rootView.findViewById(R.id.curve_compare);
        curveCompare.setOnTouchListener(this);
        rootView.findViewById(R.id.adjust_compare).setOnTouchListener(this);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        Bitmap currentBitmap = mActivity.getCurrentBitmap();
        gpuImageCurveFilter = new ToneCurveFilter();
        curveView = rootView.findViewById(R.id.curveView);
        // Each curve table holds twice as many samples as the filter arrays, so every second entry
        // is copied. For example, filter index 3 takes table entry 6. The curves are then rebuilt,
        // a new frame is requested, and the reset button's state is refreshed for the edited
        // channel.
        curveView.setOnCurveChangeListener(new CurveView.OnCurveChangeListener() {
            @Override
            public void onCurveChanged(float[] luminanceTable, float[] redTable, float[] greenTable, float[] blueTable) {
                float[] rgb = gpuImageCurveFilter.getRgbCurve();
                float[] red = gpuImageCurveFilter.getRedCurve();
                float[] green = gpuImageCurveFilter.getGreenCurve();
                float[] blue = gpuImageCurveFilter.getBlueCurve();
                for (int i = 0; i < rgb.length; i++) {
                    rgb[i] = luminanceTable[i * 2];
                    red[i] = redTable[i * 2];
                    green[i] = greenTable[i * 2];
                    blue[i] = blueTable[i * 2];
                }
                gpuImageCurveFilter.updateCurves();
                mGpuView.requestRender();
                btnColorReset.setEnabled(!curveView.getCurrentAdjustIsDefault());
                btnColorReset.setAlpha(curveView.getCurrentAdjustIsDefault() ? 0.4f : 1.0f);
            }
        });
        mGpuView = rootView.findViewById(R.id.gpuimage);
        // Width over height, computed in float. A 4000 by 3000 bitmap gives a ratio of about
        // 1.333.
        mGpuView.setRatio(currentBitmap.getWidth() * 1.0f / currentBitmap.getHeight());
        mGpuView.setImage(currentBitmap);
        gpuImageFilters = new ArrayList<>();
        gpuImageFilters.add(gpuImageCurveFilter);
        gpuImageFilters.add(new BrightnessFilter());
        gpuImageFilters.add(new ContrastFilter());// 对比度
        gpuImageFilters.add(new HueFilter());// 色相
        gpuImageFilters.add(new SaturationFilter());// 饱和度
        gpuImageFilters.add(new ExposureFilter());// 曝光
        gpuImageFilters.add(new ShadowFilter());// 暗部
        gpuImageFilters.add(new ColorTemperatureFilter());// 温度
        gpuImageFilters.add(new VignetteFilter());// 晕影
        gpuImageFilters.add(new SharpnessFilter()); // 锐化
        gpuImageFilters.add(new GrainFilter(mActivity));
        gpuImageFilters.add(new FishEyeFilter());
        gpuImageFilters.add(new ColorSeparationFilter(mActivity));
        gpuImageFilters.add(new EdgeGlowFilter(mActivity));
        // Posted so it runs after the view is attached. The view's existing filter is captured as
        // the original before the group replaces it.
        mGpuView.post(new Runnable() {
            public void run() {
                originalFilter = (GpuFilter) mGpuView.getFilter();
                gpuImageFilterGroup = new AdjustFilterGroup(gpuImageFilters);
                mGpuView.setFilter(gpuImageFilterGroup);
            }
        });
        layoutColorAdjust = rootView.findViewById(R.id.layout_color_adjust);
        layoutSeekbarAdjust = rootView.findViewById(R.id.layout_seekbar_adjust);
        btnWAdjust = rootView.findViewById(R.id.btn_color_white);
        btnRAdjust = rootView.findViewById(R.id.btn_color_red);
        btnGAdjust = rootView.findViewById(R.id.btn_color_green);
        btnBAdjust = rootView.findViewById(R.id.btn_color_blue);
        btnWAdjust.setOnClickListener(this);
        btnRAdjust.setOnClickListener(this);
        btnGAdjust.setOnClickListener(this);
        btnBAdjust.setOnClickListener(this);
        btnColorReset = rootView.findViewById(R.id.btn_color_reset);
        btnColorReset.setOnClickListener(this);
        LinearLayout curveButton = rootView.findViewById(R.id.curve_btn);
        curveButton.setOnClickListener(this);
        LinearLayout brightnessBtn = rootView.findViewById(R.id.brightness_btn);
        brightnessBtn.setOnClickListener(this);
        LinearLayout contrastBtn = rootView.findViewById(R.id.contrast_btn);
        contrastBtn.setOnClickListener(this);
        LinearLayout hueBtn = rootView.findViewById(R.id.hue_btn);
        hueBtn.setOnClickListener(this);
        LinearLayout saturationBtn = rootView.findViewById(R.id.saturation_btn);
        saturationBtn.setOnClickListener(this);
        LinearLayout exposureBtn = rootView.findViewById(R.id.exposure_btn);
        exposureBtn.setOnClickListener(this);
        LinearLayout shadowBtn = rootView.findViewById(R.id.shadow_btn);
        shadowBtn.setOnClickListener(this);
        LinearLayout temperatureBtn = rootView.findViewById(R.id.temperature_btn);
        temperatureBtn.setOnClickListener(this);
        LinearLayout vignetteBtn = rootView.findViewById(R.id.vignette_btn);
        vignetteBtn.setOnClickListener(this);
        LinearLayout sharpenBtn = rootView.findViewById(R.id.sharpen_btn);
        sharpenBtn.setOnClickListener(this);
        LinearLayout grainBtn = rootView.findViewById(R.id.grain_btn);
        grainBtn.setOnClickListener(this);
        LinearLayout fishBtn = rootView.findViewById(R.id.fish_eye_btn);
        fishBtn.setOnClickListener(this);
        LinearLayout colorSeparationBtn = rootView.findViewById(R.id.color_separation_btn);
        colorSeparationBtn.setOnClickListener(this);
        LinearLayout edgeGlowBtn = rootView.findViewById(R.id.edge_glow_btn);
        edgeGlowBtn.setOnClickListener(this);
        mAdjustSb = rootView.findViewById(R.id.adjust_seek_bar);
        mAdjustSb.setOnSeekBarChangeListener(this);
        // Starts on the curve tool. No previous button exists, so the last slot is null and
        // setSelectedBtn skips it.
        mCurrentSelectedView = curveButton;
        mLastSelectedView = null;
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, true);
        return rootView;
    }

    /**
     * Writes the bar value into the active filter, updates the label and requests a frame. It runs
     * for user drags and for programmatic setProgress changes alike.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        synchronized (this) {
            GpuFilter adjuster = gpuImageFilters.get(operationIndex);

            String showValue;
            if (adjuster instanceof AdjustFilter) {
                ((AdjustFilter) adjuster).setValue(progress);
                boolean equal = ((AdjustFilter) adjuster).getDefaultValue() == 50;
                // Centred AdjustFilters show a value shifted by 50, the same as in setSelectedBtn.
                // ProgressFilters show raw progress here.
                showValue = equal ? (progress - 50) + "" : progress + "";
            } else {
                ((ProgressFilter) adjuster).setValue(progress);
                showValue = progress + "";
            }
            mCurrentValueTxt.setText(showValue);
            mGpuView.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Tells the custom seek bar that a drag started; onStopTrackingTouch passes false when it
        // ends.
        mAdjustSb.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.adjust_compare || id == R.id.curve_compare) {// 比较
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mGpuView.setFilter(originalFilter);
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    mGpuView.setFilter(gpuImageFilterGroup);
                    v.setPressed(false);
                    break;
                default:
                    return false;
            }
            return true;
        } else {
            return true;
        }
    }

}
