/*
 * A FrameLayout that turns itself and its children to a requested angle, at once or as a 200 ms
 * eased animation.
 */
package com.prisario.photoeditor.myview.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class RotateFrameLayout extends FrameLayout implements Rotatable {
    public RotateFrameLayout(Context context) {
        super(context);
    }

    public RotateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void uiRotate(int clockwise, boolean animation) {
        // clockwise is the target angle in degrees, not a direction flag.
        float toDegree = clockwise;
        if (animation) {
            float fromDegree = getRotation();
            float deltaDegrees = toDegree - fromDegree;
            // Deltas beyond 181 either way are shifted by 360 so the turn is short; from 10 to 350
            // the delta 340 becomes -20.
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
