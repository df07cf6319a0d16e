/*
 * Carries whether the current video is loading. VideoPlayController posts true when prepare
 * starts, and false after onPrepared or an error.
 */
package com.prisario.photoeditor.gallery.module.video.control.event;

/**
 * Bus event of the video player: the current video started loading, or finished loading and is
 * ready to show.
 */
public class MediaPreparedEvent {
    /**
     * False also follows a failed load, so it does not prove the video can be played.
     */
    private final boolean loading;

    private MediaPreparedEvent(boolean loading) {
        this.loading = loading;
    }

    public static MediaPreparedEvent create(boolean loading) {
        return new MediaPreparedEvent(loading);
    }

    public boolean isLoading() {
        return loading;
    }
}
