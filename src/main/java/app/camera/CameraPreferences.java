/*
 * Keeps the camera app's settings in one process-wide store named "camera_preferences", reached
 * through getInstance, with a getter and a setter per setting that map to a fixed key and a coded
 * default. Per-camera settings append the camera id, and sometimes a ratio name or a boolean, to a
 * base key, so ids "0" and "1" keep separate values. Photo and video sizes are stored as "WxH"
 * strings and turned back into Size objects by parseSize. savePhotoSize keeps a per-ratio memory
 * of replaced photo sizes, and resetToDefaults removes a list of keys and then recomputes sizes
 * from the camera capabilities.
 */
package app.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Size;

import androidx.core.content.ContextCompat;

import app.camera2.CameraCapabilities;
import app.camera2.CameraController;
import app.camera2.CameraUtils;

import com.prisario.camerapro.module.ModuleType;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.update.UpdateManager;
import com.lb.library.StorageTypeUtil;
import com.lb.library.permission.PermissionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import preference.PreferenceStore;

public class CameraPreferences extends PreferenceStore {
    /**
     * Set once by getInstance under the class lock; volatile so a thread that reads it as non-null
     * also sees the fully built object.
     */
    private static volatile CameraPreferences instance = null;
    /**
     * Shared by the matching getter and setter below; both flags read true until something stores
     * false.
     */
    public static String NEED_SHOW_FILTER_ADD_TO_FAVORITE_KEY = "NeedShowFilterAddToFavorite";
    public static String NEED_SHOW_FAVORITE_TIPS_KEY = "NeedShowFavoriteTips";
    /**
     * Several of these key fields are also passed to remove in resetToDefaults, so renaming one
     * changes which stored value both the accessors and the reset touch.
     */
    private String voiceControlKey = "can_voice_control";
    private String touchTakeShootKey = "touch_take_shoot";
    private String timeBurstKey = "TIME_BURST_KEY";
    private String timeBurstCountKey = "TIME_BURST_COUNT_KEY";
    private String timeBurstIntervalKey = "TIME_BURST_INTERVAL_KEY";
    private String recordLocationKey = "pref_camera_recordlocation_key";
    private String locationAddressKey = "LOCATION_ADDRESS_KEY";
    private String focusSoundKey = "pref_camera_focus_sound";
    private String writeLocationWatermarkKey = "write_location_watermark";
    private String writeDateWatermarkKey = "write_date_watermark";
    private String timeFormatKey = "time_format";
    private String dateFormatKey = "date_format";
    private String gpsFormatKey = "gps_format";
    private String vibrationFeedbackKey = "pref_vibration_feedback_key";
    private String floatingShutterButtonKey = "floating_shutter_button_key";
    private String useEnglishKey = "USE_ENGLISH_KEY";
    private String levelSpiritKey = "LEVEL_SPIRIT_KEY";
    private String beautyParamKey = "BEAUTY_PARAM_KEY";
    private String favoriteFilterKey = "FAVORITE_FILTER_KEY";
    private String savePreviousModeKey = "SAVE_PREVIOUS_MODE_KEY";

    /**
     * Private, so getInstance is the only way to create a store over the "camera_preferences"
     * name.
     */
    private CameraPreferences() {
        super("camera_preferences");
    }

    /**
     * Splits at the first 'x': "4000x3000" gives Size(4000, 3000). Null text, or text without an
     * 'x', gives null; a part that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private Size parseSize(String text) {
        if (text == null) {
            return null;
        }
        int xIndex = text.indexOf('x');
        if (xIndex != -1) {
            return new Size(Integer.parseInt(text.substring(0, xIndex)), Integer.parseInt(text.substring(xIndex + 1)));
        }
        return null;
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the store exists, and the
     * second check inside the lock stops two threads that both saw null from building two stores.
     */
    public static CameraPreferences getInstance() {
        if (instance == null) {
            synchronized (CameraPreferences.class) {
                if (instance == null) {
                    instance = new CameraPreferences();
                }
            }
        }
        return instance;
    }

