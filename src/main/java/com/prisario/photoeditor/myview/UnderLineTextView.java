/*
 * Text view with 10dp vertical padding that, while selected, draws a round-capped 3dp line in a
 * fixed colour under the middle half of its width.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class UnderLineTextView extends TextView{
    private int lineWidth;
    private int lineColor;
    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding2 = DensityUtils.dp2px(context,10f);
        setPadding(0,padding2,0,padding2);
        lineWidth = DensityUtils.dp2px(context,3f);
        lineColor = context.getResources().getColor(R.color.this_blue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text and the underline share one paint, so its colour is reset before each draw;
        // without this, text would take the line colour after a selected frame.
        getPaint().setColor(getCurrentTextColor());
        super.onDraw(canvas);
        if(isSelected()){
            getPaint().setStrokeCap(Paint.Cap.ROUND);
            getPaint().setColor(lineColor);
            getPaint().setStrokeWidth(lineWidth);
            // Runs from a quarter to three quarters of the width (50 to 150 for width 200), one
            // line width above the bottom.
            canvas.drawLine(getWidth() >>2 ,getHeight() -lineWidth,getWidth() * 3 >> 2 ,getHeight() -lineWidth,getPaint());
        }

    }
}
