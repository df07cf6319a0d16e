/*
 * Turns a view in like the entering face of a cube: applyTransformation uses a Camera to rotate it
 * about a vertical axis from 90 degrees to flat while pulling it forward from depth, with the
 * pivots set by initialize.
 */
package com.prisario.photoeditor.gallery.module.slide.custom.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CubeIntAnimation extends Animation {
    private final Camera camera = new Camera();
    private int centerX;
    private int centerY;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0.0f, 0.0f, centerX * 2 * (1 - interpolatedTime));
        camera.rotateY((1 - interpolatedTime) * 90);
        camera.getMatrix(matrix);
        camera.restore();
        // The pivot x moves from the right edge to the centre: with width 400, centerX is 200, so
        // the pivot is at 400 when time is 0 and at 200 when time is 1.
        matrix.preTranslate(-centerX * (2 - interpolatedTime), -centerY);
        matrix.postTranslate(centerX * (2 - interpolatedTime), centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerY = centerX = width / 2;
        setInterpolator(new AccelerateInterpolator());
    }
}
