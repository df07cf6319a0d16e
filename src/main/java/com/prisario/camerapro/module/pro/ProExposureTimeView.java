/*
 * Fills the shutter-time slider with the entries of CameraController.SHUTTER_TIMES that fall
 * within the current camera's exposure range, and maps each pick to seconds for
 * ProCameraModule.setExposureSeconds. Camera capabilities are read when the view is constructed
 * and the range when bindView runs, so a camera must be chosen by then. bindView also wires the
 * listener, so it must run before any pick.
 */
package com.prisario.camerapro.module.pro;

import app.camera.PhotoUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Range;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.camerapro.views.DoubleLineTextView;
import com.prisario.camerapro.views.ProExposureTimeSeekBar;
import com.prisario.camerapro.views.ProSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

import app.camera2.CameraController;
import app.camera2.CameraCapabilities;

public class ProExposureTimeView extends FrameLayout
{
	private final CameraCapabilities camera2Info = CameraController.getInstance().getCapabilities();
	private ProExposureTimeSeekBar mExposureTimeSeekBar;
	private DoubleLineTextView mExposureBtn;

	public ProExposureTimeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void bindView(final View view, final ProCameraModule proModule)
	{
		mExposureBtn = (DoubleLineTextView) view;

		mExposureTimeSeekBar = (ProExposureTimeSeekBar) findViewById(R.id.exposure_time_select_view);
		String cameraId = CameraController.getInstance().getCameraId();
		Range<Long> exposureTimeRange = camera2Info.getExposureTimeRange(cameraId);
		// With no range reported, the slider stays empty and has no listener.
		if(exposureTimeRange != null){
			Long maxExposureTime = exposureTimeRange.getUpper();
			Long minExposureTime = exposureTimeRange.getLower();
			final HashMap<String, Float> valueMap = new HashMap<>();
			// The camera range is in nanoseconds, and dividing by 1e9 gives seconds, e.g. 1000000
			// ns becomes 0.001 s.
			float max = maxExposureTime / 1e9f;
			float min = minExposureTime / 1e9f;
			final ArrayList<String> exposureList = new ArrayList<>();
			float value;
			// Entries keep their list order. Each kept label maps to its parsed seconds, so a pick
			// needs no reparsing.
			for(String item : CameraController.SHUTTER_TIMES){
				value = PhotoUtils.parseRational(item);
				if(value <= max && value >= min){
					valueMap.put(item, value);
					exposureList.add(item);
				}
			}
			mExposureTimeSeekBar.setData(exposureList);
			mExposureTimeSeekBar.setSelectListener(new ProSeekBar.SelectListener()
			{
				@Override
				public void onSelect(int selected)
				{
					// Any index outside the list means auto: the label reads AUTO and a null
					// exposure is sent.
					if(selected < 0 || selected >= exposureList.size()){
						mExposureBtn.setValueText("AUTO");
						proModule.setExposureSeconds(null);
					}else{
						String exposure = exposureList.get(selected);
						Float value = valueMap.get(exposure);
						mExposureBtn.setValueText(exposure);
						proModule.setExposureSeconds(value);
					}
				}
			});
		}
	}

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		if(changedView == this){
			mExposureBtn.setTextColor(visibility == VISIBLE ? getResources().getColor(R.color.cameracolorPrimary) : Color.WHITE);
		}
	}

	/**
	 * Restores the label and slider only, and nothing is sent to the module.
	 */
	public void reset()
	{
		mExposureBtn.setValueText("AUTO");
		mExposureTimeSeekBar.reset();
	}

}
