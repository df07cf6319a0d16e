/*
 * Gives each stroke an outline shape. DoodleView extends HAND_WRITE paths itself and calls
 * buildPath for the other shapes on every move, so the path always spans from the touch-down point
 * to the latest point.
 */
package com.prisario.photoeditor.photoeditor.view.doodle;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The outline a stroke takes: free hand, or a shape spanned from the touch-down point to the
 * current point.
 */
public enum ShapeType {
    HAND_WRITE,
    LINE,
    ARROW,
    HOLLOW_ROUND_RECT,
    HOLLOW_OVAL;

    /**
     * Writes this shape from (sx, sy) to (ex, ey) into path; size is the pen width.
     */
    void buildPath(Path path, float sx, float sy, float ex, float ey, float size) {
        // The path is rebuilt each time; HAND_WRITE would fall to the default branch and be left
        // empty, which is why DoodleView never calls this for it.
        path.reset();
        // Sorting the corners lets a drag up or to the left still give a valid rectangle.
        RectF rect = new RectF(Math.min(sx, ex), Math.min(sy, ey), Math.max(sx, ex), Math.max(sy, ey));
        switch (this) {
            case LINE:
            case ARROW:
                path.moveTo(sx, sy);
                path.lineTo(ex, ey);
                if (this == ARROW) {
                    // The two barbs are 3 x size long and point 150° either side of the line's
                    // direction. For example, a rightward drag with size 10 puts their ends at
                    // about (ex - 26, ey ± 15).
                    double angle = Math.atan2(ey - sy, ex - sx);
                    float head = size * 3;
                    for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                        path.moveTo(ex, ey);
                        path.lineTo(ex + (float) (head * Math.cos(angle + side)), ey + (float) (head * Math.sin(angle + side)));
                    }
                }
                break;
            case HOLLOW_ROUND_RECT:
                // Corner radius is twice the pen width.
                path.addRoundRect(rect, size * 2, size * 2, Path.Direction.CW);
                break;
            case HOLLOW_OVAL:
                path.addOval(rect, Path.Direction.CW);
                break;
            default:
                break;
        }
    }
}
