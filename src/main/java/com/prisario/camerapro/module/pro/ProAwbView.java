/*
 * Offers a row of white-balance presets plus a manual color-temperature slider, and forwards each
 * choice to ProCameraModule.setWhiteBalance as a camera2 AWB mode and a temperature. A click on
 * any preset clears the selection flag on every button, marks the clicked one, updates the bound
 * DoubleLineTextView with text or an icon, and sends the mode. Manual mode swaps the preset scroll
 * view for the slider. Slider drags only preview a temperature, and the slider's back action swaps
 * the views again. bindView must run before any click or visibility change, because both use the
 * stored button and module.
 */
package com.prisario.camerapro.module.pro;

import android.content.Context;
import android.graphics.Color;
import android.hardware.camera2.CaptureRequest;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.views.DoubleLineTextView;
import com.prisario.camerapro.views.ProColorTempSeekBar;
import com.prisario.camerapro.views.ProSeekBar;

import photo.selfie.beauty.candy.camera.R;

public class ProAwbView extends FrameLayout implements View.OnClickListener
{
	private AppCompatImageView mAwbAuto;
	private AppCompatImageView mAwbIncandescent;
	private AppCompatImageView mAwbFluorescent;
	private AppCompatImageView mAwbWarmFluorescent;
	private AppCompatImageView mAwbDaylight;
	private AppCompatImageView mAwbCloudyDaylight;
	private AppCompatImageView mAwbTwilight;
	private AppCompatImageView mAwbShade;
	private AppCompatImageView mAwbManual;
	private DoubleLineTextView btnAwb;
	private ProCameraModule mProModule;
	private View mScrollView;
	private ProColorTempSeekBar awbManualSeekBar;

	public ProAwbView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void bindView(View view, ProCameraModule mProModule)
	{
		btnAwb = (DoubleLineTextView) view;
		this.mProModule = mProModule;
	}

	/**
	 * Unmarks all nine preset buttons so that only the one chosen next shows as selected.
	 */
	public void clearBtnColor()
	{
		mAwbAuto.setSelected(false);
		mAwbIncandescent.setSelected(false);
		mAwbFluorescent.setSelected(false);
		mAwbWarmFluorescent.setSelected(false);
		mAwbDaylight.setSelected(false);
		mAwbCloudyDaylight.setSelected(false);
		mAwbTwilight.setSelected(false);
		mAwbShade.setSelected(false);
		mAwbManual.setSelected(false);

	}

