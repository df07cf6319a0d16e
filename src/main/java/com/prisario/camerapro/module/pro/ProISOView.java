/*
 * Fills the ISO slider with the entries of CameraController.ISO_VALUES that lie inside the current
 * camera's ISO range, and passes each picked label to ProCameraModule.setIsoValue, or null for
 * auto. Capabilities are read at construction and the range in bindView, which also sets the
 * listener, so bindView must run before a pick.
 */
package com.prisario.camerapro.module.pro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Range;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.camerapro.views.DoubleLineTextView;
import com.prisario.camerapro.views.ProISOSeekBar;
import com.prisario.camerapro.views.ProSeekBar;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

import app.camera2.CameraController;
import app.camera2.CameraCapabilities;

public class ProISOView extends FrameLayout
{
	private DoubleLineTextView mIsoBtn;
	private ProISOSeekBar mISOSeekBar;
	private final CameraCapabilities camera2Info = CameraController.getInstance().getCapabilities();

	public ProISOView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void bindView(View view, final ProCameraModule proModule)
	{
		mIsoBtn = (DoubleLineTextView) view;
		mISOSeekBar = (ProISOSeekBar) findViewById(R.id.iso_select_view);
		String cameraId = CameraController.getInstance().getCameraId();
		Range<Integer> isoRange = camera2Info.getIsoRange(cameraId);
		// Without a reported range, the slider gets no data or listener.
		if(isoRange != null){
			Integer minIso = isoRange.getLower();
			Integer maxIso = isoRange.getUpper();
			final ArrayList<String> isoList = new ArrayList<>();
			int value;
			for(String item : CameraController.ISO_VALUES){
				// Every entry must be a plain integer string, since parseInt throws on anything
				// else. For example, with a range of 100 to 3200, the entry 6400 is dropped.
				value = Integer.parseInt(item);
				if(value <= maxIso && value >= minIso){
					isoList.add(item);
				}
			}
			mISOSeekBar.setData(isoList);
			mISOSeekBar.setSelectListener(new ProSeekBar.SelectListener()
			{
				@Override
				public void onSelect(int selected)
				{
					// Only negative indexes mean auto, and other indexes are used directly as list
					// positions.
					if(selected < 0){
						mIsoBtn.setValueText("AUTO");
						proModule.setIsoValue(null);
					}else{
						String value = isoList.get(selected);
						mIsoBtn.setValueText(value);
						proModule.setIsoValue(value);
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
			mIsoBtn.setTextColor(visibility == VISIBLE ? getResources().getColor(R.color.cameracolorPrimary) : Color.WHITE);
		}
	}

	/**
	 * Restores the label and slider only, sending nothing to the module.
	 */
	public void reset()
	{
		mIsoBtn.setValueText("AUTO");
		mISOSeekBar.reset();
	}
}
