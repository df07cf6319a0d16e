/*
 * Turns a view out like the leaving face of a cube: the Camera pushes it back by up to twice
 * centerX and rotates it from 360 degrees, which looks flat, to 270, under the decelerating
 * interpolator set in initialize.
 */
package com.prisario.photoeditor.gallery.module.slide.custom.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class CubeOutAnimation extends Animation {
    private final Camera camera = new Camera();
    private int centerX, centerY;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0.0f, 0.0f, centerX * 2 * (interpolatedTime));
        camera.rotateY(360 - (interpolatedTime) * 90);
        camera.getMatrix(matrix);
        camera.restore();
        // The pivot x moves from the centre to the left edge: with width 400 it is at 200 when
        // time is 0 and at 0 when time is 1.
        matrix.preTranslate(-centerX * (1 - interpolatedTime), -centerY);
        matrix.postTranslate(centerX * (1 - interpolatedTime), centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerY = centerX = width / 2;
        setInterpolator(new DecelerateInterpolator());
    }
}
