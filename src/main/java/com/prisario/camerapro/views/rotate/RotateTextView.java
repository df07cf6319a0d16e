/*
 * Text view that turns to a requested angle; with animation it computes the signed gap from its
 * current rotation and shifts it by a full turn when the gap exceeds 181 degrees either way.
 */
package com.prisario.camerapro.views.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.photoeditor.myview.rotate.Rotatable;

public class RotateTextView extends AppCompatTextView implements Rotatable {

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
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
            animate().rotationBy(distanceDegree).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            // Without animation the angle is set directly, so no shorter-way adjustment is needed.
            setRotation((float) degree);
        }
    }
}
