/*
 * A singleton wrapping one SharedPreferences file, with a typed getter and setter pair per
 * setting, each stored under a fixed key string. Every getter and setter goes through mPrefs, so
 * calling one before init has set it fails with a NullPointerException. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a read right after
 * a write sees the new value. A few getters derive their result: permissions can switch a stored
 * setting off, export sizes come from index tables, and the storage path depends on the SD card
 * settings.
 */
package com.prisario.photoeditor.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.CameraSize;
import com.prisario.photoeditor.utils.sdcard.SdcardManager;

import java.io.File;

/**
 * The app's settings (camera, capture, export, storage and a few one-time tips), kept in one
 * SharedPreferences file. {@link #init} must run before the first read; the App and every
 * activity call it.
 */
public class CameraPrefs {

    /**
     * The name of the single preferences file, private to the app.
     */
    private static final String PREFS_NAME = "camera_prefs";
    /** Shared folder name of the app under Pictures (phone or SD card). */
    private static final String FOLDER_NAME = "SelfieCamera";
    /** Export sizes low, regular, high: the longest side of an edited photo ... */
    private static final int[] EXPORT_RESOLUTIONS = {1024, 2048, 3072};
    /** ... and the width of a collage, which is built from several photos. */
    private static final int[] EXPORT_RESOLUTIONS_LARGE = {1080, 2160, 3240};

    /**
     * Created eagerly with the class; only init gives it its SharedPreferences.
     */
    private static final CameraPrefs sInstance = new CameraPrefs();
    private SharedPreferences mPrefs;

    public static CameraPrefs getInstance() {
        return sInstance;
    }

