/*
 * The contract between DoodleView and a pen: applyPaint runs before the stroke's path is drawn,
 * drawStroke runs after it, and copy gives the instance that a stroke keeps.
 */
package com.prisario.photoeditor.photoeditor.view.doodle.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A pen of the doodle view. The view draws each stroke itself with the stroke's colour and size;
 * a pen may change that paint before the stroke is drawn and may draw more over it afterwards.
 */
public interface DoodlePen {

    void drawStroke(Canvas canvas, DoodleCanvasInfo info);

    /**
     * point is the stroke's touch-down point in photo pixels.
     */
    void applyPaint(DoodlePoint point, Paint paint);

    /**
     * The pen kept with a finished stroke, so that a later change of the pen does not alter it.
     */
    DoodlePen copy();
}
