/*
 * An image view that turns to a requested angle, either by setting it outright or by animating
 * there over 200 ms.
 */
package com.prisario.photoeditor.myview.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class RotateImageView extends AppCompatImageView implements Rotatable {
    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void uiRotate(int clockwise, boolean animation) {
        float toDegree = clockwise;
        // The animation is relative: rotationBy adds the wrapped delta to the current rotation, so
        // the end value can lie outside 0 to 360 while setRotation below uses the raw target.
        if (animation) {
            float fromDegree = getRotation();
            float deltaDegrees = toDegree - fromDegree;
            // From 0 with a target of 270 the delta becomes -90.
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
