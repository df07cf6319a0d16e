/*
 * Scroller whose every scroll can be forced to one duration: once setFixedMode(true) is called,
 * both startScroll overloads replace the requested duration with GalleryConfig.playTime seconds
 * converted to milliseconds, so a playTime of 3 gives 3000.
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.prisario.photoeditor.gallery.util.GalleryConfig;

/**
 * 固定滑动切换效果的动画时长
 */
public class FixedDurationScroller extends Scroller
{

	private int fixedDuration = 2000;

	private boolean useFixedDuration;

	public FixedDurationScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	public void setFixedMode(boolean fixedMode)
	{
		// playTime is read on each call, so a changed value takes effect the next time fixed mode
		// is set.
		this.fixedDuration = GalleryConfig.playTime * 1000;
		this.useFixedDuration = fixedMode;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		if (useFixedDuration)
		{
			super.startScroll(startX, startY, dx, dy, fixedDuration);
		} else
		{
			super.startScroll(startX, startY, dx, dy);
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, useFixedDuration ? fixedDuration : duration);
	}

}
