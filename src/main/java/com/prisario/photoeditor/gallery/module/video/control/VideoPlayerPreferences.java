/*
 * Stores the player settings in a private preferences file named "video_player". Access goes
 * through a lazily created singleton bound to the application context.
 */
package com.prisario.photoeditor.gallery.module.video.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ActivityMonitor;

/**
 * The video player's stored settings: screen brightness, screen orientation mode and whether the
 * gesture guide was shown.
 */
public class VideoPlayerPreferences {

    private static VideoPlayerPreferences sInstance;
    private final SharedPreferences mPrefs;

    private VideoPlayerPreferences(Context context) {
        mPrefs = context.getSharedPreferences("video_player", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still build a single instance.
     */
    public static synchronized VideoPlayerPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new VideoPlayerPreferences(ActivityMonitor.getInstance().getApplication());
        }
        return sInstance;
    }

    /** Window brightness 0..1, or -1 for the system's. */
    public float getBrightness() {
        return mPrefs.getFloat("brightness", -1f);
    }

    public void saveBrightness(float brightness) {
        // apply writes in the background, so the new value can be read at once but may not be on
        // disk yet.
        mPrefs.edit().putFloat("brightness", brightness).apply();
    }

    /** 0 follows the sensor, 1 keeps portrait, 2 keeps landscape. */
    public int getScreenOrientation() {
        return mPrefs.getInt("screen_orientation", 0);
    }

    public void saveScreenOrientation(int orientation) {
        mPrefs.edit().putInt("screen_orientation", orientation).apply();
    }

    public boolean isFirstTime() {
        // Stays true until markFirstTimeDone is called.
        return mPrefs.getBoolean("first_time", true);
    }

    public void markFirstTimeDone() {
        mPrefs.edit().putBoolean("first_time", false).apply();
    }
}
