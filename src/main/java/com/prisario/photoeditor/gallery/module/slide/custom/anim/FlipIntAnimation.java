/*
 * Flips a view in about its vertical centre line, rotating it from 180 degrees to flat with the
 * camera placed at depth -16, and shows it only for the second half of the run.
 */
package com.prisario.photoeditor.gallery.module.slide.custom.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipIntAnimation extends Animation {
    private final Camera camera = new Camera();
    private int centerX;
    private int centerY;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        final Matrix matrix = transformation.getMatrix();
        camera.save();
        camera.setLocation(0, 0, -16);
        camera.rotateY((1.0f - interpolatedTime) * 180);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        // Past 90 degrees the view's back faces the viewer, so it stays invisible while time is
        // below 0.5, where the rotation is above 90 (time 0.25 gives 135).
        if (interpolatedTime < 0.5f) {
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
