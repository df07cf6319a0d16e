/*
 * Wraps one private SharedPreferences file behind typed getters and setters; each pair shares a
 * string key and a default that holds until the first write. The instance is built on the first
 * getInstance call from the application ActivityMonitor holds, so that must be set first. Writes
 * use apply, so later reads see them at once while the disk write happens in the background. The
 * voice and location switches also check runtime permissions when read.
 */
package net.prisario.camera.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ActivityMonitor;
import com.lb.library.permission.PermissionManager;

/**
 * Preferences of the old camera: capture options, stamps, timer, storage and guide state. Opens
 * its preference file on first use through the application that ActivityMonitor holds.
 */
public class CameraSettings {
    private static CameraSettings sInstance;
    /**
     * Opened once in the constructor; every getter and setter reads or writes it directly.
     */
    private final SharedPreferences mPrefs;

    private CameraSettings(Context context) {
        mPrefs = context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized lazy creation; all callers share this one instance and its file.
     */
    public static synchronized CameraSettings getInstance() {
        if (sInstance == null) {
            sInstance = new CameraSettings(ActivityMonitor.getInstance().getApplication());
        }
        return sInstance;
    }

    private boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    /**
     * Each call opens a new editor and applies one key, so several settings are written as
     * separate apply calls.
     */
    private void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    /**
     * The delay in seconds, 0 until set; TimerGroupListener stores 0, 2, 5 or 10.
     */
    public int getTimerDelay() {
        return mPrefs.getInt("timer_delay", 0);
    }

    public void setTimerDelay(int seconds) {
        putInt("timer_delay", seconds);
    }

    public boolean isCountDownTake3() {
        return getBoolean("count_down_take3", false);
    }

    public void setCountDownTake3(boolean enabled) {
        putBoolean("count_down_take3", enabled);
    }

    public int getSdcardGuideCount() {
        return mPrefs.getInt("sdcard_guide_count", 0);
    }

    public void setSdcardGuideCount(int count) {
        putInt("sdcard_guide_count", count);
    }

    /**
     * The guide's "don't show again" box; once checked the guide is treated as shown.
     */
    public void setGuideChecked(boolean checked) {
        putBoolean("sdcard_guide_checked", checked);
    }

    /**
     * Reads sdcard_guide_checked, the key setGuideChecked writes; no other setter changes it.
     */
    public boolean isSdcardGuideShown() {
        return getBoolean("sdcard_guide_checked", false);
    }

    public boolean isSdcardPermissionRequired() {
        return getBoolean("sdcard_permission_required", false);
    }

    public void setSdcardPermissionRequired(boolean required) {
        putBoolean("sdcard_permission_required", required);
    }

    public boolean isSdcardStorageEnabled() {
        return getBoolean("sdcard_storage", false);
    }

    public void setSdcardStorageEnabled(boolean enabled) {
        putBoolean("sdcard_storage", enabled);
    }

    public boolean isGridLineEnabled() {
        return getBoolean("grid_line", false);
    }

    public void setGridLineEnabled(boolean enabled) {
        putBoolean("grid_line", enabled);
    }

    public boolean isQuickOperateEnabled() {
        return getBoolean("quick_operate", false);
    }

    public void setQuickOperateEnabled(boolean enabled) {
        putBoolean("quick_operate", enabled);
    }

    public boolean isTouchShotEnabled() {
        return getBoolean("touch_shot", false);
    }

    public void setTouchShotEnabled(boolean enabled) {
        putBoolean("touch_shot", enabled);
    }

    /**
     * Capture sound defaults to on, as do front mirror, count-down sound and volume key capture;
     * every other switch here starts off.
     */
    public boolean isCaptureSoundEnabled() {
        return getBoolean("capture_sound", true);
    }

    public void setCaptureSoundEnabled(boolean enabled) {
        putBoolean("capture_sound", enabled);
    }

    public boolean isFrontMirrorEnabled() {
        return getBoolean("front_mirror", true);
    }

    public void setFrontMirrorEnabled(boolean enabled) {
        putBoolean("front_mirror", enabled);
    }

    public boolean isCountDownSoundEnabled() {
        return getBoolean("count_down_sound", true);
    }

    public void setCountDownSoundEnabled(boolean enabled) {
        putBoolean("count_down_sound", enabled);
    }

    public boolean isFocusBeepEnabled() {
        return getBoolean("focus_beep", false);
    }

    public void setFocusBeepEnabled(boolean enabled) {
        putBoolean("focus_beep", enabled);
    }

    public boolean isVolumeKeyCaptureEnabled() {
        return getBoolean("volume_key_capture", true);
    }

    public void setVolumeKeyCaptureEnabled(boolean enabled) {
        putBoolean("volume_key_capture", enabled);
    }

    /**
     * On only while the stored switch is on and the microphone permission is held.
     */
    public boolean isVoiceControlEnabled(Context context) {
        // The && reads the stored switch first, so the permission is checked only when the switch
        // is on. A permission revoked later makes this false while the stored value stays on.
        return getBoolean("voice_control", false) && PermissionManager.hasPermissions(context, Manifest.permission.RECORD_AUDIO);
    }

    public void setVoiceControlEnabled(boolean enabled) {
        putBoolean("voice_control", enabled);
    }

    public boolean isHdPreviewEnabled() {
        return getBoolean("hd_preview", false);
    }

    public void setHdPreviewEnabled(boolean enabled) {
        putBoolean("hd_preview", enabled);
    }

    public boolean isVignetteEnabled() {
        return getBoolean("vignette", false);
    }

    public void setVignetteEnabled(boolean enabled) {
        putBoolean("vignette", enabled);
    }

    public boolean isTiltShiftEnabled() {
        return getBoolean("tilt_shift", false);
    }

    public void setTiltShiftEnabled(boolean enabled) {
        putBoolean("tilt_shift", enabled);
    }

    /**
     * On only while the stored switch is on and both location permissions are held.
     */
    public boolean isRecordLocationEnabled(Context context) {
        // Works like isVoiceControlEnabled: permissions are checked only when the stored switch is
        // on, and the stored value never changes here.
        return getBoolean("record_location", false) && PermissionManager.hasPermissions(context,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void setRecordLocationEnabled(boolean enabled) {
        putBoolean("record_location", enabled);
    }

    public boolean isLocationWaterMarkEnabled() {
        return getBoolean("location_water_mark", false);
    }

    public void setLocationWaterMarkEnabled(boolean enabled) {
        putBoolean("location_water_mark", enabled);
    }

    public boolean isDateWaterMarkEnabled() {
        return getBoolean("date_water_mark", false);
    }

    public void setDateWaterMarkEnabled(boolean enabled) {
        putBoolean("date_water_mark", enabled);
    }

    /**
     * 12 or 24.
     */
    public int getTimeFormat() {
        // Stored as the hour count itself, 24 until set; TimeFormatSelectListener writes 12 or 24.
        return mPrefs.getInt("time_format", 24);
    }

    public void setTimeFormat(int hours) {
        putInt("time_format", hours);
    }

    public String getDateFormat() {
        // Defaults to the pattern yyyy/mm/dd; DateFormatSelectListener stores the picked label
        // text as it is.
        return mPrefs.getString("date_format", "yyyy/mm/dd");
    }

    public void setDateFormat(String format) {
        // Opens its own editor, since there is no string helper, and applies like the other
        // setters.
        mPrefs.edit().putString("date_format", format).apply();
    }

    /**
     * 1 to 3: normal, medium, high.
     */
    public int getBlurLevel() {
        // 1 until set; BlurSelectListener stores the dialog index plus one.
        return mPrefs.getInt("blur_level", 1);
    }

    public void setBlurLevel(int level) {
        putInt("blur_level", level);
    }

    /**
     * 1 to 3: high, medium, low.
     */
    public int getPictureResolution() {
        // 1 until set; ResolutionSelectListener stores the dialog index plus one, so 1 is the
        // first item in its list.
        return mPrefs.getInt("picture_resolution", 1);
    }

    public void setPictureResolution(int resolution) {
        putInt("picture_resolution", resolution);
    }
}
