/*
 * Callbacks from the panorama view to its controller, none returning a value.
 */
package com.prisario.camerapro.module.pano;

/**
 * What the panorama screen tells its controller: the preview surface is ready, the preview area
 * moved (left, top, right, bottom), the saving progress was cancelled, or the screen was hidden.
 */
public interface CaptureListener {
    void onSurfaceReady();

    /**
     * The preview area's new edges, in the same order as View.layout takes them.
     */
    void onLayoutChanged(int left, int top, int right, int bottom);

    void onCaptureTick();

    void onHide();
}
