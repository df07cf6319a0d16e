/*
 * Carries the new surface target to subscribers; setMediaInfo posts it only when the display mode
 * differs.
 */
package com.prisario.photoeditor.gallery.module.video.control.event;

import com.prisario.photoeditor.gallery.module.video.playback.SurfaceTarget;

/**
 * Bus event of the video player: the video is now shown somewhere else (another display mode of
 * its {@link SurfaceTarget}).
 */
public class DisplayChangedEvent {
    /**
     * Holds the target itself, so subscribers can read its mode and surface.
     */
    private final SurfaceTarget target;

    public DisplayChangedEvent(SurfaceTarget target) {
        this.target = target;
    }

    public SurfaceTarget getTarget() {
        return target;
    }
}
