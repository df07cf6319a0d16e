/*
 * Forces a square layout by reusing one side's size for the other. By default the height is set
 * exactly to the width; with the attribute off, the width is set exactly to the height.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import styleable.StyleableAttrs;

public class SquareFrameLayout extends FrameLayout{

	private boolean isUseWidth;
	
	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SquareFrameLayout, 0, 0);
		// Attribute 0 of the styleable set, defaulting to true, makes width the driving side.
		isUseWidth = a.getBoolean(0, true);
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(isUseWidth) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
	        int widthwMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
	        super.onMeasure(widthMeasureSpec,widthwMeasureSpec);
		}else {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			int heightwMeasureSpec = MeasureSpec.makeMeasureSpec(size,MeasureSpec.EXACTLY);
			super.onMeasure(heightwMeasureSpec,heightMeasureSpec);
		}
        
	}
}