    public boolean isTimerSoundEffects() {
        return getBoolean("timer_sound_effects", true);
    }

    /**
     * 恢复默认设置
     */
    public void resetToDefaults() {
        // Keys not in this list, such as flash and torch state, module name, camera id, beauty
        // values, favorite filters and the photo sizes, keep their stored values.
        remove("front_camera_mirror", "VOLUME_KEY_CONTROL_KEY", vibrationFeedbackKey, "shutter", "timer_sound_effects", focusSoundKey, "floating_shutter_button_key", "save_in_sdcard", touchTakeShootKey, "pref_camera_hd_preview", "FACE_DETECTION_KEY", "review_picture", levelSpiritKey, "HOLD_SHUTTER_BTN_FUNCTION_KEY", "pref_camera_hdr_key", voiceControlKey, "IMAGE_QUALITY_KEY", "pref_storage_path", savePreviousModeKey, timeBurstKey, timeBurstCountKey, timeBurstIntervalKey, recordLocationKey, writeLocationWatermarkKey, writeDateWatermarkKey, timeFormatKey, dateFormatKey, useEnglishKey, "pref_video_time_lapse_frame_interval_key", "pref_video_time_lapse_duration_key", "LINE_TYPE_KEY", "enter_camera_key", "auto_level_key", "auto_level_dialog_show_key");
        // The reset also reaches settings held by the gallery and update stores, not only this
        // one.
        GallerySettings.getInstance().setNightMode(false);
        UpdateManager.getInstance().setHideUpdateReminder(false);
        // Sizes are recomputed from what camera ids "0" and "1" report, aiming at the same 4:3
        // float ratio that savePhotoSize uses for its buckets.
        CameraCapabilities cameraCapabilities = CameraController.getInstance().getCapabilities();
        Size backBestSize = CameraUtils.findBestSize(cameraCapabilities.getPreviewSizes("0"), 1.3333334f, cameraCapabilities.getPhotoSizes("0"));
        // restoreLastSize is false, so the size just found is written as is instead of a
        // remembered size for its ratio; the size it replaces is still filed under its ratio
        // bucket.
        getInstance().savePhotoSize(backBestSize.getWidth(), backBestSize.getHeight(), "0", false);
        Size frontBestSize = CameraUtils.findBestSize(cameraCapabilities.getPreviewSizes("1"), 1.3333334f, cameraCapabilities.getPhotoSizes("1"));
        getInstance().savePhotoSize(frontBestSize.getWidth(), frontBestSize.getHeight(), "1", false);
        // A camera that reports panorama gets the 16:9 ratio for short video and any other camera
        // gets 4:3; the ratio itself is stored, not a size.
        if (cameraCapabilities.isPanorama("0")) {
            getInstance().setShortVideoResolution(1.7777778f, "0");
        } else {
            getInstance().setShortVideoResolution(1.3333334f, "0");
        }
        if (cameraCapabilities.isPanorama("1")) {
            getInstance().setShortVideoResolution(1.7777778f, "1");
        } else {
            getInstance().setShortVideoResolution(1.3333334f, "1");
        }
        // Takes the first listed picture size unless its height is over 720, and then takes the
        // second: with 1920x1080 listed first, 1080 > 720, so entry 1 is used.
        List<Size> backPictureSizes = cameraCapabilities.getPictureSizes("0");
        Size backVideoSize = backPictureSizes.get(0);
        if (backVideoSize.getHeight() > 720) {
            backVideoSize = backPictureSizes.get(1);
        }
        getInstance().setVideoSize(backVideoSize.getWidth(), backVideoSize.getHeight(), "0");
        List<Size> frontPictureSizes = cameraCapabilities.getPictureSizes("1");
        Size frontVideoSize = frontPictureSizes.get(0);
        if (frontVideoSize.getHeight() > 720) {
            frontVideoSize = frontPictureSizes.get(1);
        }
        getInstance().setVideoSize(frontVideoSize.getWidth(), frontVideoSize.getHeight(), "1");
    }

