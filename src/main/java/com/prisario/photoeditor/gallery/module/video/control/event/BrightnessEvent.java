/*
 * Carries the new playback speed to bus subscribers.
 */
package com.prisario.photoeditor.gallery.module.video.control.event;

/**
 * Bus event of the video player: the playback speed changed (1 is normal speed).
 */
public class BrightnessEvent {
    private final float speed;

    /**
     * Private, so instances come only from create; VideoPlayController.setSpeed posts one after
     * applying the speed.
     */
    private BrightnessEvent(float speed) {
        this.speed = speed;
    }

    public static BrightnessEvent create(float speed) {
        return new BrightnessEvent(speed);
    }

    public float getSpeed() {
        return speed;
    }
}
