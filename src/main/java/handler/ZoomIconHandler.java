/*
 * Ignores down and up, and passes each move event unchanged to FreeStyleView.onZoomIconEvent; the
 * handler keeps no state of its own.
 */
package handler;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.freestyle.FreeStyleView;

import widget.FreestyleIcon;

/**
 * Corner icon of the freestyle view: dragging it scales and turns the selected photo about its
 * centre.
 */
public class ZoomIconHandler implements FreestyleIcon.IconHandler {

    @Override
    public void onTouchDown(FreeStyleView view, MotionEvent event) {
    }

    @Override
    public void onTouchMove(FreeStyleView view, MotionEvent event) {
        view.onZoomIconEvent(event);
    }

    @Override
    public void onTouchUp(FreeStyleView view, MotionEvent event) {
    }
}
