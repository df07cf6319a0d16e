package app.camera;

import android.content.Context;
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

/**
 * Singleton over the "camera_preferences" store. Per-camera keys are built by appending the camera
 * id ("0", "1") to a base key, as in "FLASH_STATE_KEY0".
 */
public class CameraPreferences extends PreferenceStore {
    private static volatile CameraPreferences instance = null;
    public static String NEED_SHOW_FILTER_ADD_TO_FAVORITE_KEY = "NeedShowFilterAddToFavorite";
    public static String NEED_SHOW_FAVORITE_TIPS_KEY = "NeedShowFavoriteTips";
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

    private CameraPreferences() {
        super("camera_preferences");
    }

    /**
     * Reads sizes stored as "WxH": "1920x1080" gives Size(1920, 1080). null or a string with no
     * 'x' gives null. Non-numeric parts throw NumberFormatException.
     */
    private Size parseSize(String str) {
        if (str == null) {
            return null;
        }
        int xIndex = str.indexOf('x');
        if (xIndex != -1) {
            return new Size(Integer.parseInt(str.substring(0, xIndex)), Integer.parseInt(str.substring(xIndex + 1)));
        }
        return null;
    }

    public static CameraPreferences getInstance() {
        // Double-checked locking. The volatile field lets other threads see the constructed
        // instance once it is assigned.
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
        // Removing keys makes their getters fall back to defaults. Keys not listed keep their
        // values, among them camera id, flash and torch state, module name and remembered photo
        // sizes.
        remove("front_camera_mirror", "VOLUME_KEY_CONTROL_KEY", vibrationFeedbackKey, "shutter", "timer_sound_effects", focusSoundKey, "floating_shutter_button_key", "save_in_sdcard", touchTakeShootKey, "pref_camera_hd_preview", "FACE_DETECTION_KEY", "review_picture", levelSpiritKey, "HOLD_SHUTTER_BTN_FUNCTION_KEY", "pref_camera_hdr_key", voiceControlKey, "IMAGE_QUALITY_KEY", "pref_storage_path", savePreviousModeKey, timeBurstKey, timeBurstCountKey, timeBurstIntervalKey, recordLocationKey, writeLocationWatermarkKey, writeDateWatermarkKey, timeFormatKey, dateFormatKey, useEnglishKey, "pref_video_time_lapse_frame_interval_key", "pref_video_time_lapse_duration_key", "LINE_TYPE_KEY", "enter_camera_key", "auto_level_key", "auto_level_dialog_show_key");
        GallerySettings gallerySettings = GallerySettings.getInstance();
        gallerySettings.setNightMode(false);
        UpdateManager.getInstance().setHideUpdateReminder(false);
        CameraCapabilities cameraCapabilities = CameraController.getInstance().getCapabilities();
        // Picks a 4:3 (1.3333334f) photo size for each camera. Passing false stores the found size
        // rather than a remembered one.
        Size bestSize = CameraUtils.findBestSize(cameraCapabilities.getPreviewSizes("0"), 1.3333334f, cameraCapabilities.getPhotoSizes("0"));
        getInstance().savePhotoSize(bestSize.getWidth(), bestSize.getHeight(), "0", false);
        Size bestSize2 = CameraUtils.findBestSize(cameraCapabilities.getPreviewSizes("1"), 1.3333334f, cameraCapabilities.getPhotoSizes("1"));
        getInstance().savePhotoSize(bestSize2.getWidth(), bestSize2.getHeight(), "1", false);
        // Cameras reporting panorama get a 16:9 short-video ratio, the rest 4:3.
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
        List<Size> pictureSizes = cameraCapabilities.getPictureSizes("0");
        // Uses the first picture size unless it is taller than 720 px, then the second. The list
        // needs two entries whenever the first exceeds 720.
        Size size = pictureSizes.get(0);
        if (size.getHeight() > 720) {
            size = pictureSizes.get(1);
        }
        getInstance().setVideoSize(size.getWidth(), size.getHeight(), "0");
        List<Size> pictureSizes2 = cameraCapabilities.getPictureSizes("1");
        Size size2 = pictureSizes2.get(0);
        if (size2.getHeight() > 720) {
            size2 = pictureSizes2.get(1);
        }
        getInstance().setVideoSize(size2.getWidth(), size2.getHeight(), "1");
    }

