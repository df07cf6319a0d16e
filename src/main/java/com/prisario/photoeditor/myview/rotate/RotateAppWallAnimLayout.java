/*
 * A layout that turns itself to a requested angle, either at once or with a 200 ms eased animation
 * along the shorter way round.
 */
package com.prisario.photoeditor.myview.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.prisario.appwall.AppWallAnimLayout;

public class RotateAppWallAnimLayout extends AppWallAnimLayout implements Rotatable {

    public RotateAppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void uiRotate(int clockwise, boolean animation) {
        float toDegree = clockwise;
        if (animation) {
            float fromDegree = getRotation();
            float deltaDegrees = toDegree - fromDegree;
            // Wraps the delta so the turn is short: from 270 to 0 the delta is -270, becomes 90,
            // and the view ends at 360.
            if (deltaDegrees > 181) {
                deltaDegrees = deltaDegrees - 360;
            } else if (deltaDegrees < -181) {
                deltaDegrees = deltaDegrees + 360;
            }
            float targetDegrees = deltaDegrees;
            animate().rotationBy(targetDegrees).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            setRotation(toDegree);
        }
    }

}
