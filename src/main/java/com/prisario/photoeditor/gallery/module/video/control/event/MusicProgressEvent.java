/*
 * Carries a playback position in milliseconds, sent twice a second while playing, after a seek and
 * at completion.
 */
package com.prisario.photoeditor.gallery.module.video.control.event;

/**
 * Bus event of the video player: the playback position in ms, sent while playing.
 */
public class MusicProgressEvent {
    /**
     * Taken from MediaPlayer.getCurrentPosition or from the seek target.
     */
    private final int progress;

    private MusicProgressEvent(int progress) {
        this.progress = progress;
    }

    public static MusicProgressEvent create(int progress) {
        return new MusicProgressEvent(progress);
    }

    public int getProgress() {
        return progress;
    }
}
