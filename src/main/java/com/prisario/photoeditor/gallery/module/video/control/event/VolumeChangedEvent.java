/*
 * Carries one volume value from the video player's controls to bus subscribers; it can only be
 * built through create and never changes afterwards.
 */
package com.prisario.photoeditor.gallery.module.video.control.event;

/**
 * Bus event of the video player: the volume changed; 0 means muted.
 */
public class VolumeChangedEvent {
    private final int volume;

    private VolumeChangedEvent(int volume) {
        this.volume = volume;
    }

    public static VolumeChangedEvent create(int volume) {
        return new VolumeChangedEvent(volume);
    }

    public int getVolume() {
        return volume;
    }
}
