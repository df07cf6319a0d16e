/*
 * The two pens offered by DoodleView: both leave the drawing of the path to the view and add
 * nothing afterwards. The eraser only changes the paint, so that its stroke clears pixels in the
 * stroke layer.
 */
package com.prisario.photoeditor.photoeditor.view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodleCanvasInfo;
import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodlePen;
import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodlePoint;

/**
 * The two built-in pens: the brush paints with the current colour, the eraser wipes the doodle
 * layer back to the photo underneath.
 */
public enum PenMode implements DoodlePen {
    BRUSH,
    ERASER;

    /**
     * The built-in pens draw nothing beyond the path that the view has already drawn.
     */
    @Override
    public void drawStroke(Canvas canvas, DoodleCanvasInfo info) {
    }

    @Override
    public void applyPaint(DoodlePoint point, Paint paint) {
        if (this == ERASER) {
            // The shader is dropped as well, so CLEAR wipes the path's whole footprint whatever
            // the fill is.
            paint.setShader(null);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    @Override
    public DoodlePen copy() {
        // Enum constants hold no state, so the constant itself can stay with a finished stroke.
        return this;
    }
}
