/*
 * Draws its own on/off switch, a rounded track with a round white knob, from isChecked in onDraw.
 * Tapping toggles the checked state through CompoundButton, and the colour setters redraw the view
 * right away.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track (in the checked or unchecked colour) with a white knob
 * at the right when checked, at the left otherwise. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int backgroundColorChecked = 0xFF4CAF50;
    private int backgroundColorUnchecked = 0xFFBDBDBD;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickability lets CompoundButton's click handling toggle the state. Removing the button
        // drawable leaves only the switch painted in onDraw.
        setClickable(true);
        setButtonDrawable(null);
    }

    public void setBackgroundColorChecked(int color) {
        this.backgroundColorChecked = color;
        invalidate();
    }

    public void setBackgroundColorUnchecked(int color) {
        this.backgroundColorUnchecked = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The preferred size is 44 × 26 dp, which resolveSize gives up for exact or smaller
        // limits. At density 2 it asks for 88 × 52 px.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec), resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        paint.setColor(isChecked() ? backgroundColorChecked : backgroundColorUnchecked);
        // A corner radius of half the height gives the track fully round ends.
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob radius is 0.4 of the height, and its centre sits half a height from the edge,
        // leaving a 0.1-height margin. For h = 52, the radius is 20.8 px with a 5.2 px margin.
        float radius = h / 2 - h / 10;
        float cx = isChecked() ? getWidth() - h / 2 : h / 2;
        canvas.drawCircle(cx, h / 2, radius, paint);
    }
}
