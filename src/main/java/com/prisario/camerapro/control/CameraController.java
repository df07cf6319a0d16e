/*
 * Watches microphone loudness readings from an AudioLevelRecorder and turns a quick
 * loud-then-quiet swing into a trigger event for a registered listener. startSensor stores the
 * listener and starts the recorder, which reports each reading to onVolumeChanged. That method
 * compares each reading with the previous one, applies a 4-second cooldown and the voice-control
 * preference, and posts the trigger to the UI thread. setActivity must be called before a swing is
 * detected, because the activity is used for both the preference lookup and the thread hop.
 */
package com.prisario.camerapro.control;

import app.camera.AudioLevelRecorder;
import app.camera.CameraPreferences;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.module.CameraModule;
import com.prisario.camerapro.module.shortvideo.ShortVideoCameraModule;
import com.prisario.camerapro.module.timelapse.TimeLapseModule;
import com.prisario.camerapro.module.video.VideoModule;

public class CameraController implements AudioLevelRecorder.AudioLevelListener {

    /**
     * Single shared controller, created on the first getInstance call.
     */
    private static CameraController instance;
    private AudioLevelRecorder orientationSensor;
    /**
     * Previous reading; -1 means no reading has been stored yet.
     */
    private int lastOrientation = -1;
    /**
     * Time of the last rise of more than 240; -1 when no rise is pending.
     */
    private long firstSwingTime = -1;
    /**
     * Time of the last trigger, also set by markTriggered; -1 until either happens.
     */
    private long lastTriggerTime = -1;
    private TriggerListener callback;
    private CameraActivity activity;

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            synchronized (CameraController.class) {
                if (instance == null)
                    instance = new CameraController();
            }
        }
        return instance;
    }

    @Override
    public void onVolumeChanged(int volume) {
        // The first reading only becomes the baseline, since there is nothing to compare it with.
        if (lastOrientation == -1) {
            lastOrientation = volume;
            return;
        }
        // a sharp rise followed by a sharp fall within 1.5 s triggers the callback
        boolean skip = false;
        int y = volume - lastOrientation;
        // Example: readings 100, 400, 120 give a rise of 300 that records the time, then a fall of
        // 280; if that fall comes less than 1500 ms later, skip becomes true.
        if (y > 240) {
            firstSwingTime = System.currentTimeMillis();
        } else if (y < -240) {
            if (firstSwingTime != -1) {
                if (System.currentTimeMillis() - firstSwingTime < 1500) {
                    skip = true;
                }
                // A fall uses up the pending rise whether or not it was quick enough, so a second
                // fall needs a new rise.
                firstSwingTime = -1;
            }
        }
        lastOrientation = volume;
        if (skip) {
            long currentTime = System.currentTimeMillis();
            boolean isOn = CameraPreferences.getInstance().isVoiceControlEnabled(activity);
            // At most one trigger per 4000 ms; a gesture inside the cooldown is dropped, not
            // queued.
            if ((lastTriggerTime == -1 || currentTime - lastTriggerTime >= 4000) && isOn) {
                lastTriggerTime = currentTime;
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        CameraModule cameraModule = activity.getCurrentModule();
                        // In video, short video or time-lapse modules the gesture is ignored,
                        // though the cooldown has already been restarted.
                        if (!(cameraModule instanceof VideoModule) && !(cameraModule instanceof ShortVideoCameraModule) && !(cameraModule instanceof TimeLapseModule)) {
                            if (callback != null) {
                                callback.onTrigger();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes the flag on to the recorder's stop and drops the recorder, so a later startSensor
     * builds a new one.
     */
    public synchronized void stopSensor(boolean stop) {
        if (orientationSensor != null) {
            orientationSensor.stop(stop);
            orientationSensor = null;
        }
    }

    /**
     * Stops without waiting for the recorder to release the microphone.
     */
    public void stopSensor() {
        stopSensor(false);
    }

    public void setActivity(CameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    public void clearCallback() {
        callback = null;
    }

    public synchronized void startSensor(TriggerListener listener) {
        callback = listener;
        // A running recorder is kept and only the listener is replaced.
        if (orientationSensor != null) {
            return;
        }
        orientationSensor = new AudioLevelRecorder(this);
        // If the new recorder does not report recording, it is stopped with true and discarded,
        // leaving the sensor off.
        if (orientationSensor.isRecording()) {
            orientationSensor.start();
        } else {
            orientationSensor.stop(true);
            orientationSensor = null;
        }
    }

    public void markTriggered() {
        // Restarts the 4000 ms cooldown, so gestures right after this call are ignored.
        this.lastTriggerTime = System.currentTimeMillis();
    }

    public interface TriggerListener {
        void onTrigger();
    }
}