    /**
     * Only the first call takes effect. The application context is used so the singleton holds no
     * activity.
     */
    public void init(Context context) {
        if (mPrefs == null) {
            mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Drops a stored storage folder that can no longer be created (a removed card or a folder the
     * app may not write any more), so that saving falls back to the default folder.
     */
    public void upgradePreferences() {
        // The key is read directly, not through getStoragePath, so only a folder the user chose is
        // checked, and the default and SD card paths are left alone.
        String path = mPrefs.getString("storage_path", null);
        if (path != null) {
            File dir = new File(path);
            // mkdirs also creates a missing folder that can be made, so a usable stored path is
            // kept with its folder now present.
            if (!dir.exists() && !dir.mkdirs()) {
                mPrefs.edit().remove("storage_path").apply();
            }
        }
    }

    private boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    private void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    private String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    private void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * The permission is checked at call time, so revoking it later turns the related setting off
     * without changing what is stored.
     */
    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Shot countdown in seconds: 0 (off), 3, 5 or 10. */
    public int getCountDownTime() {
        return getInt("count_down_time", 0);
    }

    public void setCountDownTime(int seconds) {
        putInt("count_down_time", seconds);
    }

    /** 0 auto, 1 on, 2 off, 3 torch, kept per camera. */
    public int getFlashMode(int camera) {
        // There is one key per camera id, for example flash_mode_1; an unset key defaults to 2.
        return getInt("flash_mode_" + camera, 2);
    }

    public void setFlashMode(int mode, int camera) {
        putInt("flash_mode_" + camera, mode);
    }

    public boolean isFront() {
        return getBoolean("front_camera", false);
    }

    public void setFront(boolean front) {
        putBoolean("front_camera", front);
    }

    /** The preview size chosen for a camera, or null while none was chosen. */
    public CameraSize getPreviewResolution(int cameraId) {
        String size = getString("preview_resolution_" + cameraId, null);
        if (TextUtils.isEmpty(size)) {
            return null;
        }
        // The string is split at the x, so "1920x1080" gives 1920 by 1080. A value without an x,
        // or with parts that are not numbers, throws.
        String[] parts = size.split("x");
        return new CameraSize(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /** @param size "widthxheight", e.g. "1920x1080" */
    public void setPreviewResolution(int cameraId, String size) {
        putString("preview_resolution_" + cameraId, size);
    }

    public boolean isDisplayGuideLine() {
        return getBoolean("display_guide_line", false);
    }

    public void setDisplayGuideLine(boolean display) {
        putBoolean("display_guide_line", display);
    }

    public boolean isCaptureSound() {
        // Capture, countdown and focus sounds all default to on. They are separate keys and do not
        // affect one another.
        return getBoolean("capture_sound", true);
    }

    public void setCaptureSound(boolean enable) {
        putBoolean("capture_sound", enable);
    }

    public boolean isCountDownSound() {
        return getBoolean("count_down_sound", true);
    }

    public void setCountDownSound(boolean enable) {
        putBoolean("count_down_sound", enable);
    }

    public boolean isFocusBeep() {
        return getBoolean("focus_beep", true);
    }

    public void setFocusBeep(boolean enable) {
        putBoolean("focus_beep", enable);
    }

    public boolean isCaptureWithVolumeKeys() {
        return getBoolean("capture_with_volume_keys", true);
    }

    public void setCaptureWithVolumeKeys(boolean enable) {
        putBoolean("capture_with_volume_keys", enable);
    }

    /** Voice capture needs the microphone: without that permission it counts as off. */
    public boolean isVoiceControl(Context context) {
        return getBoolean("voice_control", false) && hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public void setVoiceControl(boolean enable) {
        putBoolean("voice_control", enable);
    }

    public boolean isFaceDetection() {
        return getBoolean("face_detection", false);
    }

    public void setFaceDetection(boolean enable) {
        putBoolean("face_detection", enable);
    }

    public boolean isFrontMirror() {
        return getBoolean("front_mirror", true);
    }

    public void setFrontMirror(boolean mirror) {
        putBoolean("front_mirror", mirror);
    }

    public boolean isHdPreview() {
        return getBoolean("hd_preview", false);
    }

    public void setHdPreview(boolean enable) {
        putBoolean("hd_preview", enable);
    }

    public boolean isTouchTakeShoot() {
        return getBoolean("touch_take_shoot", false);
    }

    public void setTouchTakeShoot(boolean enable) {
        putBoolean("touch_take_shoot", enable);
    }

    /** True: a shot opens in the preview first; false: it is saved at once. */
    public boolean isEnableQuickOperatePhoto() {
        return getBoolean("quick_operate_photo", true);
    }

    public void setEnableQuickOperatePhoto(boolean enable) {
        putBoolean("quick_operate_photo", enable);
    }

    /** Start straight in the camera instead of the home screen. */
    public boolean isEnterCamera() {
        return getBoolean("enter_camera", false);
    }

    public void setEnterCamera(boolean enter) {
        putBoolean("enter_camera", enter);
    }

    /** Location tagging needs a location permission: without it the setting counts as off. */
    public boolean isRecordLocation(Context context) {
        // Either fine or coarse location permission is enough.
        return getBoolean("record_location", false)
                && (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    public void setRecordLocation(boolean enable) {
        putBoolean("record_location", enable);
    }

    public boolean isLocationWaterMark() {
        return getBoolean("location_water_mark", false);
    }

    public void setLocationWaterMark(boolean enable) {
        putBoolean("location_water_mark", enable);
    }

    public boolean isDateWaterMark() {
        return getBoolean("date_water_mark", false);
    }

    public void setDateWaterMark(boolean enable) {
        putBoolean("date_water_mark", enable);
    }

    /** 12 or 24 (hours). */
    public int getTimeFormat() {
        return getInt("time_format", 24);
    }

    public void setTimeFormat(int format) {
        putInt("time_format", format);
    }

    /** A date pattern with upper-case MM for the month, e.g. "yyyy/MM/dd". */
    public String getDateFormat() {
        return getString("date_format", "yyyy/MM/dd");
    }

    public void setDateFormat(String format) {
        putString("date_format", format);
    }

    /** 0 JPEG, 1 PNG (the order of R.array.output_pic_format_strings). */
    public int getPictureFormat() {
        return getInt("picture_format", 0);
    }

    public void setPictureFormat(int format) {
        putInt("picture_format", format);
    }

    /** 1 high, 2 medium, 3 low. */
    public int getPictureQuality() {
        // Lower numbers mean higher quality, so the default 1 is high.
        return getInt("picture_quality", 1);
    }

    public void setPictureQuality(int quality) {
        putInt("picture_quality", quality);
    }

    /** 0 low, 1 regular, 2 high. */
    public int getExportSize() {
        // This value indexes both export tables, so it must stay within 0 to 2.
        return getInt("export_size", 1);
    }

    public void setExportSize(int index) {
        putInt("export_size", index);
    }

    public int getExportResolution() {
        // The stored index picks from the table: the default 1 gives 2048 here and 2160 from the
        // large table. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return EXPORT_RESOLUTIONS[getExportSize()];
    }

    public int getExportResolutionLarge() {
        return EXPORT_RESOLUTIONS_LARGE[getExportSize()];
    }

    /**
     * The folder photos are saved to: the app folder under Pictures on the SD card while SD card
     * storage is on and a card is there, otherwise the chosen folder, by default the app folder
     * under the public Pictures folder.
     */
    public String getStoragePath() {
        // SD card storage ignores the stored storage_path. It needs both the setting on and a
        // non-empty SdcardManager.rootPath; otherwise the method falls through to the chosen
        // folder.
        if (isSdcardStorage() && !TextUtils.isEmpty(SdcardManager.rootPath)) {
            // The path is built as rootPath, then the Pictures folder, then FOLDER_NAME.
            return new File(new File(SdcardManager.rootPath, Environment.DIRECTORY_PICTURES), FOLDER_NAME).getAbsolutePath();
        }
        String defaultPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME).getAbsolutePath();
        // The default is used only while no storage_path is stored. upgradePreferences removes a
        // stored path whose folder cannot be made.
        return getString("storage_path", defaultPath);
    }

    public void setStoragePath(String path) {
        putString("storage_path", path);
    }

    public boolean isSdcardStorage() {
        // Defaults to phone storage. Turning it on changes getStoragePath only while a card root
        // is known.
        return getBoolean("sdcard_storage", false);
    }

    public void setSdcardStorage(boolean enable) {
        putBoolean("sdcard_storage", enable);
    }

    /** Whether the SD card can only be written through a granted document tree. */
    public boolean isSdcardPermissionRequired() {
        return getBoolean("sdcard_permission_required", false);
    }

    public void setSdcardPermissionRequired(boolean required) {
        putBoolean("sdcard_permission_required", required);
    }

    /** True: the device language; false: English. */
    public boolean isSystemLanguage() {
        return getBoolean("system_language", true);
    }

    public void setSystemLanguage(boolean system) {
        putBoolean("system_language", system);
    }

    public boolean isUseEnglish() {
        // Derived from the same key, so there is no separate setting to keep in step.
        return !isSystemLanguage();
    }

    /** The downloadable resource list as JSON, "0" while none was fetched. */
    public String getDataJson() {
        // The "0" default lets readers tell an unfetched list from a stored one without a null
        // check.
        return getString("data_json", "0");
    }

    public void setDataJson(String json) {
        putString("data_json", json);
    }

    public String getDataVersionCode() {
        // Empty until a version has been stored.
        return getString("data_version_code", "");
    }

    public void setDataVersionCode(String version) {
        putString("data_version_code", version);
    }

    /** The version file URL the stored resource list came from. */
    public String getVersionPath() {
        return getString("version_path", "");
    }

    public void setVersionPath(String path) {
        putString("version_path", path);
    }

    public long getLastRequestTime() {
        // Stays 0 until updateLastRequestTime has run once. The value is in wall-clock
        // milliseconds.
        return mPrefs.getLong("last_request_time", 0L);
    }

    public void updateLastRequestTime() {
        // Stores the current time, so comparing it later with System.currentTimeMillis() gives the
        // time since the last request.
        mPrefs.edit().putLong("last_request_time", System.currentTimeMillis()).apply();
    }

    /** Recently used stickers as JSON, "0" while there are none. */
    public String getRecentlyStickerJson() {
        // Uses the same "0" convention as getDataJson.
        return getString("recently_sticker_json", "0");
    }

    public void setRecentlyStickerJson(String json) {
        putString("recently_sticker_json", json);
    }

    /** The picker tab open when the picker was left. */
    public int getLastOpenPager() {
        return getInt("last_open_pager", 0);
    }

    public void setLastOpenPager(int index) {
        putInt("last_open_pager", index);
    }

    /** The album open in the picker as JSON, "" while none. */
    public String getLastOpenAlbum() {
        return getString("last_open_album", "");
    }

    public void setLastOpenAlbum(String albumJson) {
        putString("last_open_album", albumJson);
    }

    public boolean isNeedShowFavoriteTips() {
        // The one-time tips default to true, meaning not yet shown; storing false keeps them from
        // showing again.
        return getBoolean("need_show_favorite_tips", true);
    }

    public void setNeedShowFavoriteTips(boolean show) {
        putBoolean("need_show_favorite_tips", show);
    }

    public boolean isNeedShowFilterAddToFavorite() {
        return getBoolean("need_show_filter_add_to_favorite", true);
    }

    public void setNeedShowFilterAddToFavorite(boolean show) {
        putBoolean("need_show_filter_add_to_favorite", show);
    }

    public boolean isShowSaveStickerTips() {
        return getBoolean("show_save_sticker_tips", true);
    }

    public void setShowSaveStickerTips(boolean show) {
        putBoolean("show_save_sticker_tips", show);
    }
}
