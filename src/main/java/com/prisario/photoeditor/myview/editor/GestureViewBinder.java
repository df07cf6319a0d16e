/*
 * Feeds the group's touches to a ScaleGestureDetector and a touch listener, which share the scale
 * field. Pinches change the target's scale, and one-finger moves change its translation. Both go
 * straight into the target's View properties, so it is drawn zoomed and shifted without any layout
 * change. When fullGroup is false, each change re-clamps translation so the zoomed target still
 * covers its own bounds.
 */
package com.prisario.photoeditor.myview.editor;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets touches on a group zoom (two fingers) and move (one finger) a view inside it.
 */
public class GestureViewBinder {
    /**
     * Zoom is kept between 1 and this value.
     */
    private static final float MAX_SCALE = 4f;

    private final View targetView;
    private final boolean scaleEnable;
    private final boolean translateEnable;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    /**
     * @param fullGroup when true the target may be moved as far as the group is large; when false
     *                  it can only be moved while it is zoomed in
     */
    public static GestureViewBinder create(ViewGroup group, View targetView, boolean scaleEnable, boolean translateEnable, boolean fullGroup) {
        return new GestureViewBinder(group, targetView, scaleEnable, translateEnable, fullGroup);
    }

    private GestureViewBinder(ViewGroup group, View targetView, boolean scaleEnable, boolean translateEnable, final boolean fullGroup) {
        this.targetView = targetView;
        this.scaleEnable = scaleEnable;
        this.translateEnable = translateEnable;
        scaleDetector = new ScaleGestureDetector(group.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: scale 3 pinched by a factor of 1.5 gives 4.5, capped at 4.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                GestureViewBinder.this.targetView.setScaleX(scale);
                GestureViewBinder.this.targetView.setScaleY(scale);
                if (!fullGroup) {
                    View target = GestureViewBinder.this.targetView;
                    // The target zooms about its centre, so each side may move half the extra
                    // size; a 400 px wide target at scale 2 may shift 200 px either way.
                    float maxX = target.getWidth() * (scale - 1) / 2f;
                    float maxY = target.getHeight() * (scale - 1) / 2f;
                    // Re-clamped on every pinch, so zooming out pulls an offset target back.
                    target.setTranslationX(Math.max(-maxX, Math.min(maxX, target.getTranslationX())));
                    target.setTranslationY(Math.max(-maxY, Math.min(maxY, target.getTranslationY())));
                }
                return true;
            }
        });
        group.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (GestureViewBinder.this.scaleEnable) {
                    // The detector sees every event, including those that also move the target.
                    scaleDetector.onTouchEvent(event);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    // The finger that stays becomes the reference, so the drag goes on without a
                    // jump.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                        && GestureViewBinder.this.translateEnable && (fullGroup || scale > 1f)) {
                    View target = GestureViewBinder.this.targetView;
                    // With fullGroup the target may move up to half the group's size either way,
                    // even at scale 1.
                    float maxX = fullGroup ? v.getWidth() / 2f : target.getWidth() * (scale - 1) / 2f;
                    float maxY = fullGroup ? v.getHeight() / 2f : target.getHeight() * (scale - 1) / 2f;
                    target.setTranslationX(Math.max(-maxX, Math.min(maxX, target.getTranslationX() + event.getX() - lastX)));
                    target.setTranslationY(Math.max(-maxY, Math.min(maxY, target.getTranslationY() + event.getY() - lastY)));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // Always consumes the event, so the group keeps receiving moves for the whole
                // gesture.
                return true;
            }
        });
    }

    /**
     * Puts the target back at its normal size and place.
     */
    public void refresh() {
        // The shared scale is reset too, so the next pinch starts from 1.
        scale = 1f;
        targetView.setScaleX(1f);
        targetView.setScaleY(1f);
        targetView.setTranslationX(0f);
        targetView.setTranslationY(0f);
    }
}
