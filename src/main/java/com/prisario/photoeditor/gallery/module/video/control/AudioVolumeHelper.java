/*
 * Holds the video player's mute switch in a shared singleton and reports the media stream volume,
 * which reads as 0 while muted.
 */
package com.prisario.photoeditor.gallery.module.video.control;

import android.content.Context;
import android.media.AudioManager;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.gallery.module.video.control.event.VolumeChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The video player's sound: the media volume, and the player's mute switch.
 */
public class AudioVolumeHelper {

    private static final AudioVolumeHelper sInstance = new AudioVolumeHelper();
    private boolean mMuted;

    public static AudioVolumeHelper getInstance() {
        return sInstance;
    }

    /** The media stream volume, or 0 while muted. */
    public int getVolume() {
        if (mMuted) {
            return 0;
        }
        // Reads the system media stream through the application context, so no activity is needed.
        AudioManager manager = (AudioManager) ActivityMonitor.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        // Stored first so that applyVolume and getVolume below both see the new state. Listeners
        // then receive 0 when muted, or the stream volume when not.
        mMuted = muted;
        VideoPlayController.getInstance().applyVolume();
        EventBus.getDefault().post(VolumeChangedEvent.create(getVolume()));
    }
}
