/*
 * Linear layout whose whole content turns to a requested angle, either jumping there with
 * setRotation or animating the difference from its current rotation.
 */
package com.prisario.camerapro.views.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.prisario.photoeditor.myview.rotate.Rotatable;

public class RotateLinearLayout extends LinearLayout implements Rotatable {

    public RotateLinearLayout(Context context) {
        super(context);
    }

    public RotateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void uiRotate(int degree, boolean animation) {
        if (animation) {
            float startDegree = getRotation();
            float distanceDegree = (float) degree - startDegree;
            // Turn the shorter way round
            if (distanceDegree > 181f) {
                distanceDegree -= 360f;
            } else if (distanceDegree < -181f) {
                distanceDegree += 360f;
            }
            // rotationBy adds to the current rotation, so the stored angle is not kept within 0 to
            // 360; after a shortened turn it may read -90 rather than 270.
            animate().rotationBy(distanceDegree).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            setRotation((float) degree);
        }
    }
}
