/*
 * An immutable pair of coordinates in photo pixels.
 */
package com.prisario.photoeditor.photoeditor.view.doodle.core;

/**
 * A point of a stroke in bitmap coordinates.
 */
public class DoodlePoint {
    public final float x;
    public final float y;

    public DoodlePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
