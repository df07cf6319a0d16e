/*
 * Builds the exposure-compensation slider from the current camera's range and step, as reported by
 * the CameraController singleton at inflation time, and passes each pick to ProCameraModule as a
 * step index together with the maximum. The bound button shows the chosen value in EV with one
 * decimal. bindView must run before a pick is made.
 */
package com.prisario.camerapro.module.pro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.camerapro.views.DoubleLineTextView;
import com.prisario.camerapro.views.ProExposureSeekBar;
import com.prisario.camerapro.views.ProSeekBar;

import java.util.ArrayList;
import java.util.Locale;

import photo.selfie.beauty.candy.camera.R;

import app.camera2.CameraController;
import app.camera2.CameraCapabilities;

public class ProEVView extends FrameLayout
{
	private DoubleLineTextView btnEV;
	private ProCameraModule mProModule;
	private ProExposureSeekBar evSeekBar;

	public ProEVView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void bindView(View view, ProCameraModule mProModule)
	{
		btnEV = (DoubleLineTextView) view;
		this.mProModule = mProModule;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		evSeekBar = (ProExposureSeekBar) findViewById(R.id.ev_select_view);

		final CameraCapabilities camera2Info = CameraController.getInstance().getCapabilities();
		String cameraId = CameraController.getInstance().getCameraId();
		final int evMax = camera2Info.getMaxExposureCompensation(cameraId);
		final float evStep = camera2Info.camera(cameraId).evStep;
		int evMin = camera2Info.getMinExposureCompensation(cameraId);
		// With no positive maximum, the slider gets no data and no listener.
		if(evMax > 0){
			final ArrayList<Float> evValues = new ArrayList<>();
			for(int value = evMin; value <= evMax; value++){
				// When the maximum is at most 4 steps, every step is kept; otherwise only even
				// steps are kept. For example, min -6, max 6 and step 1/3 give the seven values
				// -2.0, -1.33, -0.67, 0, 0.67, 1.33 and 2.0.
				if(evMax <= 4 || value % 2 == 0) evValues.add(value * evStep);
			}
			evSeekBar.setData(evValues);
			evSeekBar.setSelectListener(new ProSeekBar.SelectListener()
			{
				@Override
				public void onSelect(int selected)
				{
					float value = evValues.get(selected);
					// Divides back to an index and rounds to the nearest, e.g. 1.0 / 0.5 gives 2
					// and -1.0 / 0.5 gives -2.
					mProModule.setExposureCompensation(Math.round(value / evStep), evMax);
					btnEV.setValueText(String.format(Locale.getDefault(), "%.1f", value));
				}
			});
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		if(changedView == this){
			btnEV.setTextColor(visibility == VISIBLE ? getResources().getColor(R.color.cameracolorPrimary) : Color.WHITE);
		}
	}

	public void reset()
	{
		// Resets the slider and shows 0.0 without sending a value to the module.
		evSeekBar.reset();
		btnEV.setValueText("0.0");
	}
}
