/*
 * Wraps the app wall animation layout so it can be turned to a given angle, either at once or by a
 * 200 ms animation that takes the shorter way round.
 */
package com.prisario.camerapro.views.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.prisario.photoeditor.myview.rotate.Rotatable;

import com.prisario.appwall.AppWallAnimLayout;

public class RotateAppWallAnimLayout extends AppWallAnimLayout implements Rotatable {
    public RotateAppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void uiRotate(int degree, boolean animation) {
        if (animation) {
            float startDegree = getRotation();
            // The gap from the current rotation is not wrapped by the view, so going from 270
            // toward 0 gives -270; adding 360 makes it +90, a quarter turn instead of three
            // quarters.
            float distanceDegree = (float) degree - startDegree;
            // Turn the shorter way round
            if (distanceDegree > 181f) {
                distanceDegree -= 360f;
            } else if (distanceDegree < -181f) {
                distanceDegree += 360f;
            }
            animate().rotationBy(distanceDegree).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            setRotation((float) degree);
        }
    }
}
