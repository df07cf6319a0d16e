/*
 * Wraps a video output choice as an immutable pair of a mode number and a surface, built only
 * through the three factory methods. Mode 0 carries no surface, while modes 1 and 2 carry whatever
 * surface the caller passes, which may still be null.
 */
package com.prisario.photoeditor.gallery.module.video.playback;

import android.view.Surface;

/**
 * Where the video player draws: nowhere (mode 0), the full-screen player (mode 1) or the floating
 * window (mode 2), with the surface once that screen has one.
 */
public class SurfaceTarget {
    /**
     * 0, 1 or 2, fixed by the factory used; callers branch on it to pick the screen to draw on.
     */
    private final int mode;
    private final Surface surface;

    private SurfaceTarget(int mode, Surface surface) {
        this.mode = mode;
        this.surface = surface;
    }

    /**
     * The no-output target: mode 0 with a null surface.
     */
    public static SurfaceTarget createEmpty() {
        return new SurfaceTarget(0, null);
    }

    /** The full-screen player's surface. */
    public static SurfaceTarget ofSurface(Surface surface) {
        return new SurfaceTarget(1, surface);
    }

    /** The floating window's surface. */
    public static SurfaceTarget ofSurfaceDirect(Surface surface) {
        return new SurfaceTarget(2, surface);
    }

    public int getMode() {
        return mode;
    }

    public Surface getSurface() {
        return surface;
    }
}
