/*
 * Turns the current photo by how far the finger's angle around the photo's mapped centre has
 * changed since the last event. onTouchDown records the starting angle; each move rotates by the
 * difference and then stores the new angle, so the small turns add up to the whole drag.
 */
package handler;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.prisario.photoeditor.utils.PointUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

import widget.FreestyleIcon;

/**
 * Rotation icon of the freestyle view: dragging it around the selected photo's centre turns the
 * photo by the same angle.
 */
public class RotateIconHandler implements FreestyleIcon.IconHandler {

    /**
     * Angle of the previous event: set on touch down and updated on every move.
     */
    private float lastAngle;

    private float angle(FreeStyleView view, MotionEvent event) {
        PointF center = view.getCurrentPhoto().getMappedCenter();
        return PointUtils.angle(center.x, center.y, event.getX(), event.getY());
    }

    @Override
    public void onTouchDown(FreeStyleView view, MotionEvent event) {
        lastAngle = angle(view, event);
    }

    @Override
    public void onTouchMove(FreeStyleView view, MotionEvent event) {
        float angle = angle(view, event);
        view.rotatePhoto(view.getCurrentPhoto(), angle - lastAngle);
        lastAngle = angle;
    }

    @Override
    public void onTouchUp(FreeStyleView view, MotionEvent event) {
    }
}