    public void setVignetteEnabled(boolean z) {
        putBoolean("is_vignette_enable", z);
    }

    public String getDateFormat() {
        return getString(dateFormatKey, "auto");
    }

    public void setAutoLevel(boolean z) {
        putBoolean("auto_level_key", z);
    }

    public void setVoiceControl(boolean z) {
        putBoolean(voiceControlKey, z);
    }

    public String getExternalSdcardUri() {
        return getString("externalSdcardUri", "");
    }

    public void setAutoLevelDialogShow(boolean z) {
        putBoolean("auto_level_dialog_show_key", z);
    }

    public void setVolumeKeyControl(boolean z) {
        putBoolean("VOLUME_KEY_CONTROL_KEY", z);
    }

    public boolean isEnterCamera() {
        return getBoolean("enter_camera_key", false);
    }

    public void setBeautyParam(boolean z, int i) {
        // The boolean becomes part of the key: "BEAUTY_PARAM_KEYtrue" and "BEAUTY_PARAM_KEYfalse"
        // hold separate values, each defaulting to 40.
        putInt(beautyParamKey + z, i);
    }

    public void setWriteDateWatermark(boolean z) {
        putBoolean(writeDateWatermarkKey, z);
    }

    public boolean isFaceDetection() {
        return getBoolean("FACE_DETECTION_KEY", false);
    }

    public void setBlurEnabled(boolean z) {
        putBoolean("is_blur_enable", z);
    }

    public void setWriteLocationWatermark(boolean z) {
        putBoolean(writeLocationWatermarkKey, z);
    }

    public Set<String> getFavoriteFilters() {
        return getStringSet(favoriteFilterKey, new HashSet<>());
    }

    public void setCameraId(String str) {
        putString("CAMERA_ID_KEY", str);
    }

    public String getFlashState(String str) {
        return getString("FLASH_STATE_KEY" + str, "FLASH_VALUE_AUTO");
    }

    public void setTimeBurst(boolean z) {
        putBoolean(timeBurstKey, z);
    }

    public void doNothing() {
    }

    /** Session state of the camera screen (capture lock, timer, recording, pending action), cleared at start. */
    public void setCaptureLocked(boolean z) {
        putBoolean("capture_locked", z);
    }

    public void setTimerActive(boolean z) {
        putBoolean("timer_active", z);
    }

    public void setRecordingActive(boolean z) {
        putBoolean("recording_active", z);
    }

    public void setPendingAction(String str) {
        putString("pending_action", str);
    }

    /** The text of the custom stamp, empty until the user wrote one. */
    public String getCustomText() {
        return getString("custom_stamp_text", "");
    }

    public void setCustomText(String str) {
        putString("custom_stamp_text", str);
    }

    /** Stamp text size, 6 and up. */
    public int getStampTextSize() {
        return getInt("stamp_text_size", 14);
    }

    public void setStampTextSize(int i) {
        putInt("stamp_text_size", i);
    }

    public boolean isFloatingShutterButton() {
        return getBoolean(floatingShutterButtonKey, false);
    }

    public void setTimerSoundEffects(boolean z) {
        putBoolean("timer_sound_effects", z);
    }

    public boolean isTouchTakeShoot() {
        return getBoolean(touchTakeShootKey, false);
    }

    public void setDateFormat(String str) {
        putString(dateFormatKey, str);
    }

    public boolean isFocusSound() {
        return getBoolean(focusSoundKey, false);
    }

    public void setExternalSdcardUri(String str) {
        putString("externalSdcardUri", str);
    }

    public boolean isFrontCameraMirror() {
        return getBoolean("front_camera_mirror", true);
    }

    public void setEnterCamera(boolean z) {
        putBoolean("enter_camera_key", z);
    }

    public int getGpsFormat() {
        return getInt(gpsFormatKey, 0);
    }

    public void setFaceDetection(boolean z) {
        putBoolean("FACE_DETECTION_KEY", z);
    }

