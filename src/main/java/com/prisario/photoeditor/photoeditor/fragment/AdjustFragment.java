/*
 * Lets the user tune seven GPU adjustments (brightness, contrast, hue, saturation, exposure,
 * shadow and colour temperature) on the editor bitmap, using one seek bar and a live GPUImageView
 * preview. operationIndex ties the pieces together: each tool button maps to a fixed position in
 * gpuImageFilters, and the seek bar reads from and writes to the filter at that position. The
 * compare button swaps the preview between originalFilter and gpuImageFilterGroup. Confirming
 * hides the preview and hands the fragment to AdjustApplyTask on the background executor, while
 * cancelling defers to the activity's back handling.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatImageView;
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
import lib.core.editor.gpu.filter.AdjustFilter;
import adjust.BrightnessFilter;
import adjust.ContrastFilter;
import core.image.effect.gpu.filter.ExposureFilter;
import adjust.HueFilter;
import adjust.SaturationFilter;
import core.image.effect.gpu.filter.ShadowFilter;
import adjust.ColorTemperatureFilter;
import filter.GpuFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import com.prisario.photoeditor.photoeditor.EditorBitmapHolder;
import com.prisario.photoeditor.photoeditor.PhotoEditorActivity;
import com.prisario.photoeditor.photoeditor.view.DoubleOriSeekBar;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class AdjustFragment extends Fragment implements View.OnTouchListener,View.OnClickListener,
		SeekBar.OnSeekBarChangeListener{

	PhotoEditorActivity mActivity;
	GPUImageView mGpuView;
	ArrayList<GpuFilter> gpuImageFilters;
	AdjustFilterGroup gpuImageFilterGroup;
	GpuFilter originalFilter;
	/**
	 * Position in gpuImageFilters of the tool being edited. It starts at 0 (brightness), matching
	 * the row selected in onCreateView, and each tool branch in onClick assigns the index of its
	 * filter in list order.
	 */
	private int operationIndex;
	/**
	 * Rows swapped by onClickBtn so setSelectedBtn can highlight the new row and repaint the old
	 * one.
	 */
	private LinearLayout mCurrentSelectedView;
	private LinearLayout mLastSelectedView;
	private DoubleOriSeekBar mAdjustSb;
	private TextView mAdjustValueTextView;
	/**
	 * Value label inside the selected row (its child 3), reassigned by setSelectedBtn. It is null
	 * until the first selection runs, and onProgressChanged depends on that selection having
	 * happened.
	 */
	private TextView mCurrentValueTxt;

	/**
	 * Highlights the new row, loads its filter into the seek bar and repaints the previous row
	 * white. Each row must hold its icon at child 1, label at child 2 and value text at child 3. A
	 * filter whose default is 50 is treated as centred: the bar switches to double-origin mode and
	 * the shown number is value minus 50, so a stored 70 reads "20" and 50 reads "0". Other
	 * filters show the raw value.
	 */
	private void setSelectedBtn(LinearLayout currentSelected, LinearLayout lastSelected , boolean mustHideLast) {
		if (currentSelected != null) {
			AppCompatImageView imageView = (AppCompatImageView) currentSelected.getChildAt(1);
			TextView textView = (TextView) currentSelected.getChildAt(2);
			mCurrentValueTxt = (TextView) currentSelected.getChildAt(3);

			int color = getResources().getColor(ColorRes.this_blue);
			imageView.setColorFilter(color);
			textView.setTextColor(color);

			mCurrentValueTxt.setTextColor(color);
			mCurrentValueTxt.setVisibility(View.VISIBLE);

			// Reads the filter at operationIndex, so the index must already point at the new tool;
			// onClick sets it before calling in.
			int value = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).getValue();
			boolean isDouble = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).getDefaultValue()==50;
			mAdjustSb.setDoubleOri(isDouble);

			String adValue = isDouble?("" + (value - 50)):("" + value);
			mCurrentValueTxt.setText(adValue);
			mAdjustValueTextView.setText(adValue);
			// When the position actually changes, setProgress fires onProgressChanged, which
			// writes the same value back into the filter and re-renders. mCurrentValueTxt must
			// already be assigned above for that callback to work.
			mAdjustSb.setProgress(value);
		}
		if (lastSelected != null) {
			AppCompatImageView imageView = (AppCompatImageView) lastSelected.getChildAt(1);
			TextView textView = (TextView) lastSelected.getChildAt(2);
			TextView textView1 = (TextView) lastSelected.getChildAt(3);

			imageView.setColorFilter(Color.WHITE);
			textView.setTextColor(Color.WHITE);

			textView1.setTextColor(Color.WHITE);
			// The old row's value stays visible unless its filter reports the value as hidden;
			// INVISIBLE rather than GONE keeps the row's size unchanged.
			textView1.setVisibility(mustHideLast? View.INVISIBLE:View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a PhotoEditorActivity, or this cast throws ClassCastException.
		mActivity = (PhotoEditorActivity) context;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		boolean mustHideLast = false;
		if (id == ViewIds.brightness_btn) {
			if (operationIndex == 0)
				return;
			mustHideLast = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).isValueHidden();
			operationIndex = 0;

		} else if (id == ViewIds.contrast_btn) {
			if (operationIndex == 1)
				return;
			mustHideLast = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).isValueHidden();
			operationIndex = 1;

		} else if (id == ViewIds.hue_btn) {
			if (operationIndex == 2)
				return;
			mustHideLast = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).isValueHidden();
			operationIndex = 2;

		} else if (id == ViewIds.saturation_btn) {
			if (operationIndex == 3)
				return;
			mustHideLast = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).isValueHidden();
			operationIndex = 3;
			
		} else if (id == ViewIds.exposure_btn) {
			if (operationIndex == 4)
				return;
			mustHideLast = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).isValueHidden();
			operationIndex = 4;
			
		} else if (id == ViewIds.shadow_btn) {
			if (operationIndex == 5)
				return;
			mustHideLast = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).isValueHidden();
			operationIndex = 5;
			
		} else if (id == ViewIds.temperature_btn) {
			if (operationIndex == 6)
				return;
			mustHideLast = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).isValueHidden();
			operationIndex = 6;

		} else if (id == ViewIds.cancel_btn) {
			mActivity.onBackPressed();
			return;
		} else if (id == ViewIds.ok_btn) {

			// Shows the activity's processing state and hides the preview before the apply task
			// starts; the task receives the fragment itself.
			mActivity.processing(true);

			mGpuView.setVisibility(View.GONE);

			BackgroundExecutor.execute(new AdjustApplyTask(this));
			return;

		} else if (id == ViewIds.btn_reset) {
			// Reset only moves the seek bar. Because onProgressChanged also runs for programmatic
			// changes, it applies the default to the filter, updates both labels and re-renders.
			// If the bar already sits at the default, no callback fires and nothing changes.
			int defaultValue = ((AdjustFilter) (gpuImageFilters.get(operationIndex))).getDefaultValue();
			mAdjustSb.setProgress(defaultValue);
			return;
		} else {
			return;
		}
		// Only the seven tool branches reach this point; every other branch has already returned.
		onClickBtn(view, mustHideLast);
	}

	public void onClickBtn(View childView, boolean mustHideLast) {

		mLastSelectedView = mCurrentSelectedView;
		mCurrentSelectedView = (LinearLayout) childView;

		setSelectedBtn(mCurrentSelectedView, mLastSelectedView, mustHideLast);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view uses this fragment as its touch listener, and onTouch returns true for any
		// view except the compare button, so touches on empty parts of the fragment are consumed.
		View rootView = inflater.inflate(Layouts.fragment_adjust, null);

		rootView.setOnTouchListener(this);

		LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.image_button_layouts);
		// The tool row needs one button width times its child count. The row is centred only when
		// that total is narrower than the screen.
		int buttonWidth = mActivity.getResources().getDimensionPixelSize(DimenRes.image_button_w)* layout.getChildCount();
		int totalWidth = ScreenUtil.getScreenWidth(mActivity);
		if (buttonWidth < totalWidth){
			FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) layout.getLayoutParams();
			llp.gravity = Gravity.CENTER_HORIZONTAL;
		}
		
		Bitmap bitmap = EditorBitmapHolder.getInstance().getBitmap();
		mGpuView = (GPUImageView)rootView.findViewById(ViewIds.gpuimage);
		mGpuView.setImage(bitmap);

		// This order must match the operationIndex values in onClick, from brightness at 0 to
		// temperature at 6.
		gpuImageFilters = new ArrayList<>();
		gpuImageFilters.add(new BrightnessFilter());
		gpuImageFilters.add(new ContrastFilter());
		gpuImageFilters.add(new HueFilter());
		gpuImageFilters.add(new SaturationFilter());
		gpuImageFilters.add(new ExposureFilter());
		gpuImageFilters.add(new ShadowFilter());
		gpuImageFilters.add(new ColorTemperatureFilter());

		// Posted, so AdjustInitTask runs later on the UI thread, after onCreateView returns and
		// with the filter list already filled.
		mGpuView.post(new AdjustInitTask(this));

		// width is the bitmap's height-to-width ratio and height1 is GPU_IMAGE_HEIGHT relative to
		// screen width. For a 1000x2000 bitmap (ratio 2), an area 1200 high and a 1080 screen
		// (1.11), the view width becomes 1200/2 = 600. For a 2000x1000 bitmap (0.5), the height
		// becomes 540. Equal ratios leave the params untouched.
		float width = (float) bitmap.getHeight() / (float) bitmap.getWidth();
		int mGPUHeight = ScreenUtil.getScreenWidth(mActivity);
		float height1 = (float) (getArguments().getInt("GPU_IMAGE_HEIGHT", 0)) / (float) mGPUHeight;
		ViewGroup.LayoutParams params = mGpuView.getLayoutParams();
		if (width > height1) {
			params.width = (int) (getArguments().getInt("GPU_IMAGE_HEIGHT", 0) / width);
		} else if (width < height1) {
			params.height = (int) (width * mGPUHeight);
		}
		mGpuView.setLayoutParams(params);

		LinearLayout brightnessBtn = (LinearLayout) rootView.findViewById(ViewIds.brightness_btn);
		brightnessBtn.setOnClickListener(this);
		((LinearLayout) rootView.findViewById(ViewIds.contrast_btn)).setOnClickListener(this);
		((LinearLayout) rootView.findViewById(ViewIds.hue_btn)).setOnClickListener(this);
		((LinearLayout) rootView.findViewById(ViewIds.saturation_btn)).setOnClickListener(this);
		((LinearLayout) rootView.findViewById(ViewIds.exposure_btn)).setOnClickListener(this);
		((LinearLayout) rootView.findViewById(ViewIds.shadow_btn)).setOnClickListener(this);
		((LinearLayout) rootView.findViewById(ViewIds.temperature_btn)).setOnClickListener(this);

		mAdjustValueTextView = (TextView)rootView.findViewById(ViewIds.adjust_value_txt);
		mAdjustSb = rootView.findViewById(ViewIds.adjust_seek_bar);
		mAdjustSb.setOnSeekBarChangeListener(this);

		// Brightness is selected first to match operationIndex 0. The seek bar and value text must
		// be looked up before this call because setSelectedBtn uses both.
		mCurrentSelectedView = (LinearLayout)brightnessBtn; //当前被选中的项
		mLastSelectedView = null;
		setSelectedBtn(mCurrentSelectedView, mLastSelectedView, false);

		rootView.findViewById(ViewIds.cancel_btn).setOnClickListener(this);
		rootView.findViewById(ViewIds.ok_btn).setOnClickListener(this);

		rootView.findViewById(ViewIds.adjust_compare).setOnTouchListener(this);

		rootView.findViewById(ViewIds.btn_reset).setOnClickListener(this);

		return rootView;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// There is no fromUser check, so programmatic setProgress calls from selection and reset
		// also land here. The update runs while holding the fragment's monitor. For a centred
		// filter, progress 30 shows "-20".
		synchronized (this) {
			AdjustFilter baseAdjustFilter = (AdjustFilter) gpuImageFilters.get(operationIndex);
			baseAdjustFilter.setValue(progress);

			String adValue = baseAdjustFilter.getDefaultValue()==50?("" + (progress - 50)):("" + progress);
			mCurrentValueTxt.setText(adValue);
			mAdjustValueTextView.setText(adValue);
			
			mGpuView.requestRender();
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
		int i = v.getId();
		// Pressing compare shows originalFilter; lifting, cancelling or leaving restores
		// gpuImageFilterGroup. Other actions, such as moves, return false.
		if (i == ViewIds.adjust_compare) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mGpuView.setFilter(originalFilter);
				v.setPressed(true);
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				mGpuView.setFilter(gpuImageFilterGroup);
				v.setPressed(false);
				return true;
			default:
				return false;
			}
		}

		// Returning true consumes every event that reaches the root view.
		return true;
	}
}
