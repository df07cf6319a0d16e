/*
 * Shows the manual-focus slider for the pro camera mode and turns each slider pick into a focus
 * distance on the bound ProCameraModule, echoing the value on the bound DoubleLineTextView button.
 * bindView must run before any slider pick or visibility change, since both use the button and
 * module it stores.
 */
package com.prisario.camerapro.module.pro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.camerapro.views.DoubleLineTextView;
import com.prisario.camerapro.views.ProAFSeekBar;
import com.prisario.camerapro.views.ProSeekBar;

import photo.selfie.beauty.candy.camera.R;

public class ProAFView extends FrameLayout
{
	private DoubleLineTextView btnAF;
	private ProAFSeekBar proAFSeekBar;
	private ProCameraModule mProModule;

	public ProAFView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void bindView(View view, ProCameraModule mProModule)
	{
		btnAF = (DoubleLineTextView) view;
		this.mProModule = mProModule;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		proAFSeekBar = (ProAFSeekBar) findViewById(R.id.af_select_view);
		proAFSeekBar.setSelectListener(new ProSeekBar.SelectListener()
		{
			@Override
			public void onSelect(int selected)
			{
				if(selected == 0){
					mProModule.setFocusDistance(null);
					btnAF.setValueText("AUTO");
				}else{
					// Index 0 is handled above as auto. Other indexes scale by 1/50, e.g. 25 gives
					// 0.5, shown as "0.50", and the module gets 1.0 - 0.5 = 0.5, so a larger index
					// sends a smaller distance.
					float value = selected / 50f;
					mProModule.setFocusDistance(1.0f - value);
					btnAF.setValueText(String.format("%.2f", value));
				}
			}
		});
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		if(changedView == this){
			btnAF.setTextColor(visibility == VISIBLE ? getResources().getColor(R.color.cameracolorPrimary) : Color.WHITE);
		}
	}

	public void reset(){
		btnAF.setValueText("AUTO");
		proAFSeekBar.reset();
	}
}
