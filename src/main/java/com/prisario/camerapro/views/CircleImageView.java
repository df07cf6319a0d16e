/*
 * Clips the inherited RotateImageView drawing to a circle the size of the view's shorter side,
 * centred in the view.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.prisario.camerapro.views.rotate.RotateImageView;

/**
 * A turnable image button whose picture is cut to a circle (the last-photo thumbnail).
 */
public class CircleImageView extends RotateImageView {
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the circle follows size changes.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Save and restore confine the clip to the superclass drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
