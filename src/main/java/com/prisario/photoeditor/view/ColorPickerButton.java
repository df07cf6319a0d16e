/*
 * A View that draws a circle with a full hue sweep and, once a colour is set, a smaller disc of
 * that colour in the middle.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * The swatch that opens the colour picker: a colour wheel, with the colour picked from the
 * picture in its middle once there is one (0 for none).
 */
public class ColorPickerButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pickerColor;

    public ColorPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPickerColor(int pickerColor) {
        this.pickerColor = pickerColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        // Red is repeated at the end so the sweep closes with no seam. Null positions spread the
        // seven colours evenly around the circle.
        paint.setShader(new SweepGradient(cx, cy, new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000}, null));
        canvas.drawCircle(cx, cy, r, paint);
        // The shader must be cleared, or the middle disc would be painted with the gradient
        // instead of its colour.
        paint.setShader(null);
        // A value of 0 means no colour has been picked, so a picked colour equal to 0 shows no
        // disc.
        if (pickerColor != 0) {
            paint.setColor(pickerColor);
            // The picked-colour disc takes 60% of the wheel's radius.
            canvas.drawCircle(cx, cy, r * 0.6f, paint);
        }
    }
}
