/*
 * Flips a view away about its vertical centre line, turning it from flat to 180 degrees in the
 * positive direction rather than counting down from 360, and keeps it visible only for the first
 * half.
 */
package com.prisario.photoeditor.gallery.module.slide.custom.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipOutAnimationBeta extends Animation {
    private final Camera camera = new Camera();
    private int centerX;
    private int centerY;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        final Matrix matrix = transformation.getMatrix();
        camera.save();
        // Camera distance follows the view's size: for width 400 the camera sits at depth -200
        // instead of a fixed value, so wider views are seen from farther away.
        camera.setLocation(0, 0, -centerX);
        camera.rotateY(interpolatedTime * 180);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        // After time 0.5 the angle exceeds 90 degrees and the back faces the viewer, so alpha is
        // 0.
        if (interpolatedTime > 0.5f) {
            transformation.setAlpha(0.0f);
        } else {
            transformation.setAlpha(1.0f);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerY = centerX = width / 2;
    }
}