	@Override
	public void onClick(View v)
	{
		int checkedId = v.getId();
		int value = CaptureRequest.CONTROL_AWB_MODE_AUTO;
		// Preset modes send this fixed 50 as the temperature, and only the manual branch replaces
		// it.
		int colorTemp = 50;
		clearBtnColor();
		v.setSelected(true);
		// Hidden on every click, and only the manual branch below shows it again.
		awbManualSeekBar.setVisibility(View.INVISIBLE);
		if(checkedId == R.id.awb_auto){
			value = CaptureRequest.CONTROL_AWB_MODE_AUTO;
			btnAwb.setValueText("AUTO");
		}else if(checkedId == R.id.awb_incandescent){
			value = CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;
			btnAwb.setValueDrawable(R.drawable.selector_awb_incandescent);
		}else if(checkedId == R.id.awb_fluorescent){
			value = CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;
			btnAwb.setValueDrawable(R.drawable.selector_awb_fluorescent);
		}else if(checkedId == R.id.awb_warm_fluorescent){
			value = CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT;
			btnAwb.setValueDrawable(R.drawable.selector_awb_warm_fluorescent);
		}else if(checkedId == R.id.awb_daylight){
			value = CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT;
			btnAwb.setValueDrawable(R.drawable.selector_awb_daylight);
		}else if(checkedId == R.id.awb_cloudy_daylight){
			value = CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
			btnAwb.setValueDrawable(R.drawable.selector_awb_cloudy_daylight);
		}else if(checkedId == R.id.awb_twilight){
			value = CaptureRequest.CONTROL_AWB_MODE_TWILIGHT;
			btnAwb.setValueDrawable(R.drawable.selector_awb_twilight);
		}else if(checkedId == R.id.awb_shade){
			value = CaptureRequest.CONTROL_AWB_MODE_SHADE;
			btnAwb.setValueDrawable(R.drawable.selector_awb_shade);
		}else if(checkedId == R.id.awb_manual){
			value = CaptureRequest.CONTROL_AWB_MODE_OFF;
			btnAwb.setValueDrawable(R.drawable.selector_awb_manual);
			awbManualSeekBar.setVisibility(VISIBLE);
			mScrollView.setVisibility(INVISIBLE);
			// The slider value is doubled into the temperature sent, e.g. a value of 30 becomes
			// 60, the same scaling the preview listener uses.
			colorTemp = awbManualSeekBar.getValue() * 2;
		}
		// An id matching no branch still sends AUTO with 50 but leaves the button label as it was.
		mProModule.setWhiteBalance(value, colorTemp);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
		// Each direct child of btn_layout is sized to a sixth of the screen width, e.g. 1080 / 6 =
		// 180 px, so six buttons together fill the screen width.
		int width = App.screenWidth / 6;
		for(int i = 0; i < btnLayout.getChildCount(); i++){
			View view = btnLayout.getChildAt(i);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			view.setLayoutParams(params);
		}

		mAwbAuto = (AppCompatImageView) findViewById(R.id.awb_auto);
		mAwbAuto.setOnClickListener(this);
		mAwbIncandescent = (AppCompatImageView) findViewById(R.id.awb_incandescent);
		mAwbIncandescent.setOnClickListener(this);
		mAwbFluorescent = (AppCompatImageView) findViewById(R.id.awb_fluorescent);
		mAwbFluorescent.setOnClickListener(this);
		mAwbWarmFluorescent = (AppCompatImageView) findViewById(R.id.awb_warm_fluorescent);
		mAwbWarmFluorescent.setOnClickListener(this);
		mAwbDaylight = (AppCompatImageView) findViewById(R.id.awb_daylight);
		mAwbDaylight.setOnClickListener(this);
		mAwbCloudyDaylight = (AppCompatImageView) findViewById(R.id.awb_cloudy_daylight);
		mAwbCloudyDaylight.setOnClickListener(this);
		mAwbTwilight = (AppCompatImageView) findViewById(R.id.awb_twilight);
		mAwbTwilight.setOnClickListener(this);
		mAwbShade = (AppCompatImageView) findViewById(R.id.awb_shade);
		mAwbShade.setOnClickListener(this);
		mAwbManual = (AppCompatImageView) findViewById(R.id.awb_manual);
		mAwbManual.setOnClickListener(this);
		// Auto starts out marked, matching the default AUTO mode used in onClick.
		mAwbAuto.setSelected(true);
		mScrollView = findViewById(R.id.btn_scroll_view);

		awbManualSeekBar = (ProColorTempSeekBar) findViewById(R.id.awb_manual_seek_bar);
		awbManualSeekBar.setSelectListener(new ProSeekBar.SelectListener()
		{
			@Override
			public void onSelect(int selected)
			{
				// Drags only preview the temperature, which is the slider value times two. The
				// mode itself is committed in onClick when the manual button is pressed.
				mProModule.previewColorTemperature(selected * 2);
			}
		});
		awbManualSeekBar.setOnBackListener(new ProColorTempSeekBar.OnBackListener()
		{
			@Override
			public void onBack()
			{
				// Back hides the slider and brings the preset row back without sending any
				// white-balance change.
				awbManualSeekBar.setVisibility(INVISIBLE);
				mScrollView.setVisibility(VISIBLE);
			}
		});
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		if(changedView == this){
			// Highlights the bound button in the primary color while this panel is shown and turns
			// it white when hidden. Visibility events from other views are ignored.
			btnAwb.setTextColor(visibility == VISIBLE ? getResources().getColor(R.color.cameracolorPrimary) : Color.WHITE);
		}
	}

	public void reset()
	{
		// Restores only the on-screen state, with Auto marked and the preset row showing. It sends
		// nothing to the camera module.
		clearBtnColor();
		mAwbAuto.setSelected(true);
		btnAwb.setValueText("AUTO");
		awbManualSeekBar.reset();
		awbManualSeekBar.setVisibility(INVISIBLE);
		mScrollView.setVisibility(VISIBLE);
	}
}
