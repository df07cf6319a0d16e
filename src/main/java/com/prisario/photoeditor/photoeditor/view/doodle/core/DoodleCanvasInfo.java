/*
 * Passed by DoodleView to a pen's drawStroke after the path is drawn, so the pen can draw more
 * with the same path and paint.
 */
package com.prisario.photoeditor.photoeditor.view.doodle.core;

import android.graphics.Path;
import android.graphics.Paint;

/**
 * What a stroke was just drawn with: its outline in bitmap coordinates and its paint.
 */
public class DoodleCanvasInfo {
    public final Path path;
    public final Paint paint;

    public DoodleCanvasInfo(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
