/*
 * Lets the user pick one of six GPU effects, tune its strength with a seek bar while the preview
 * re-renders, hold a button to compare, and then apply or cancel. operationIndex ties the effect
 * buttons, the filter list and the seek bar together. A button click changes it, setSelectedBtn
 * loads that filter's value into the seek bar and labels, and seek bar changes write the value
 * back into the filter at that index. onCreateView must run first, because it builds the filter
 * list and finds every view the other methods use. Applying hides the preview and hands the work
 * to EffectApplyTask on BackgroundExecutor.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.ColorRes;
import photo.edit.lib.DimenRes;
import app.res.ViewIds;
import res.Layouts;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import photo.editor.lib.filter.EffectFilter;
import core.image.effect.gpu.filter.FishEyeFilter;
import core.image.effect.gpu.filter.ColorSeparationFilter;
import core.image.effect.gpu.filter.EdgeGlowFilter;
import adjust.GrainFilter;
import adjust.SharpnessFilter;
import adjust.VignetteFilter;
import filter.GpuFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;

import com.prisario.photoeditor.photoeditor.EditorBitmapHolder;
import com.prisario.photoeditor.photoeditor.PhotoEditorActivity;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class EffectFragment extends Fragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * Indexed by operationIndex: 0 vignette, 1 sharpness, 2 grain, 3 fish eye, 4 color separation,
     * 5 edge glow. The order set in onCreateView must match the index checks in onClick.
     */
    ArrayList<GpuFilter> gpuImageFilters;
    AdjustFilterGroup gpuImageFilterGroup;
    PhotoEditorActivity mActivity;
    GPUImageView mGpuImgView;
    GpuFilter originalFilter;
    /**
     * Rows that are currently and previously highlighted. onClickBtn shifts the current row into
     * the last one before it stores the new row.
     */
    private LinearLayout mCurrentSelectedView;
    /**
     * Value label (child 3) of the highlighted row. onProgressChanged writes into it, so it must
     * point at the selected row before the seek bar moves.
     */
    private TextView mCurrentValueTxt;
    private AppCompatSeekBar mEffectSb;
    private TextView mEffectValueTextView;
    /**
     * Starts at 0, so the vignette is the first effect selected.
     */
    private int operationIndex;
    private LinearLayout mLastSelectedView;

    /**
     * isAdjustable describes the effect being left, not the new one, because onClick reads it
     * before it changes operationIndex.
     */
    private void onClickBtn(View v, boolean isAdjustable) {
        mLastSelectedView = mCurrentSelectedView;
        mCurrentSelectedView = (LinearLayout) v;
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, isAdjustable);
    }

    // 切换选中按钮，更新当前值显示
    private void setSelectedBtn(LinearLayout currentSelectedView, LinearLayout lastSelectedView, boolean lastAdjustable) {
        // Each row is expected to hold an icon at child 1, a name at child 2 and a value label at
        // child 3. mCurrentValueTxt is reassigned before setProgress, because setProgress can call
        // onProgressChanged, which writes into that label.
        if (currentSelectedView != null) {
            AppCompatImageView imageView = (AppCompatImageView) currentSelectedView.getChildAt(1);
            TextView textView = (TextView) currentSelectedView.getChildAt(2);
            mCurrentValueTxt = (TextView) currentSelectedView.getChildAt(3);
            int selectedColor = getResources().getColor(ColorRes.this_blue);
            imageView.setColorFilter(selectedColor);
            textView.setTextColor(selectedColor);
            mCurrentValueTxt.setTextColor(selectedColor);
            mCurrentValueTxt.setVisibility(View.VISIBLE);
            // Setting the seek bar to the filter's stored value writes that same value back
            // through onProgressChanged.
            int value = ((EffectFilter) gpuImageFilters.get(operationIndex)).getValue();
            mCurrentValueTxt.setText(value + "");
            mEffectValueTextView.setText(value + "");
            mEffectSb.setProgress(value);
        }
        if (lastSelectedView != null) {
            AppCompatImageView imageView = (AppCompatImageView) lastSelectedView.getChildAt(1);
            TextView textView = (TextView) lastSelectedView.getChildAt(2);
            TextView value = (TextView) lastSelectedView.getChildAt(3);
            imageView.setColorFilter(0xffffffff);
            textView.setTextColor(0xffffffff);
            value.setTextColor(0xffffffff);
            // The deselected row keeps its value label visible only when the effect being left is
            // not adjustable.
            value.setVisibility(lastAdjustable ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Each effect button returns early when it is already selected, so a second tap does
        // nothing.
        if (v.getId() == ViewIds.vignette_btn) {
            if (operationIndex == 0) {
                return;
            }
            boolean adjustable = ((EffectFilter) gpuImageFilters.get(operationIndex)).isAdjustable();
            operationIndex = 0;
            onClickBtn(v, adjustable);
        } else if (v.getId() == ViewIds.sharpen_btn) {
            if (operationIndex == 1) {
                return;
            }
            boolean adjustable = ((EffectFilter) gpuImageFilters.get(operationIndex)).isAdjustable();
            operationIndex = 1;
            onClickBtn(v, adjustable);
        } else if (v.getId() == ViewIds.grain_btn) {
            if (operationIndex == 2) {
                return;
            }
            boolean adjustable = ((EffectFilter) gpuImageFilters.get(operationIndex)).isAdjustable();
            operationIndex = 2;
            onClickBtn(v, adjustable);
        } else if (v.getId() == ViewIds.fish_eye_btn) {
            if (operationIndex == 3) {
                return;
            }
            boolean adjustable = ((EffectFilter) gpuImageFilters.get(operationIndex)).isAdjustable();
            operationIndex = 3;
            onClickBtn(v, adjustable);
        } else if (v.getId() == ViewIds.color_separation_btn) {
            if (operationIndex == 4) {
                return;
            }
            boolean adjustable = ((EffectFilter) gpuImageFilters.get(operationIndex)).isAdjustable();
            operationIndex = 4;
            onClickBtn(v, adjustable);
        } else if (v.getId() == ViewIds.edge_glow_btn) {
            if (operationIndex == 5) {
                return;
            }
            boolean adjustable = ((EffectFilter) gpuImageFilters.get(operationIndex)).isAdjustable();
            operationIndex = 5;
            onClickBtn(v, adjustable);
        } else if (v.getId() == ViewIds.cancel_btn) {
            mActivity.onBackPressed();
        } else if (v.getId() == ViewIds.ok_btn) {
            // The preview is hidden and the busy state shown while EffectApplyTask runs off the
            // main thread.
            mActivity.processing(true);
            mGpuImgView.setVisibility(View.GONE);
            BackgroundExecutor.execute(new EffectApplyTask(this));
        } else if (v.getId() == ViewIds.btn_reset) {
            // 复位
            int value = ((EffectFilter) gpuImageFilters.get(operationIndex)).getDefaultValue();
            // Moving the bar to the default makes onProgressChanged store the value and re-render.
            // If the bar is already at that value, the SeekBar does not call the listener.
            mEffectSb.setProgress(value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_effect, null);
        view.setOnTouchListener(this);
        LinearLayout imageButtonLayouts = (LinearLayout) view.findViewById(ViewIds.image_button_layouts);
        // Centers the button row only when all buttons fit. For example, 6 buttons of 60 px make
        // 360 px, which is less than 1080 px, so the row is centered.
        if (imageButtonLayouts.getChildCount() * mActivity.getResources()
                .getDimensionPixelSize(DimenRes.image_button_w) < ScreenUtil.getScreenWidth(mActivity)) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) imageButtonLayouts.getLayoutParams();
            param.gravity = Gravity.CENTER_HORIZONTAL;
        }
        Bitmap bitmap;
        bitmap = EditorBitmapHolder.getInstance().getBitmap();
        mGpuImgView = (GPUImageView) view.findViewById(ViewIds.gpuimage);
        // Fits the preview within the screen width and the passed height; a missing key gives 0,
        // which the +1 turns into 1. For example, a 1000×2000 bitmap (ratio 2) with height 1199
        // (+1 = 1200) on a 1080 px screen gives screenRatio ≈ 1.11, so the width becomes 600. A
        // 2000×1000 bitmap (ratio 0.5) gives a height of 540. Equal ratios leave the layout params
        // unchanged.
        float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
        int screenW = ScreenUtil.getScreenWidth(mActivity);
        int paddingH = getArguments().getInt("GPU_IMAGE_HEIGHT", 0);
        paddingH = paddingH + 1;
        float screenRatio = (float) (paddingH) / screenW;
        ViewGroup.LayoutParams params = mGpuImgView.getLayoutParams();
        if (ratio > screenRatio) {
            // h大,w小
            params.width = (int) ((float) paddingH / ratio);
        } else if (ratio < screenRatio) {
            // w大,h小
            params.height = (int) ((float) screenW * ratio);
        }
        mGpuImgView.setLayoutParams(params);
        mGpuImgView.setImage(bitmap);
        gpuImageFilters = new ArrayList<>();

        // 初始化各滤镜并添加到滤镜数组
        gpuImageFilters.add(new VignetteFilter());
        gpuImageFilters.add(new SharpnessFilter());
        gpuImageFilters.add(new GrainFilter(mActivity));
        gpuImageFilters.add(new FishEyeFilter());
        gpuImageFilters.add(new ColorSeparationFilter(mActivity));
        gpuImageFilters.add(new EdgeGlowFilter(mActivity));
        // Queued on the UI thread through the view, after the filter list is filled.
        mGpuImgView.post(new EffectInitTask(this));

        // 同时选择第一个滤镜，并显示默认值
        LinearLayout vignetteBtn = (LinearLayout) view.findViewById(ViewIds.vignette_btn);
        vignetteBtn.setOnClickListener(this);
        LinearLayout sharpenBtn = (LinearLayout) view.findViewById(ViewIds.sharpen_btn);
        sharpenBtn.setOnClickListener(this);
        LinearLayout grainBtn = (LinearLayout) view.findViewById(ViewIds.grain_btn);
        grainBtn.setOnClickListener(this);
        LinearLayout fishEyeBtn = (LinearLayout) view.findViewById(ViewIds.fish_eye_btn);
        fishEyeBtn.setOnClickListener(this);
        LinearLayout colorSeparationBtn = (LinearLayout) view.findViewById(ViewIds.color_separation_btn);
        colorSeparationBtn.setOnClickListener(this);
        LinearLayout edgeGlowBtn = (LinearLayout) view.findViewById(ViewIds.edge_glow_btn);
        edgeGlowBtn.setOnClickListener(this);
        mEffectValueTextView = (TextView) view.findViewById(ViewIds.effect_value_txt);
        // Both views must be found before setSelectedBtn below, which writes to them.
        mEffectSb = (AppCompatSeekBar) view.findViewById(ViewIds.effect_seek_bar);
        mEffectSb.setOnSeekBarChangeListener(this);
        // No previous row exists, so setSelectedBtn only highlights and ignores its flag.
        mCurrentSelectedView = vignetteBtn;
        mLastSelectedView = null;
        // 初始化时选中第一个效果
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, false);

        view.findViewById(ViewIds.cancel_btn).setOnClickListener(this);
        view.findViewById(ViewIds.ok_btn).setOnClickListener(this);
        view.findViewById(ViewIds.btn_reset).setOnClickListener(this);
        view.findViewById(ViewIds.effect_compare).setOnTouchListener(this);

        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also runs for programmatic changes from setSelectedBtn and reset, since fromUser is not
        // checked. The lock on the fragment serializes this write with any other block that locks
        // on it.
        synchronized (this) {
            ((EffectFilter) gpuImageFilters.get(operationIndex)).setValue(progress);
            mCurrentValueTxt.setText(progress + "");
            mEffectValueTextView.setText(progress + "");
            mGpuImgView.requestRender();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Holding compare shows originalFilter. Lifting, cancelling or leaving the button restores
        // gpuImageFilterGroup.
        if (v.getId() == ViewIds.effect_compare) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mGpuImgView.setFilter(originalFilter);
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    mGpuImgView.setFilter(gpuImageFilterGroup);
                    v.setPressed(false);
                    break;
            }

        }
        // Returns true for every view, including the root set in onCreateView, so touches do not
        // reach views behind the fragment.
        return true;
    }
}
