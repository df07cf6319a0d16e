/*
 * Previews round, linear and mosaic blur on the activity's current bitmap in a GPUImageView. The
 * user picks a blur type, sets its strength with a seek bar, drags to move the blurred region and
 * pinches to resize it. All input goes through mCurrentFilter: clicks swap it, user slider moves
 * set its value and intensity, and preview gestures call its move and scale methods before
 * requesting a render. Each of the three filters keeps its own value, so switching back restores
 * the slider to where that filter was left. Confirming hides the preview and runs BlurApplyTask on
 * the background executor with the fragment.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.ColorRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;
import photo.editor.lib.filter.BaseBlurFilter;
import photo.editor.lib.filter.LinearBlurFilter;
import photo.editor.lib.filter.MosaicBlurFilter;
import photo.editor.lib.filter.RoundBlurFilter;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.utils.PhotoUtils;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class BlurFragment extends Fragment implements View.OnTouchListener ,View.OnClickListener ,
		SeekBar.OnSeekBarChangeListener,GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener{

	PhotoEditorActivity mActivity;
	GPUImageView mGpuImage;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private BaseBlurFilter mCurrentFilter;
	/**
	 * Highlight colour for the selected row. It is read in onCreateView before the first
	 * setSelectedView call.
	 */
	private int themeColor;
	/**
	 * Index 0 is round, 1 is linear and 2 is mosaic, matching the indices passed from onClick.
	 */
	private ArrayList<BaseBlurFilter> baseBlurFilters;
	/**
	 * The highlighted row, set to the round button in onCreateView so it is non-null whenever a
	 * click arrives.
	 */
	private LinearLayout mSelectedView;
	private AppCompatSeekBar mBlurSeekBar;
	private TextView mBlurValueTxt;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (PhotoEditorActivity)context;

	}

	/**
	 * Each row must hold its icon at child 0 and its label at child 1. The view's selected state
	 * is also set, so state-based drawables can react to it.
	 */
	private void setSelectedView(LinearLayout view, boolean isSelected) {
		ImageView icon = (AppCompatImageView)view.getChildAt(0);
		int color = isSelected? themeColor : Color.WHITE;
		icon.setColorFilter(color);

		TextView textView = (TextView)view.getChildAt(1);
		textView.setTextColor(color);

		view.setSelected(isSelected);
	}

	/**
	 * filterChange is true only when the tapped type differs from the current filter, so tapping
	 * the active type just repaints the selection. The seek bar and label load the new filter's
	 * stored value. That setProgress is not from the user, so onProgressChanged ignores it and the
	 * filter is not rewritten.
	 */
	public void onBlurBtnClick(boolean filterChange, int filterIndex, View view) {
		if (filterChange) {
			mCurrentFilter = baseBlurFilters.get(filterIndex);
			mGpuImage.setFilter(mCurrentFilter);

			mBlurSeekBar.setProgress(mCurrentFilter.getValue());
			mBlurValueTxt.setText("" + mCurrentFilter.getValue());
		}

		setSelectedView(mSelectedView, false);
		mSelectedView = (LinearLayout) view;
		setSelectedView(mSelectedView, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

			if (id == ViewIds.blur_round) {
				onBlurBtnClick(!(mCurrentFilter instanceof RoundBlurFilter), 0, v);

			} else if (id == ViewIds.blur_linear) {
				onBlurBtnClick(!(mCurrentFilter instanceof LinearBlurFilter), 1, v);

			} else if (id == ViewIds.blur_mosaic) {
				onBlurBtnClick(!(mCurrentFilter instanceof MosaicBlurFilter), 2, v);

			} else if (id == ViewIds.cancel_btn) {
				mActivity.onBackPressed();
				return;
			} else if (id == ViewIds.ok_btn) {
				mActivity.processing(true);

				mGpuImage.setVisibility(View.GONE);
				BackgroundExecutor.execute( new BlurApplyTask(this));

				return;

			} else if (id == ViewIds.btn_reset) {
				// Reset is skipped when the label already reads 50. Because setProgress here is
				// not from the user, the listener skips it, so value and intensity are set
				// directly. Mosaic gets 0.0102, the same result its slider formula gives at 50:
				// (50+1)/5000.
				if ("50".contentEquals(mBlurValueTxt.getText())) {
					return;
				}

				mBlurSeekBar.setProgress(50);
				mBlurValueTxt.setText("50");
				mCurrentFilter.setValue(50);
				mCurrentFilter.setIntensity(mCurrentFilter instanceof MosaicBlurFilter? 0.0102f: 50);
				mGpuImage.requestRender();

				return;
			}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(Layouts.fragment_blur, null);
		// onTouch returns true, so the root view consumes touches that reach it.
		view.setOnTouchListener(this);
		
		Bitmap bitmap = mActivity.getCurrentBitmap();

		themeColor = mActivity.getResources().getColor(ColorRes.this_blue);
		
		mGpuImage = view.findViewById(ViewIds.gpuimage);
		
		// Same fit rule as the adjust screen. A 3000x2000 bitmap has a ratio of 0.667, which is
		// below 1200/1080 = 1.11, so the height becomes 0.667 × 1080 ≈ 720.
		float heightWidthRatio = (float)bitmap.getHeight() / (float)bitmap.getWidth();
		int height = ScreenUtil.getScreenWidth(mActivity);
		float view2ScreenHeightRatio = (float)(getArguments().getInt("GPU_IMAGE_HEIGHT",0))/(float)height;
		
		ViewGroup.LayoutParams params = mGpuImage.getLayoutParams();
		if(heightWidthRatio > view2ScreenHeightRatio){
			//宽度无法拉伸到全屏
			int width = (int)(getArguments().getInt("GPU_IMAGE_HEIGHT",0)/heightWidthRatio);
			params.width = width;
		}else if(heightWidthRatio < view2ScreenHeightRatio){
			//高度无法拉伸全屏
			int mw = (int)(heightWidthRatio*height);
			params.height = mw;	
		}
		mGpuImage.setLayoutParams(params);
		mGpuImage.setImage(bitmap);

		baseBlurFilters = new ArrayList<BaseBlurFilter>();
		baseBlurFilters.add(new RoundBlurFilter(mActivity));
		baseBlurFilters.add(new LinearBlurFilter(mActivity));
		baseBlurFilters.add(new MosaicBlurFilter(mActivity));
		// Round blur starts active, matching the row highlighted below.
		mCurrentFilter = baseBlurFilters.get(0);
		mGpuImage.setFilter(mCurrentFilter);
		
		// Preview touches go to onTouch, which feeds both gesture detectors.
		mGpuImage.setOnTouchListener(this);
		
		gestureDetector = new GestureDetector(mActivity, this);
		scaleGestureDetector = new ScaleGestureDetector(mActivity, this);
		
		mBlurSeekBar = (AppCompatSeekBar)view.findViewById(ViewIds.blur_seek_bar);
		// Set before the listener is attached, so this initial 50 never reaches onProgressChanged.
		mBlurSeekBar.setProgress(50);
		mBlurSeekBar.setOnSeekBarChangeListener(this);

		mBlurValueTxt = (TextView)view.findViewById(ViewIds.blur_value_txt);
		mBlurValueTxt.setText("50");

		LinearLayout blurRound = (LinearLayout)view.findViewById(ViewIds.blur_round);
		blurRound.setOnClickListener(this);
		PhotoUtils.setButtonContent(blurRound, DrawableRes.vector_blur_round,
				StringRes.photoeditor_blur_round);
		mSelectedView = blurRound;

		LinearLayout blurLinear = (LinearLayout)view.findViewById(ViewIds.blur_linear);
		blurLinear.setOnClickListener(this);
		PhotoUtils.setButtonContent(blurLinear, DrawableRes.vector_blur_linear,
				StringRes.photoeditor_blur_linear);

		LinearLayout blurMosaic = (LinearLayout)view.findViewById(ViewIds.blur_mosaic);
		blurMosaic.setOnClickListener(this);
		PhotoUtils.setButtonContent(blurMosaic, DrawableRes.vector_blur_mosaic,
				StringRes.photoeditor_mosaic);

		setSelectedView(mSelectedView, true);

		view.findViewById(ViewIds.cancel_btn).setOnClickListener(this);
		view.findViewById(ViewIds.ok_btn).setOnClickListener(this);

		view.findViewById(ViewIds.btn_reset).setOnClickListener(this);

		return view;
	}
	
	
	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		synchronized(this){
			// A drag moves the blurred region by the scroll distance only when both events have
			// one pointer, which leaves two-finger input to the scale detector.
			if((event1.getPointerCount() == 1) && (event2.getPointerCount() == 1)){
				mCurrentFilter.move(distanceX, distanceY);
				mGpuImage.requestRender();
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are applied; programmatic setProgress calls from switching and reset are
		// ignored. For mosaic, progress 0 gives 0.0002, 50 gives 0.0102 and 100 gives 0.0202, so
		// the +1 keeps zero progress above zero. The other filters take the progress directly as
		// intensity.
		if(fromUser){
			synchronized (this) {

				mBlurValueTxt.setText("" + progress);

				if (mCurrentFilter instanceof MosaicBlurFilter) {
					mCurrentFilter.setIntensity((progress+1)/5000f);
				}else {
					mCurrentFilter.setIntensity((float) progress);
				}

				mCurrentFilter.setValue(progress);
				mGpuImage.requestRender();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		synchronized(this){
			// The scale factor is passed as a relative change: a factor of 1.05 passes 0.05, and
			// 0.95 passes -0.05.
			mCurrentFilter.scale(detector.getScaleFactor()-1);
			mGpuImage.requestRender();
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector keep delivering onScale for this pinch.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int i = v.getId();
		// Every preview event goes to both detectors, so a drag and a pinch can be recognised from
		// the same stream. The method returns true for all views.
		if (i == ViewIds.gpuimage) {
			gestureDetector.onTouchEvent(event);
			scaleGestureDetector.onTouchEvent(event);
		}

		return true;
	}
}