    public boolean isRecordLocationEnabled(Context context) {
        // On API 23+ without fine location permission this reports false whatever is stored. -1 is
        // PackageManager.PERMISSION_DENIED.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == -1) {
            return false;
        }
        return getBoolean(recordLocationKey, false);
    }

    public void setFavoriteFilters(Set<String> set) {
        putStringSet(favoriteFilterKey, set);
    }

    public int getLineType() {
        return getInt("LINE_TYPE_KEY", 0);
    }

    public void setFlashState(String str, String str2) {
        putString("FLASH_STATE_KEY" + str, str2);
    }

    public boolean isHdPreview() {
        return getBoolean("pref_camera_hd_preview", true);
    }

    public void setFloatingShutterButton(boolean z) {
        putBoolean(floatingShutterButtonKey, z);
    }

    public String getHdr() {
        return getString("pref_camera_hdr_key", "Off");
    }

    public void setTouchTakeShoot(boolean z) {
        putBoolean(touchTakeShootKey, z);
    }

    public boolean isHoldShutterButtonFunction() {
        return getBoolean("HOLD_SHUTTER_BTN_FUNCTION_KEY", false);
    }

    public void setFocusSound(boolean z) {
        putBoolean(focusSoundKey, z);
    }

    public boolean isLastHdPreview() {
        return getBoolean("pref_camera_last_hd_preview", false);
    }

    public void setFrontCameraMirror(boolean z) {
        putBoolean("front_camera_mirror", z);
    }

    public String getLastPhotoSize(String str, String str2) {
        // Key layout is base + camera id + ":" + ratio bucket, e.g. "LAST_PHOTO_SIZE_KEY0:4x3".
        return getString("LAST_PHOTO_SIZE_KEY" + str2 + ":" + str, null);
    }

    public void setGpsFormat(int i) {
        putInt(gpsFormatKey, i);
    }

    public boolean isLevelSpirit() {
        return getBoolean(levelSpiritKey, true);
    }

    public void setRecordLocation(boolean z) {
        putBoolean(recordLocationKey, z);
    }

    public String getLocationAddress() {
        return getString(locationAddressKey, null);
    }

    public void setLineType(int i) {
        putInt("LINE_TYPE_KEY", i);
    }

    public String getModuleName() {
        return getString("MODULE_NAME_KEY", ModuleType.PHOTO.name());
    }

    public void setHdPreview(boolean z) {
        putBoolean("pref_camera_hd_preview", z);
    }

    public boolean isNeedRequestPermission() {
        return getBoolean("need_request_permission", false);
    }

    public void setHdr(String str) {
        putString("pref_camera_hdr_key", str);
    }

    public boolean isNeedShowFavoriteTips() {
        return getBoolean(NEED_SHOW_FAVORITE_TIPS_KEY, true);
    }

    public void setHoldShutterButtonFunction(boolean z) {
        putBoolean("HOLD_SHUTTER_BTN_FUNCTION_KEY", z);
    }

    public boolean isNeedShowFilterAddToFavorite() {
        return getBoolean(NEED_SHOW_FILTER_ADD_TO_FAVORITE_KEY, true);
    }

    public void setLastHdPreview(boolean z) {
        putBoolean("pref_camera_last_hd_preview", z);
    }

    public Size getPhotoSize(String str, boolean z) {
        // Key is base + camera id + boolean, e.g. "PHOTO_SIZE_KEY0false". savePhotoSize writes
        // only the "false" variant.
        return parseSize(getString("PHOTO_SIZE_KEY" + str + z, null));
    }

    public void setLastPhotoSize(String str, String str2, String str3) {
        putString("LAST_PHOTO_SIZE_KEY" + str3 + ":" + str, str2);
    }

    public int getImageQuality() {
        return getInt("IMAGE_QUALITY_KEY", 85);
    }

    public void setLevelSpirit(boolean z) {
        putBoolean(levelSpiritKey, z);
    }

    public boolean isReviewPicture() {
        return getBoolean("review_picture", false);
    }

    public void setLocationAddress(String str) {
        putString(locationAddressKey, str);
    }

    public boolean isSaveInSdcard() {
        return getBoolean("save_in_sdcard", false);
    }

    public void setModuleName(String str) {
        putString("MODULE_NAME_KEY", str);
    }

    public boolean isSavePreviousMode() {
        return getBoolean(savePreviousModeKey, true);
    }

    public void setNeedRequestPermission(boolean z) {
        putBoolean("need_request_permission", z);
    }

    public String getEditLocation() {
        return getString("EDIT_LOCATION", null);
    }

    public void setNeedShowFavoriteTips(boolean z) {
        putBoolean(NEED_SHOW_FAVORITE_TIPS_KEY, z);
    }

    public int getShortVideoDuration() {
        return getInt("SHORT_VIDEO_DURATION_KEY", 15);
    }

    public void setNeedShowFilterAddToFavorite(boolean z) {
        putBoolean(NEED_SHOW_FILTER_ADD_TO_FAVORITE_KEY, z);
    }

    public float getShortVideoResolution(String str) {
        // 0.0f means no ratio has been stored for this camera.
        return getFloat("SHORT_VIDEO_RESOLUTION_KEY" + str, 0.0f);
    }

    /**
     * Stores the photo size for camera str, and files the size it replaces under that size's ratio
     * bucket so it can be restored later. Buckets use exact float equality: 4000x3000 gives
     * 1.3333334f, so "4x3". 1920x1080 gives 1.7777778f, so "16x9". Any other ratio, e.g.
     * 4208x3120, goes to "Full". Equal sides go to "1x1".
     */
    public void savePhotoSize(int width, int height, String str, boolean z) {
        String lastPhotoSize;
        float f = (float) width / height;
        // Read before the write below, so the old value can still be archived afterwards.
        String previousSize = getString("PHOTO_SIZE_KEY" + str + "false", null);
        if (width == height) {
            lastPhotoSize = getLastPhotoSize("1x1", str);
        } else if (f == 1.3333334f) {
            lastPhotoSize = getLastPhotoSize("4x3", str);
        } else if (f == 1.7777778f) {
            lastPhotoSize = getLastPhotoSize("16x9", str);
        } else {
            lastPhotoSize = getLastPhotoSize("Full", str);
        }
        // With z true and a size remembered for this bucket, the remembered size wins. width and
        // height then only choose the bucket.
        if (lastPhotoSize == null || !z) {
            putString("PHOTO_SIZE_KEY" + str + "false", width + "x" + height);
        } else {
            putString("PHOTO_SIZE_KEY" + str + "false", lastPhotoSize);
        }
        // Remember the replaced size under its aspect ratio
        if (!TextUtils.isEmpty(previousSize)) {
            Size parseSize = parseSize(previousSize);
            if (parseSize.getWidth() == parseSize.getHeight()) {
                setLastPhotoSize("1x1", previousSize, str);
            } else if ((float) parseSize.getWidth() / parseSize.getHeight() == 1.3333334f) {
                setLastPhotoSize("4x3", previousSize, str);
            } else if ((float) parseSize.getWidth() / parseSize.getHeight() == 1.7777778f) {
                setLastPhotoSize("16x9", previousSize, str);
            } else {
                setLastPhotoSize("Full", previousSize, str);
            }
        }
    }

    public boolean isStraighten() {
        return getBoolean("is_straighten_enable", false);
    }

    public void setImageQuality(int i) {
        putInt("IMAGE_QUALITY_KEY", i);
    }

    public boolean isShutter() {
        return getBoolean("shutter", true);
    }

    public void setReviewPicture(boolean z) {
        putBoolean("review_picture", z);
    }

    public String getSavePath() {
        if (StorageTypeUtil.isScopedStorage()) {
            // External storage always uses DCIM/Camera and ignores any stored path.
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString().concat("/Camera");
        }
        return getString("pref_storage_path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString().concat("/Camera"));
    }

    public void setSaveInSdcard(boolean z) {
        putBoolean("save_in_sdcard", z);
    }

    public int getTimeFormat() {
        return getInt(timeFormatKey, 1);
    }

    public void setSavePreviousMode(boolean z) {
        putBoolean(savePreviousModeKey, z);
    }

    public String getTimeLapseDuration() {
        // "∞" is the stored default, not a number; callers must handle it as a string.
        return getString("pref_video_time_lapse_duration_key", "∞");
    }

    public void setEditLocation(String str) {
        putString("EDIT_LOCATION", str);
    }

    public String getTimeLapseFrameInterval() {
        String interval = getString("pref_video_time_lapse_frame_interval_key", "133");
        // A stored "0" is treated like no value and falls back to "133".
        return !"0".equals(interval) ? interval : "133";
    }

    public void setShortVideoDuration(int i) {
        putInt("SHORT_VIDEO_DURATION_KEY", i);
    }

    public int getTimeBurstCount() {
        return getInt(timeBurstCountKey, 2);
    }

    public void setShortVideoResolution(float f, String str) {
        putFloat("SHORT_VIDEO_RESOLUTION_KEY" + str, f);
    }

    public int getTimeBurstInterval() {
        return getInt(timeBurstIntervalKey, 0);
    }

    public void setShutter(boolean z) {
        putBoolean("shutter", z);
    }

    public int getTimerSeconds() {
        return getInt("pref_camera_timer_key", 0);
    }

    public void setStoragePath(String str) {
        putString("pref_storage_path", str);
    }

    public String getTorchState(String str) {
        return getString("TORCH_STATE_KEY" + str, "FLASH_VALUE_OFF");
    }

    public void setTimeFormat(int i) {
        putInt(timeFormatKey, i);
    }

    public boolean isUseEnglish() {
        return getBoolean(useEnglishKey, false);
    }

    public void setTimeLapseDuration(String str) {
        putString("pref_video_time_lapse_duration_key", str);
    }

    public boolean isVibrationFeedback() {
        return getBoolean(vibrationFeedbackKey, false);
    }

    public void setTimeLapseFrameInterval(String str) {
        putString("pref_video_time_lapse_frame_interval_key", str);
    }

    public boolean isAutoLevel() {
        return getBoolean("auto_level_key", false);
    }

    public Size getVideoSize(String str) {
        return parseSize(getString("VIDEO_SIZE_KEY" + str, null));
    }

    public void setTimeBurstCount(int i) {
        putInt(timeBurstCountKey, i);
    }

    public boolean isAutoLevelDialogShow() {
        return getBoolean("auto_level_dialog_show_key", true);
    }

    public boolean isVignetteEnabled() {
        return getBoolean("is_vignette_enable", false);
    }

    public void setTimeBurstInterval(int i) {
        putInt(timeBurstIntervalKey, i);
    }

    public int getBeautyParam(boolean z) {
        return getInt(beautyParamKey + z, 40);
    }

    public boolean isVoiceControlEnabled(Context context) {
        // Requires both the stored flag and a granted RECORD_AUDIO permission.
        return getBoolean(voiceControlKey, false) && PermissionManager.hasPermissions(context, "android.permission.RECORD_AUDIO");
    }

    public void setTimerSeconds(int i) {
        putInt("pref_camera_timer_key", i);
    }

    public boolean isBlurEnabled() {
        return getBoolean("is_blur_enable", false);
    }

    public boolean isVolumeKeyControl() {
        return getBoolean("VOLUME_KEY_CONTROL_KEY", false);
    }

    public void setTorchState(String str, String str2) {
        putString("TORCH_STATE_KEY" + str, str2);
    }

    public String getCameraId() {
        return getString("CAMERA_ID_KEY", "0");
    }

    public boolean isWriteDateWatermark() {
        return getBoolean(writeDateWatermarkKey, false);
    }

    public void setUseEnglish(boolean z) {
        putBoolean(useEnglishKey, z);
    }

    public boolean isCameraReduction() {
        return getBoolean("camera_reduction_enable", false);
    }

    public boolean isWriteLocationWatermark() {
        return getBoolean(writeLocationWatermarkKey, false);
    }

    public void setVibrationFeedback(boolean z) {
        putBoolean(vibrationFeedbackKey, z);
    }

    public boolean isTimeBurst() {
        return getBoolean(timeBurstKey, false);
    }

    public void clearModuleName() {
        remove("MODULE_NAME_KEY");
    }

    public void setVideoSize(int i, int i2, String str) {
        // Written as "WxH" so getVideoSize can read it back through parseSize.
        putString("VIDEO_SIZE_KEY" + str, i + "x" + i2);
    }
}
