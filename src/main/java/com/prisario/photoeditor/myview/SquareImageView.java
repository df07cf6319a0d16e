/*
 * Sets its height to its measured width divided by a ratio read from layout attributes, which
 * defaults to 1 for a square.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import styleable.StyleableAttrs;

public class SquareImageView extends AppCompatImageView{

	private float ratio;
	
	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SquareImageView, 0, 0);
		ratio = a.getFloat(0, 1.0f);
		a.recycle();
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
        // Example: width 400 with ratio 2.0 gives height 200; the width is kept as measured.
        int height = (int) (width / ratio);
        setMeasuredDimension(width, height);
	}
}