    public void setVignetteEnabled(boolean enabled) {
        putBoolean("is_vignette_enable", enabled);
    }

    public String getDateFormat() {
        return getString(dateFormatKey, "auto");
    }

    public void setAutoLevel(boolean enabled) {
        putBoolean("auto_level_key", enabled);
    }

    public void setVoiceControl(boolean enabled) {
        putBoolean(voiceControlKey, enabled);
    }

    public String getExternalSdcardUri() {
        // Reads as an empty string, not null, when no URI has been stored.
        return getString("externalSdcardUri", "");
    }

    public void setAutoLevelDialogShow(boolean show) {
        putBoolean("auto_level_dialog_show_key", show);
    }

    public void setVolumeKeyControl(boolean enabled) {
        putBoolean("VOLUME_KEY_CONTROL_KEY", enabled);
    }

    public boolean isEnterCamera() {
        return getBoolean("enter_camera_key", false);
    }

    /**
     * The key is the base plus "true" or "false", e.g. "BEAUTY_PARAM_KEYtrue", so the two cameras
     * keep separate values; getBeautyParam reads 40 for either when unset.
     */
    public void setBeautyParam(boolean frontCamera, int value) {
        putInt(beautyParamKey + frontCamera, value);
    }

    public void setWriteDateWatermark(boolean enabled) {
        putBoolean(writeDateWatermarkKey, enabled);
    }

    public boolean isFaceDetection() {
        return getBoolean("FACE_DETECTION_KEY", false);
    }

    public void setBlurEnabled(boolean enabled) {
        putBoolean("is_blur_enable", enabled);
    }

    public void setWriteLocationWatermark(boolean enabled) {
        putBoolean(writeLocationWatermarkKey, enabled);
    }

    /**
     * The default is a new empty HashSet on each call.
     */
    public Set<String> getFavoriteFilters() {
        return getStringSet(favoriteFilterKey, new HashSet<>());
    }

    public void setCameraId(String cameraId) {
        putString("CAMERA_ID_KEY", cameraId);
    }

    /**
     * The key is "FLASH_STATE_KEY" plus the id, e.g. "FLASH_STATE_KEY1"; a camera with nothing
     * stored reads "FLASH_VALUE_AUTO".
     */
    public String getFlashState(String cameraId) {
        return getString("FLASH_STATE_KEY" + cameraId, "FLASH_VALUE_AUTO");
    }

    public void setTimeBurst(boolean enabled) {
        putBoolean(timeBurstKey, enabled);
    }

    public void doNothing() {
    }

    /** Session state of the camera screen (capture lock, timer, recording, pending action), cleared at start. */
    public void setCaptureLocked(boolean locked) {
        // None of these session keys is in the resetToDefaults list, so a reset leaves them as
        // they were.
        putBoolean("capture_locked", locked);
    }

    public void setTimerActive(boolean active) {
        putBoolean("timer_active", active);
    }

    public void setRecordingActive(boolean active) {
        putBoolean("recording_active", active);
    }

    public void setPendingAction(String action) {
        putString("pending_action", action);
    }

    /** The text of the custom stamp, empty until the user wrote one. */
    public String getCustomText() {
        return getString("custom_stamp_text", "");
    }

    public void setCustomText(String text) {
        putString("custom_stamp_text", text);
    }

    /** Stamp text size, 6 and up. */
    public int getStampTextSize() {
        return getInt("stamp_text_size", 14);
    }

    public void setStampTextSize(int size) {
        putInt("stamp_text_size", size);
    }

    public boolean isFloatingShutterButton() {
        return getBoolean(floatingShutterButtonKey, false);
    }

