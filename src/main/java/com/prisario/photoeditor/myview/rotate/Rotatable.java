package com.prisario.photoeditor.myview.rotate;

/**
 * Implementations treat the angle as absolute and take the shorter way round when animating.
 */
public interface Rotatable {

    /**
     * Rotates the view to the given angle in degrees, optionally animated.
     */
    void uiRotate(int clockwise, boolean animation);

}
