/*
 * A View that fills a circle in its colour, sized to the shorter side. The look of the selected
 * state comes from View's own selected flag, which onDraw reads.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round colour swatch; when selected a white ring is drawn around it.
 */
public class ColorButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // Redraws so the new colour shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // When selected the fill shrinks to 70% of the radius and a ring is drawn at 90% with a
        // stroke of 15%, so it spans 82.5% to 97.5%. In a 40 px view (r 20) that is a fill of
        // radius 14, a gap, then a ring from 16.5 to 19.5.
        canvas.drawCircle(cx, cy, isSelected() ? r * 0.7f : r, paint);
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r * 0.15f);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(cx, cy, r * 0.9f, paint);
        }
    }
}
