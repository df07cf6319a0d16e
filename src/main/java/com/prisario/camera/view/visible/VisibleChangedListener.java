/*
 * Carries no visibility value, so an implementer must ask the view for its new state.
 */
package com.prisario.camera.view.visible;

/**
 * Told when a view that hides itself is shown or hidden.
 */
public interface VisibleChangedListener {
    void onVisibleChanged();
}
