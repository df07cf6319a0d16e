/*
 * Plays the camera's UI sounds through one SoundPool limited to a single stream, held by an
 * eagerly built singleton. loadSounds builds the pool and loads six raw sounds in a task passed to
 * ThreadPools.executeSerial. Beep, focus and shutter pass their play to the same call under the
 * same class lock, while click burst and video toggle play at once on the caller's thread. Every
 * play method checks soundPool for null, so calls made before the pool exists play nothing.
 */
package app.camera;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import photo.selfie.beauty.candy.camera.R;

public class ShutterSoundPlayer {
    private static final ShutterSoundPlayer INSTANCE = new ShutterSoundPlayer();
    private int focusSoundId;
    private int clickBurstSoundId;
    private int beepSoundId;
    private int videoStartSoundId;
    private int videoStopSoundId;
    private int shutterSoundId;
    private SoundPool soundPool;

    private ShutterSoundPlayer() {
    }

    public static ShutterSoundPlayer getInstance() {
        return INSTANCE;
    }

    public void loadSounds(Context context) {
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                // The play tasks take this same class lock, so none of them can run between the
                // pool being assigned and its sounds being loaded.
                synchronized (ShutterSoundPlayer.class) {
                    // With one max stream, starting a sound can stop one that is still playing.
                    soundPool = new SoundPool.Builder()
                            .setMaxStreams(1)
                            .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                            .build();
                    // load returns the id at once while decoding goes on, and SoundPool plays
                    // nothing for an id not yet decoded.
                    clickBurstSoundId = soundPool.load(context, R.raw.camera_click_burst, 1);
                    beepSoundId = soundPool.load(context, R.raw.beep_once, 1);
                    focusSoundId = soundPool.load(context, R.raw.focus_complete, 1);
                    videoStartSoundId = soundPool.load(context, R.raw.video_start, 1);
                    videoStopSoundId = soundPool.load(context, R.raw.video_stop, 1);
                    shutterSoundId = soundPool.load(context, R.raw.shutter, 1);
                }
            }
        });
    }

    public void playBeep() {
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                synchronized (ShutterSoundPlayer.class) {
                    if (soundPool != null) {
                        // Full left and right volume, priority 0, no loop, normal rate; the other
                        // play calls use the same values.
                        soundPool.play(beepSoundId, 1, 1, 0, 0, 1.0f);
                    }
                }
            }
        });
    }

    public void playClickBurst() {
        // Unlike the queued methods, this reads soundPool and plays without the lock and without
        // handing work to ThreadPools.
        if (soundPool != null) {
            soundPool.play(clickBurstSoundId, 1, 1, 0, 0, 1.0f);
        }
    }

    public void playFocus() {
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                synchronized (ShutterSoundPlayer.class) {
                    if (soundPool != null) {
                        soundPool.play(focusSoundId, 1, 1, 0, 0, 1.0f);
                    }
                }
            }
        });
    }

    public void playVideoToggle(boolean start) {
        // Also requires the "shutter" setting in CameraPreferences, which none of the other sounds
        // here checks.
        if (soundPool != null && CameraPreferences.getInstance().isShutter()) {
            soundPool.play(start ? videoStartSoundId : videoStopSoundId, 1, 1, 0, 0, 1.0f);
        }
    }

    public void playShutter() {
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                synchronized (ShutterSoundPlayer.class) {
                    if (soundPool != null) {
                        soundPool.play(shutterSoundId, 1, 1, 0, 0, 1.0f);
                    }
                }
            }
        });
    }
}