    public void setTimerSoundEffects(boolean enabled) {
        putBoolean("timer_sound_effects", enabled);
    }

    public boolean isTouchTakeShoot() {
        return getBoolean(touchTakeShootKey, false);
    }

    public void setDateFormat(String format) {
        putString(dateFormatKey, format);
    }

    public boolean isFocusSound() {
        return getBoolean(focusSoundKey, false);
    }

    public void setExternalSdcardUri(String uri) {
        putString("externalSdcardUri", uri);
    }

    public boolean isFrontCameraMirror() {
        return getBoolean("front_camera_mirror", true);
    }

    public void setEnterCamera(boolean enabled) {
        putBoolean("enter_camera_key", enabled);
    }

    public int getGpsFormat() {
        return getInt(gpsFormatKey, 0);
    }

    public void setFaceDetection(boolean enabled) {
        putBoolean("FACE_DETECTION_KEY", enabled);
    }

    public boolean isRecordLocationEnabled(Context context) {
        // On API 23+ without fine location permission this reports false whatever is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_DENIED) {
            return false;
        }
        return getBoolean(recordLocationKey, false);
    }

    public void setFavoriteFilters(Set<String> filters) {
        putStringSet(favoriteFilterKey, filters);
    }

    public int getLineType() {
        return getInt("LINE_TYPE_KEY", 0);
    }

    public void setFlashState(String cameraId, String state) {
        putString("FLASH_STATE_KEY" + cameraId, state);
    }

    public boolean isHdPreview() {
        return getBoolean("pref_camera_hd_preview", true);
    }

    public void setFloatingShutterButton(boolean enabled) {
        putBoolean(floatingShutterButtonKey, enabled);
    }

    public String getHdr() {
        return getString("pref_camera_hdr_key", "Off");
    }

    public void setTouchTakeShoot(boolean enabled) {
        putBoolean(touchTakeShootKey, enabled);
    }

    public boolean isHoldShutterButtonFunction() {
        return getBoolean("HOLD_SHUTTER_BTN_FUNCTION_KEY", false);
    }

    public void setFocusSound(boolean enabled) {
        putBoolean(focusSoundKey, enabled);
    }

    public boolean isLastHdPreview() {
        // Separate from "pref_camera_hd_preview": this key is not in the resetToDefaults list and
        // defaults to false rather than true.
        return getBoolean("pref_camera_last_hd_preview", false);
    }

    public void setFrontCameraMirror(boolean enabled) {
        putBoolean("front_camera_mirror", enabled);
    }

    /**
     * The key joins the camera id and the ratio bucket name, e.g. "LAST_PHOTO_SIZE_KEY0:4x3"; it
     * reads null until savePhotoSize has filed a replaced size in that bucket.
     */
    public String getLastPhotoSize(String ratio, String cameraId) {
        return getString("LAST_PHOTO_SIZE_KEY" + cameraId + ":" + ratio, null);
    }

    public void setGpsFormat(int format) {
        putInt(gpsFormatKey, format);
    }

    public boolean isLevelSpirit() {
        return getBoolean(levelSpiritKey, true);
    }

    public void setRecordLocation(boolean enabled) {
        putBoolean(recordLocationKey, enabled);
    }

    public String getLocationAddress() {
        // Null when unset, whereas the custom stamp text defaults to an empty string.
        return getString(locationAddressKey, null);
    }

    public void setLineType(int type) {
        putInt("LINE_TYPE_KEY", type);
    }

    public String getModuleName() {
        // Defaults to the PHOTO module's enum name; clearModuleName removes this key.
        return getString("MODULE_NAME_KEY", ModuleType.PHOTO.name());
    }

    public void setHdPreview(boolean enabled) {
        putBoolean("pref_camera_hd_preview", enabled);
    }

    public boolean isNeedRequestPermission() {
        return getBoolean("need_request_permission", false);
    }

    public void setHdr(String mode) {
        putString("pref_camera_hdr_key", mode);
    }

    public boolean isNeedShowFavoriteTips() {
        return getBoolean(NEED_SHOW_FAVORITE_TIPS_KEY, true);
    }

    public void setHoldShutterButtonFunction(boolean enabled) {
        putBoolean("HOLD_SHUTTER_BTN_FUNCTION_KEY", enabled);
    }

    public boolean isNeedShowFilterAddToFavorite() {
        return getBoolean(NEED_SHOW_FILTER_ADD_TO_FAVORITE_KEY, true);
    }

    public void setLastHdPreview(boolean enabled) {
        putBoolean("pref_camera_last_hd_preview", enabled);
    }

    public Size getPhotoSize(String cameraId, boolean keyVariant) {
        // Reads "PHOTO_SIZE_KEY" plus the id plus "true" or "false"; savePhotoSize writes only the
        // "false" form, e.g. "PHOTO_SIZE_KEY0false". Gives null when unset or when the text has no
        // 'x'.
        return parseSize(getString("PHOTO_SIZE_KEY" + cameraId + keyVariant, null));
    }

    public void setLastPhotoSize(String ratio, String size, String cameraId) {
        putString("LAST_PHOTO_SIZE_KEY" + cameraId + ":" + ratio, size);
    }

    public int getImageQuality() {
        return getInt("IMAGE_QUALITY_KEY", 85);
    }

    public void setLevelSpirit(boolean enabled) {
        putBoolean(levelSpiritKey, enabled);
    }

    public boolean isReviewPicture() {
        return getBoolean("review_picture", false);
    }

    public void setLocationAddress(String locationAddress) {
        putString(locationAddressKey, locationAddress);
    }

    public boolean isSaveInSdcard() {
        return getBoolean("save_in_sdcard", false);
    }

    public void setModuleName(String moduleName) {
        putString("MODULE_NAME_KEY", moduleName);
    }

    public boolean isSavePreviousMode() {
        return getBoolean(savePreviousModeKey, true);
    }

    public void setNeedRequestPermission(boolean need) {
        putBoolean("need_request_permission", need);
    }

    public String getEditLocation() {
        return getString("EDIT_LOCATION", null);
    }

    public void setNeedShowFavoriteTips(boolean show) {
        putBoolean(NEED_SHOW_FAVORITE_TIPS_KEY, show);
    }

    public int getShortVideoDuration() {
        return getInt("SHORT_VIDEO_DURATION_KEY", 15);
    }

    public void setNeedShowFilterAddToFavorite(boolean show) {
        putBoolean(NEED_SHOW_FILTER_ADD_TO_FAVORITE_KEY, show);
    }

    public float getShortVideoResolution(String cameraId) {
        // Reads 0.0f when never set; resetToDefaults writes 1.7777778f or 1.3333334f for each
        // camera.
        return getFloat("SHORT_VIDEO_RESOLUTION_KEY" + cameraId, 0.0f);
    }

    /**
     * Stores the photo size for camera cameraId, and files the size it replaces under that size's ratio
     * bucket so it can be restored later. Buckets use exact float equality: 4000x3000 gives
     * 1.3333334f, so "4x3". 1920x1080 gives 1.7777778f, so "16x9". Any other ratio, e.g.
     * 4208x3120, goes to "Full". Equal sides go to "1x1".
     */
    public void savePhotoSize(int width, int height, String cameraId, boolean restoreLastSize) {
        String lastPhotoSize;
        // Float division, compared exactly against the same float literals used below when the
        // replaced size is filed.
        float ratio = (float) width / height;
        // Read before the new value is written below, so it still holds the size being replaced.
        String previousSize = getString("PHOTO_SIZE_KEY" + cameraId + "false", null);
        // Equal sides are tested first, so a square size never reaches the ratio comparisons.
        if (width == height) {
            lastPhotoSize = getLastPhotoSize("1x1", cameraId);
        } else if (ratio == 1.3333334f) {
            lastPhotoSize = getLastPhotoSize("4x3", cameraId);
        } else if (ratio == 1.7777778f) {
            lastPhotoSize = getLastPhotoSize("16x9", cameraId);
        } else {
            lastPhotoSize = getLastPhotoSize("Full", cameraId);
        }
        // With restoreLastSize true and a size remembered for this bucket, the remembered size wins. width and
        // height then only choose the bucket.
        if (lastPhotoSize == null || !restoreLastSize) {
            // Example: with "4000x3000" stored, a call with 1920x1080 and true while "16x9" is
            // empty writes "1920x1080" and then files "4000x3000" under "4x3"; a later call with
            // 640x480 and true then writes "4000x3000" back.
            putString("PHOTO_SIZE_KEY" + cameraId + "false", width + "x" + height);
        } else {
            putString("PHOTO_SIZE_KEY" + cameraId + "false", lastPhotoSize);
        }
        // Remember the replaced size under its aspect ratio
        if (!TextUtils.isEmpty(previousSize)) {
            // The replaced size goes through the same tests as the new size above, so a size such
            // as 4000x3000 is filed under "4x3" whichever bucket the new size chose.
            Size size = parseSize(previousSize);
            if (size.getWidth() == size.getHeight()) {
                setLastPhotoSize("1x1", previousSize, cameraId);
            } else if ((float) size.getWidth() / size.getHeight() == 1.3333334f) {
                setLastPhotoSize("4x3", previousSize, cameraId);
            } else if ((float) size.getWidth() / size.getHeight() == 1.7777778f) {
                setLastPhotoSize("16x9", previousSize, cameraId);
            } else {
                setLastPhotoSize("Full", previousSize, cameraId);
            }
        }
    }

    public boolean isStraighten() {
        return getBoolean("is_straighten_enable", false);
    }

    public void setImageQuality(int quality) {
        putInt("IMAGE_QUALITY_KEY", quality);
    }

    public boolean isShutter() {
        return getBoolean("shutter", true);
    }

    public void setReviewPicture(boolean enabled) {
        putBoolean("review_picture", enabled);
    }

    public String getSavePath() {
        // Under scoped storage the stored path is ignored and DCIM/Camera on shared storage is
        // returned; otherwise that same path is only the fallback for "pref_storage_path".
        if (StorageTypeUtil.isScopedStorage()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString().concat("/Camera");
        }
        return getString("pref_storage_path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString().concat("/Camera"));
    }

    public void setSaveInSdcard(boolean enabled) {
        putBoolean("save_in_sdcard", enabled);
    }

    public int getTimeFormat() {
        return getInt(timeFormatKey, 1);
    }

    public void setSavePreviousMode(boolean enabled) {
        putBoolean(savePreviousModeKey, enabled);
    }

    public String getTimeLapseDuration() {
        return getString("pref_video_time_lapse_duration_key", "∞");
    }

    public void setEditLocation(String location) {
        putString("EDIT_LOCATION", location);
    }

    public String getTimeLapseFrameInterval() {
        // A stored "0" is treated like an unset value: both give "133".
        String interval = getString("pref_video_time_lapse_frame_interval_key", "133");
        return !"0".equals(interval) ? interval : "133";
    }

    public void setShortVideoDuration(int duration) {
        putInt("SHORT_VIDEO_DURATION_KEY", duration);
    }

    public int getTimeBurstCount() {
        // Defaults to 2 shots when unset; the burst interval below defaults to 0.
        return getInt(timeBurstCountKey, 2);
    }

    public void setShortVideoResolution(float ratio, String cameraId) {
        putFloat("SHORT_VIDEO_RESOLUTION_KEY" + cameraId, ratio);
    }

    public int getTimeBurstInterval() {
        return getInt(timeBurstIntervalKey, 0);
    }

    public void setShutter(boolean enabled) {
        putBoolean("shutter", enabled);
    }

    public int getTimerSeconds() {
        return getInt("pref_camera_timer_key", 0);
    }

    public void setStoragePath(String path) {
        putString("pref_storage_path", path);
    }

    public String getTorchState(String cameraId) {
        // A separate key from the flash state for each camera; with nothing stored it reads
        // "FLASH_VALUE_OFF", not the flash default of auto.
        return getString("TORCH_STATE_KEY" + cameraId, "FLASH_VALUE_OFF");
    }

    public void setTimeFormat(int format) {
        putInt(timeFormatKey, format);
    }

    public boolean isUseEnglish() {
        return getBoolean(useEnglishKey, false);
    }

    public void setTimeLapseDuration(String duration) {
        putString("pref_video_time_lapse_duration_key", duration);
    }

    public boolean isVibrationFeedback() {
        return getBoolean(vibrationFeedbackKey, false);
    }

    public void setTimeLapseFrameInterval(String interval) {
        putString("pref_video_time_lapse_frame_interval_key", interval);
    }

    public boolean isAutoLevel() {
        return getBoolean("auto_level_key", false);
    }

    public Size getVideoSize(String cameraId) {
        // Reads "VIDEO_SIZE_KEY" plus the id as written by setVideoSize; null when never set.
        return parseSize(getString("VIDEO_SIZE_KEY" + cameraId, null));
    }

    public void setTimeBurstCount(int count) {
        putInt(timeBurstCountKey, count);
    }

    public boolean isAutoLevelDialogShow() {
        return getBoolean("auto_level_dialog_show_key", true);
    }

    public boolean isVignetteEnabled() {
        return getBoolean("is_vignette_enable", false);
    }

    public void setTimeBurstInterval(int interval) {
        putInt(timeBurstIntervalKey, interval);
    }

    public int getBeautyParam(boolean frontCamera) {
        return getInt(beautyParamKey + frontCamera, 40);
    }

    public boolean isVoiceControlEnabled(Context context) {
        // True only when the stored flag is on and RECORD_AUDIO is granted; with the flag off, &&
        // stops early and the permission is not checked.
        return getBoolean(voiceControlKey, false) && PermissionManager.hasPermissions(context, "android.permission.RECORD_AUDIO");
    }

    public void setTimerSeconds(int seconds) {
        putInt("pref_camera_timer_key", seconds);
    }

    public boolean isBlurEnabled() {
        return getBoolean("is_blur_enable", false);
    }

    public boolean isVolumeKeyControl() {
        return getBoolean("VOLUME_KEY_CONTROL_KEY", false);
    }

    public void setTorchState(String cameraId, String state) {
        putString("TORCH_STATE_KEY" + cameraId, state);
    }

    public String getCameraId() {
        // Defaults to "0", the same string id form the per-camera keys and resetToDefaults use.
        return getString("CAMERA_ID_KEY", "0");
    }

    public boolean isWriteDateWatermark() {
        return getBoolean(writeDateWatermarkKey, false);
    }

    public void setUseEnglish(boolean enabled) {
        putBoolean(useEnglishKey, enabled);
    }

    public boolean isCameraReduction() {
        return getBoolean("camera_reduction_enable", false);
    }

    public boolean isWriteLocationWatermark() {
        return getBoolean(writeLocationWatermarkKey, false);
    }

    public void setVibrationFeedback(boolean enabled) {
        putBoolean(vibrationFeedbackKey, enabled);
    }

    public boolean isTimeBurst() {
        return getBoolean(timeBurstKey, false);
    }

    public void clearModuleName() {
        // Removes only the module name key, so other settings stay.
        remove("MODULE_NAME_KEY");
    }

    public void setVideoSize(int width, int height, String cameraId) {
        // Stored as "WxH", e.g. "1280x720", the form parseSize reads back in getVideoSize.
        putString("VIDEO_SIZE_KEY" + cameraId, width + "x" + height);
    }
}
