/*
 * Stops the slideshow on the first touch after each time the layout is made visible, and still
 * passes every event on to its children. hasCallStop limits the stop call to once per showing and
 * is cleared by setVisibility(VISIBLE); the context must be a PhotoPreviewActivity for the cast to
 * succeed.
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;

public class SlideTouchLayout extends LinearLayout
{
	private boolean hasCallStop;

	public SlideTouchLayout(Context context)
	{
		super(context);
	}

	public SlideTouchLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SlideTouchLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (!hasCallStop)
		{
			((PhotoPreviewActivity) getContext()).stopSlide();
			hasCallStop = true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setVisibility(int visibility)
	{
		if (visibility == View.VISIBLE)
		{
			hasCallStop = false;
		}
		super.setVisibility(visibility);
	}

}
