/*
 * Keeps one SoundPool for the whole process, holding three raw sounds. loadSounds builds the pool
 * once and queues each resource, recording the pool's sound id per resource id. playSound looks
 * that id up and plays it when the matching preference allows. release frees the pool and empties
 * the map, so a later loadSounds can rebuild both. All three methods lock the single instance, so
 * the pool field and the map always change together.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import photo.selfie.beauty.candy.camera.R;

/**
 * Plays the camera's short sounds (countdown beeps, focus) from one SoundPool. The camera loads
 * them when it opens and releases the pool when it closes.
 */
public class SoundPlayer {

    private static final int[] SOUNDS = {R.raw.beep, R.raw.beep_hi, R.raw.camera_focus};
    private static final SoundPlayer sInstance = new SoundPlayer();
    private SoundPool mSoundPool;
    /** Raw resource id to the SoundPool's sound id. */
    private final SparseIntArray mSoundIds = new SparseIntArray();

    public static SoundPlayer getInstance() {
        return sInstance;
    }

    public synchronized void loadSounds(Context context) {
        // A second call while a pool exists is ignored, so each sound is loaded only once per
        // open.
        if (mSoundPool != null) {
            return;
        }
        // With one stream, at most one of these sounds plays at a time.
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        for (int resId : SOUNDS) {
            // SoundPool.load returns at once and loads in the background, so a sound played right
            // after this may not be heard yet.
            mSoundIds.put(resId, mSoundPool.load(context, resId, 1));
        }
    }

    /**
     * Does nothing before loadSounds or after release. The focus sound follows the focus beep
     * setting, the countdown beeps the countdown sound setting.
     */
    public synchronized void playSound(int resId) {
        if (mSoundPool == null) {
            return;
        }
        CameraPrefs prefs = CameraPrefs.getInstance();
        // For example, R.raw.beep and R.raw.beep_hi are gated by isCountDownSound, and
        // R.raw.camera_focus by isFocusBeep.
        if (resId == R.raw.camera_focus ? !prefs.isFocusBeep() : !prefs.isCountDownSound()) {
            return;
        }
        // SparseIntArray gives 0 for a resource that is not in SOUNDS, and nothing is played then.
        int soundId = mSoundIds.get(resId);
        if (soundId != 0) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            mSoundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public synchronized void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            // Null marks the released state that loadSounds and playSound both check.
            mSoundPool = null;
            mSoundIds.clear();
        }
    }
}
