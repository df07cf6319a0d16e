/*
 * Carries whether playback is running; posted on start, pause, stop, completion and error.
 */
package com.prisario.photoeditor.gallery.module.video.control.event;

/**
 * Bus event of the video player: playback started or stopped.
 */
public class PlayStateEvent {
    /**
     * True only when start has just called MediaPlayer.start.
     */
    private final boolean playing;

    private PlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    public static PlayStateEvent create(boolean playing) {
        return new PlayStateEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
