/*
 * Image view that can be turned to an angle, at once or animated over 200 ms along the shorter
 * arc, and that remembers the last drawable resource id it was given.
 */
package com.prisario.camerapro.views.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.myview.rotate.Rotatable;

public class RotateImageView extends AppCompatImageView implements Rotatable {
    /**
     * Holds 0 until setImageResource is called; images set through other setters leave it
     * unchanged.
     */
    private int resId;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getResId() {
        return resId;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.resId = resId;
    }

    @Override
    public void uiRotate(int degree, boolean animation) {
        if (animation) {
            float startDegree = getRotation();
            float distanceDegree = (float) degree - startDegree;
            // Turn the shorter way round
            if (distanceDegree > 181f) {
                // From 0 toward 270 the gap is 270, so it becomes -90 and the view turns back a
                // quarter instead of forward three quarters.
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
