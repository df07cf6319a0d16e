/*
 * An image view that keeps a checked flag and, while the flag is set, draws a white ring over the
 * image, inset so the whole stroke stays within the view.
 */
package com.prisario.photoeditor.myview.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A channel button of the curve tool: a ring is drawn around it while it is checked.
 */
public class ColorAdjustButton extends AppCompatImageView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public ColorAdjustButton(Context context) {
        this(context, null);
    }

    public ColorAdjustButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        // Two density-independent pixels, so the ring has the same visual thickness at every
        // screen density.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The ring exists only in onDraw, so a redraw must be requested for a changed flag to
        // show.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            // The stroke is centred on the circle's edge, so taking off the full stroke width
            // keeps it inside the view with room to spare; for example, a 48 by 40 view with a 2
            // px stroke gives radius 18.
            float r = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth();
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, ringPaint);
        }
    }
}
