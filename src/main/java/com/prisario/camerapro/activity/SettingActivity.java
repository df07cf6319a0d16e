/*
 * Shows the camera settings screen. It reads each option from CameraPreferences and a few other
 * singletons into switches and summary rows, writes a preference back when the user flips a switch
 * or picks a value in a dialog, and reports what changed when the screen is left. Before the
 * layout is set, interceptBeforeSetContentView captures the camera capabilities, the active camera
 * id and the prior value of each tracked setting, and onBackPressed compares those with the
 * current preferences. The scrollable content is inflated asynchronously by loadLayout, and only
 * then does initView bind the rows, so most row fields stay null until that callback runs. Saving
 * to an SD card, location tagging and voice control each need an extra permission round trip,
 * handled by onActivityResult and the permission callbacks.
 */
package com.prisario.camerapro.activity;

import app.camera.CameraAdHelper;
import app.camera.CameraPreferences;
import app.camera.LocationHelper;
import app.camera.PhotoUtils;
import app.camera.ScreenUtils;
import app.camera2.CameraCapabilities;
import app.camera2.CameraController;
import app.camera2.CameraUtils;
import skin.ThemeProvider;
import theme.ThemeStyle;
import skin.ThemeManager;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.appwall.AppWallManager;
import com.prisario.photoeditor.myview.textview.SettingSwitch;
import com.prisario.camera.view.textview.SettingTextView;
import com.prisario.camerapro.dialog.AutoLevelDialog;
import com.prisario.camerapro.dialog.BurstCountDialog;
import com.prisario.camerapro.dialog.BurstIntervalDialog;
import com.prisario.camerapro.dialog.DateFormatDialog;
import com.prisario.camerapro.dialog.GpsFormatDialog;
import com.prisario.camerapro.dialog.GridLineDialog;
import com.prisario.camerapro.dialog.OnValueSelectedListener;
import com.prisario.camerapro.dialog.PhotoQualityDialog;
import com.prisario.camerapro.dialog.PictureSizeDialog;
import com.prisario.camerapro.dialog.RtlAlertDialog;
import com.prisario.camerapro.dialog.ShutterHoldDialog;
import com.prisario.camerapro.dialog.TimeFormatDialog;
import com.prisario.camerapro.dialog.TimeLapseDurationDialog;
import com.prisario.camerapro.dialog.TimeLapseIntervalDialog;
import com.prisario.camerapro.dialog.VideoSizeDialog;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.privacy.PrivacyPolicyParams;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.update.UpdateCheckResult;
import com.prisario.update.UpdateManager;
import com.lb.library.StorageTypeUtil;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionDeniedDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import localization.LocaleHelper;
import com.prisario.appwall.data.GiftDataLoader;
import folder.FolderIdResolver;
import app.gallery.db.MediaDbManager;
import storage.AppContext;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.List;
import java.util.Locale;

import photo.selfie.beauty.candy.camera.R;

/**
 * The activity is its own click, checked-change and permission listener, so each handler below
 * dispatches on the view id or the request code.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        PermissionManager.PermissionCallbacks {

    /**
     * Request code used both by open() to launch this screen and here to launch
     * SelectFolderActivity; onActivityResult treats a RESULT_FIRST_USER result under this code as
     * a newly chosen storage path.
     */
    public static final int REQUEST_CODE_FOR_SELECT_FOLDER = 0x01;
    /**
     * Request code for the location permission request; the permission callbacks tell it apart
     * from the audio request, made with the literal code 1, by this value alone.
     */
    public static final int REQUEST_CODE_FOR_RECORD_LOCATION = 0x02;
    /**
     * Request code for the folder-tree picker launched from grantSdcardPermission.
     */
    public static final int REQUEST_CODE_FOR_SD_CARD_PERMISSION = 0x03;
    /**
     * Intent extra carrying the string resource id of the camera module that opened the settings.
     */
    private static final String MODULE_NAME_KEY = "MODULE_NAME_KEY";

    private SettingSwitch mSettingFrontMirrorSwitch;
    private SettingSwitch mShutterSoundSwitch;
    private SettingSwitch mCountdownBeepSwitch;
    private SettingSwitch mFocusSoundSwitch;

    private Toolbar mToolbar;
    private ScrollView mContentScrollView;

    /**
     * Module id from the intent, or 0 when absent; 0 matches no module, which hides the
     * photo-module rows and the time lapse rows but keeps photo quality, blur and vignette.
     */
    private int moduleNameID;
    /**
     * Captured before the content view is set; initView and the size dialogs query supported video
     * sizes and face detection support from it.
     */
    private CameraCapabilities camera2Info;
    private SettingTextView videoResolutionItem0;
    private SettingTextView videoResolutionItem1;
    private SettingTextView photoSizeItem0;
    private SettingTextView photoSizeItem1;
    private SettingSwitch mSDCardSwitch;
    private SettingTextView mStoragePathItem;
    private SettingSwitch mAudioControlSwitch;
    private SettingTextView mTimeLapseSpeedItem;
    private SettingTextView mTimeLapseDurationItem;
    private SettingSwitch mGpsTagSwitch;
    private SettingSwitch mGpsStampSwitch;
    private SettingSwitch mDateTimeSwitch;
    private LinearLayout mDateFormatItem;
    private LinearLayout mTimeFormatItem;
    private TextView mTimeFormatSummary;
    private TextView mDateFormatSummary;
    private LinearLayout mGPSFormatItem;
    private TextView mGPSFormatSummary;
    private SettingSwitch mFaceDetectionSwitch;
    /**
     * Id of the camera open when settings were entered; the photo and video size comparison in
     * onBackPressed and the face detection support check both use it.
     */
    private String cameraId;
    private SettingSwitch mReviewPictureSwitch;
    private SettingSwitch mHDPreviewSwitch;
    private SettingSwitch mFocusShootSwitch;
    private SettingTextView mPhotoQualityItem;
    private TextView mNumText;
    private SettingSwitch mFloatingShutterBtnItem;
    private SettingSwitch mVibrationFeedbackItem;
    private SettingTextView mShutterBtnHoldFunctionItem;
    private SettingSwitch mVolumeKeyControlItem;
    private LinearLayout mBurstCountItem;
    private LinearLayout mBurstIntervalItem;
    private TextView mBurstCountSummary;
    private TextView mBurstIntervalSummary;

    /**
     * The old* fields, together with olDFaceDetection, hold values captured in
     * interceptBeforeSetContentView; onBackPressed compares each one against the live preference.
     */
    private boolean oldLanguage;
    /**
     * Compared with equals in onBackPressed, so a size that is changed and then changed back
     * counts as unchanged.
     */
    private Size oldPhotoSize;
    private Size oldVideoSize;
    private String oldStoragePath;
    private boolean olDFaceDetection;
    /**
     * Refreshes the gift count badge when the app wall data changes; registered in bindView and
     * removed again in onDestroy.
     */
    private final GiftDataLoader.OnDataChangedListener dataChangedListener = new GiftDataLoader.OnDataChangedListener() {
        @Override
        public void onDataChanged() {
            showNumText();
        }
    };
    private int oldTimerCount;
    private String oldTimeLapseInterval;
    private String oldTimeLapseDuration;
    private boolean oldVibrationFeedback;
    private int oldGridLineType;
    private boolean oldFloatingShutterButton;
    private boolean oldHoldShutterBtn;
    private boolean oldCanTimeBurst;
    private boolean oldVignette;
    private boolean oldBlurState;
    private boolean oldAutoLevel;
    private SettingTextView mGridItem;
    /**
     * Set when a reset is confirmed while night mode was on; onDestroy then switches the app theme
     * to the light theme.
     */
    private boolean isThemeReset;

    /**
     * Handles the SD card switch. Under scoped storage it only flags that permission is needed and
     * saves the choice. Otherwise nothing is saved below API 21. Without card access the switch is
     * forced back off and the grant dialog opens, and the choice is saved later in
     * onActivityResult only if access is granted. With access, the storage path row is hidden
     * while saving to the card.
     */
    private void clickStorageSdcard(CompoundButton buttonView, boolean isChecked) {
        if (StorageTypeUtil.isScopedStorage()) {
            CameraPreferences.getInstance().setNeedRequestPermission(true);
        } else {
            if (Build.VERSION.SDK_INT < 21) return;
            // True here means access to the card is still missing.
            boolean permission = !AppContext.hasSdcardAccess();
            CameraPreferences.getInstance().setNeedRequestPermission(permission);
            if (permission) {
                buttonView.setChecked(false);
                grantSdcardPermission();
                return;
            }
            mStoragePathItem.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
        // Reached only under scoped storage or with card access; after saving, the folder for the
        // resulting storage path is marked visible in the media database.
        CameraPreferences.getInstance().setSaveInSdcard(isChecked);
        updateAlbumHide();
    }

    /**
     * Shows an explanatory dialog styled for the current light or dark theme. Its confirm button
     * opens the system folder-tree picker so the user can grant access to the card, and the result
     * arrives in onActivityResult under REQUEST_CODE_FOR_SD_CARD_PERMISSION.
     */
    private void grantSdcardPermission() {
        View view = getLayoutInflater().inflate(R.layout.libfile_activity_accredit, null);
        int styleTheme = ThemeManager.getInstance().getTheme().isDarkTheme() ? R.style.SettingDialogThemeNight : R.style.SettingDialogTheme;
        final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this, styleTheme).setView(view).show();
        // Title and message are aligned to the view start so they follow the layout direction.
        view.findViewById(R.id.libfile_guide_dialog_title).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        view.findViewById(R.id.libfile_guide_dialog_message1).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        TextView tv = (TextView) view.findViewById(R.id.libfile_dialog_button_confirm);
        tv.setTextColor(getResources().getColor(R.color.colorAccent));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, REQUEST_CODE_FOR_SD_CARD_PERMISSION);
            }
        });
        tv = (TextView) view.findViewById(R.id.libfile_dialog_button_cancel);
        tv.setTextColor(getResources().getColor(R.color.colorAccent));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds every row of the inflated content to its current preference and registers this
     * activity as its listener; hides rows that do not apply to the module or the device. It runs
     * after each async inflation, including the one after a language change, so every field is
     * reassigned to the new views. It depends on camera2Info, cameraId and olDFaceDetection being
     * set first in interceptBeforeSetContentView.
     */
    private void initView() {
        // Read first because many of the branches below depend on the module.
        moduleNameID = getIntent().getIntExtra(MODULE_NAME_KEY, 0);
        photoSizeItem0 = (SettingTextView) findViewById(R.id.setting_photo_size0);
        photoSizeItem0.setOnClickListener(this);
        // Rows suffixed 0 show camera id "0" and rows suffixed 1 show camera id "1".
        Size mPrimarySize = CameraPreferences.getInstance().getPhotoSize("0", false);
        photoSizeItem0.setText(getString(R.string.setting_picture_size_primary_text), PictureSizeDialog.sizeLabel(mPrimarySize));

        videoResolutionItem0 = (SettingTextView) findViewById(R.id.setting_video_resolution0);
        videoResolutionItem0.setOnClickListener(this);
        Size currentVideoSize = CameraPreferences.getInstance().getVideoSize("0");
        // In time lapse, a stored video size that the camera does not list is shown as the first
        // supported size; only the label changes, and no preference is written here.
        boolean isTimeLapse = moduleNameID == R.string.camera_module_time_lapse;
        if (isTimeLapse) {
            List<Size> sizes = camera2Info.getVideoSizes("0");
            if (!sizes.contains(currentVideoSize)) {
                currentVideoSize = sizes.get(0);
            }
        }
        videoResolutionItem0.setText(getString(R.string.setting_video_size), CameraUtils.describeSize(currentVideoSize));

        photoSizeItem1 = (SettingTextView) findViewById(R.id.setting_photo_size1);
        photoSizeItem1.setOnClickListener(this);
        Size mSettingsSize = CameraPreferences.getInstance().getPhotoSize("1", false);
        // A null photo size for camera "1" hides its photo size row.
        if (mSettingsSize == null) {
            photoSizeItem1.setVisibility(View.GONE);
        } else {
            photoSizeItem1.setText(getString(R.string.setting_picture_size_primary_text), PictureSizeDialog.sizeLabel(mSettingsSize));
        }

        videoResolutionItem1 = (SettingTextView) findViewById(R.id.setting_video_resolution1);
        videoResolutionItem1.setOnClickListener(this);
        Size currentVideoSize1 = CameraPreferences.getInstance().getVideoSize("1");
        // A null video size for camera "1" hides its video row; otherwise the same time lapse
        // substitution as for camera "0" applies.
        if (currentVideoSize1 == null) {
            videoResolutionItem1.setVisibility(View.GONE);
        } else {
            if (isTimeLapse) {
                List<Size> sizes1 = camera2Info.getVideoSizes("1");
                if (!sizes1.contains(currentVideoSize1)) {
                    currentVideoSize1 = sizes1.get(0);
                }
            }
            videoResolutionItem1.setText(getString(R.string.setting_video_size), CameraUtils.describeSize(currentVideoSize1));
        }

        mSettingFrontMirrorSwitch = (SettingSwitch) findViewById(R.id.setting_front_mirror_item);
        //如果有前置相机存在，那么显示相机选项
        if (mSettingsSize != null || currentVideoSize1 != null) {
            mSettingFrontMirrorSwitch.setOnCheckedChangeListener(this);
            mSettingFrontMirrorSwitch.setChecked(CameraPreferences.getInstance().isFrontCameraMirror());
        } else {
            // With no sizes for camera "1", the mirror switch stays only when
            // ScreenUtils.frontMirrorEnabled is set, and the front camera section title is hidden
            // in both cases.
            if (ScreenUtils.frontMirrorEnabled) {
                mSettingFrontMirrorSwitch.setOnCheckedChangeListener(this);
                mSettingFrontMirrorSwitch.setChecked(CameraPreferences.getInstance().isFrontCameraMirror());
            } else {
                mSettingFrontMirrorSwitch.setVisibility(View.GONE);
            }
            findViewById(R.id.front_camera_title_view).setVisibility(View.GONE);
        }

        SettingSwitch mSettingItemEnter = (SettingSwitch) findViewById(R.id.setting_enter_camera_item);
        mSettingItemEnter.setOnCheckedChangeListener(this);
        mSettingItemEnter.setChecked(CameraPreferences.getInstance().isEnterCamera());

        mShutterSoundSwitch = (SettingSwitch) findViewById(R.id.setting_shutter_sound_item);
        mShutterSoundSwitch.setOnCheckedChangeListener(this);
        mShutterSoundSwitch.setChecked(CameraPreferences.getInstance().isShutter());
        // The label is replaced only when the inflated text is exactly "Sound", so any other label
        // is left as it is.
        if (mShutterSoundSwitch.getText().toString().equals("Sound")) {
            mShutterSoundSwitch.setText("Shutter sound");
        }

        mCountdownBeepSwitch = (SettingSwitch) findViewById(R.id.setting_countdown_beep_item);
        mCountdownBeepSwitch.setOnCheckedChangeListener(this);
        mCountdownBeepSwitch.setChecked(CameraPreferences.getInstance().isTimerSoundEffects());

        mFocusSoundSwitch = (SettingSwitch) findViewById(R.id.setting_focus_sound_item);
        mFocusSoundSwitch.setOnCheckedChangeListener(this);
        mFocusSoundSwitch.setChecked(CameraPreferences.getInstance().isFocusSound());

        mVolumeKeyControlItem = (SettingSwitch) findViewById(R.id.setting_volume_key_control_item);
        mVolumeKeyControlItem.setOnCheckedChangeListener(this);
        mVolumeKeyControlItem.setChecked(CameraPreferences.getInstance().isVolumeKeyControl());

        mVibrationFeedbackItem = (SettingSwitch) findViewById(R.id.setting_vibration_feedback_item);
        mVibrationFeedbackItem.setOnCheckedChangeListener(this);
        mVibrationFeedbackItem.setChecked(CameraPreferences.getInstance().isVibrationFeedback());

        mFloatingShutterBtnItem = (SettingSwitch) findViewById(R.id.setting_floating_shutter_button_item);
        // Photo, beauty, pro and night count as photo modules; only these show the floating
        // shutter, hold-shutter function and auto level rows.
        boolean isPhotoModule = moduleNameID == R.string.camera_module_photo || moduleNameID == R.string.camera_module_beauty || moduleNameID == R.string.camera_module_pro
                || moduleNameID == R.string.camera_module_night;
        if (isPhotoModule) {
            mFloatingShutterBtnItem.setOnCheckedChangeListener(this);
            mFloatingShutterBtnItem.setChecked(CameraPreferences.getInstance().isFloatingShutterButton());
        } else {
            mFloatingShutterBtnItem.setVisibility(View.GONE);
        }

        mGridItem = (SettingTextView) findViewById(R.id.setting_grid_item);
        mGridItem.setOnClickListener(this);
        int lineType = CameraPreferences.getInstance().getLineType();
        mGridItem.setText(getString(R.string.setting_grid_lines_primary_text), getString(GridLineDialog.getSummaryText(lineType)));

        mShutterBtnHoldFunctionItem = (SettingTextView) findViewById(R.id.setting_shutter_btn_hold_function_item);
        if (isPhotoModule) {
            mShutterBtnHoldFunctionItem.setOnClickListener(this);
            // The summary reads "take a picture" when the hold function preference is true and
            // "burst" when it is false.
            mShutterBtnHoldFunctionItem.setText(getString(R.string.setting_hold_shutter_button_to_primary_text), CameraPreferences.getInstance()
                    .isHoldShutterButtonFunction() ? getString(R.string.setting_hold_shutter_button_to_take_a_picture) :
                    getString(R.string.setting_hold_shutter_button_to_burst_text));
        } else {
            mShutterBtnHoldFunctionItem.setVisibility(View.GONE);
        }

        SettingSwitch mSettingLevelSpirit = (SettingSwitch) findViewById(R.id.setting_level_spirit);
        // The level indicator needs both an accelerometer and a magnetic field sensor; if either
        // default sensor is missing, the row is hidden.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        boolean accelerometerSupport = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        boolean magneticFieldSupport = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        if (accelerometerSupport && magneticFieldSupport) {
            mSettingLevelSpirit.setOnCheckedChangeListener(this);
            mSettingLevelSpirit.setChecked(CameraPreferences.getInstance().isLevelSpirit());
        } else {
            mSettingLevelSpirit.setVisibility(View.GONE);
        }

        SettingSwitch mAutoLevel = (SettingSwitch) findViewById(R.id.setting_auto_level);
        if (isPhotoModule) {
            mAutoLevel.setOnCheckedChangeListener(this);
            mAutoLevel.setChecked(CameraPreferences.getInstance().isAutoLevel());
        } else {
            mAutoLevel.setVisibility(View.GONE);
        }

        mTimeLapseSpeedItem = (SettingTextView) findViewById(R.id.setting_time_lapse_speed_item);
        mTimeLapseDurationItem = (SettingTextView) findViewById(R.id.setting_time_lapse_duration_item);
        if (moduleNameID == R.string.camera_module_time_lapse) {
            mTimeLapseSpeedItem.setOnClickListener(this);
            // Finds the stored interval among the entry values and shows the entry at the same
            // index; if no value matches, position stays 0 and the first entry is shown. Both
            // arrays must list their items in the same order.
            String timeLapseInterval = CameraPreferences.getInstance().getTimeLapseFrameInterval();
            int position = 0;
            String[] timeLapseIntervals = getResources().getStringArray(R.array.pref_video_time_lapse_frame_interval_entryvalues);
            for (int i = 0; i < timeLapseIntervals.length; i++) {
                String myTime = timeLapseIntervals[i];
                if (myTime.equals(timeLapseInterval)) {
                    position = i;
                    break;
                }
            }
            mTimeLapseSpeedItem.setText(getString(R.string.setting_time_lapse), getResources().getStringArray(R.array.pref_video_time_lapse_frame_interval_entries)[position]);

            mTimeLapseDurationItem.setOnClickListener(this);
            String timeLapseDuration = CameraPreferences.getInstance().getTimeLapseDuration();
            // The duration is stored as a string of minutes, with "∞" meaning unlimited; for
            // example "10" is shown as "10" followed by the minutes suffix.
            if (timeLapseDuration.equals("∞")) {
                mTimeLapseDurationItem.setText(getString(R.string.setting_time_lapse_duration), getResources().getString(R.string.setting_time_lapse_duration_unlimited));
            } else {
                mTimeLapseDurationItem.setText(getString(R.string.setting_time_lapse_duration), timeLapseDuration + getResources().getString(R.string.setting_time_lapse_mins));
            }
        } else {
            mTimeLapseSpeedItem.setVisibility(View.GONE);
            mTimeLapseDurationItem.setVisibility(View.GONE);
        }

        mPhotoQualityItem = (SettingTextView) findViewById(R.id.setting_photo_quality_item);
        // Photo quality is hidden for time lapse, video and short video, and opens its dialog in
        // every other module.
        if (moduleNameID == R.string.camera_module_time_lapse || moduleNameID == R.string.camera_module_video || moduleNameID == R.string.camera_module_short_video) {
            mPhotoQualityItem.setVisibility(View.GONE);
        } else {
            mPhotoQualityItem.setOnClickListener(this);
        }

        mStoragePathItem = (SettingTextView) findViewById(R.id.setting_storage_path_item);
        // Under scoped storage there is no path to choose, so the row is hidden; isSdcardEnable
        // also leaves the row alone in that case.
        if (StorageTypeUtil.isScopedStorage()) {
            mStoragePathItem.setVisibility(View.GONE);
        } else {
            mStoragePathItem.setOnClickListener(this);
            mStoragePathItem.setText(getString(R.string.setting_storage_path_primary_text), CameraPreferences.getInstance().getSavePath());
        }
        mSDCardSwitch = (SettingSwitch) findViewById(R.id.setting_sd_card_item);
        // The SD card switch is offered only when an SD card URI is known and the API level is at
        // least 21.
        isSdcardEnable(!TextUtils.isEmpty(AppContext.sdcardUri) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        SettingSwitch mTimedBurstSwitch = (SettingSwitch) findViewById(R.id.setting_timed_burst_item);
        mTimedBurstSwitch.setOnCheckedChangeListener(this);
        // The count and interval rows are visible only while timed burst is on; onCheckedChanged
        // toggles them the same way.
        boolean openTimeBurst = CameraPreferences.getInstance().isTimeBurst();
        mTimedBurstSwitch.setChecked(openTimeBurst);
        mBurstCountItem = (LinearLayout) findViewById(R.id.setting_burst_count_item);
        mBurstIntervalItem = (LinearLayout) findViewById(R.id.setting_burst_interval_item);
        mBurstCountItem.setOnClickListener(this);
        mBurstIntervalItem.setOnClickListener(this);

        if (openTimeBurst) {
            mBurstCountItem.setVisibility(View.VISIBLE);
            mBurstIntervalItem.setVisibility(View.VISIBLE);
        } else {
            mBurstCountItem.setVisibility(View.GONE);
            mBurstIntervalItem.setVisibility(View.GONE);
        }

        mBurstCountSummary = (TextView) findViewById(R.id.setting_burst_count_summary);
        mBurstIntervalSummary = (TextView) findViewById(R.id.setting_burst_interval_summary);
        int burstCount = CameraPreferences.getInstance().getTimeBurstCount();
        // Integer.MAX_VALUE is the stored marker for unlimited; any other count is shown with an
        // X, for example 5 becomes "5X".
        if (Integer.MAX_VALUE == burstCount) {
            mBurstCountSummary.setText(R.string.burst_number_unlimited);
        } else {
            mBurstCountSummary.setText(burstCount + "X");
        }
        // Matches the stored interval, as a string, against the values array and shows the entry
        // at that index, so the two arrays run in parallel. If nothing matches, the summary keeps
        // its inflated text.
        String[] timedBurstIntervals = getResources().getStringArray(R.array.timed_burst_interval_values);
        String[] timedBurstValues = getResources().getStringArray(R.array.timed_burst_interval_entries);
        int burstInterval = CameraPreferences.getInstance().getTimeBurstInterval();
        for (int i = 0; i < timedBurstValues.length; i++) {
            if (timedBurstIntervals[i].equals(String.valueOf(burstInterval))) {
                mBurstIntervalSummary.setText(timedBurstValues[i]);
                break;
            }
        }

        //水印
        mGpsTagSwitch = (SettingSwitch) findViewById(R.id.setting_gps_tag_item);
        mGpsTagSwitch.setOnCheckedChangeListener(this);
        boolean recordLocation = CameraPreferences.getInstance().isRecordLocationEnabled(this);
        mGpsTagSwitch.setChecked(recordLocation);

        mGpsStampSwitch = (SettingSwitch) findViewById(R.id.setting_location_stamp_item);
        mGpsStampSwitch.setOnCheckedChangeListener(this);
        mGpsStampSwitch.setChecked(CameraPreferences.getInstance().isWriteLocationWatermark());

        mDateTimeSwitch = (SettingSwitch) findViewById(R.id.setting_date_stamp_item);
        mDateTimeSwitch.setOnCheckedChangeListener(this);
        boolean writeDateWatermark = CameraPreferences.getInstance().isWriteDateWatermark();
        mDateTimeSwitch.setChecked(writeDateWatermark);

        mTimeFormatItem = (LinearLayout) findViewById(R.id.setting_time_format_item);
        mTimeFormatItem.setOnClickListener(this);
        mTimeFormatSummary = (TextView) findViewById(R.id.setting_time_format_summary);
        // 1 means automatic; 12 and 24 put the hour count before the suffix, for example 24
        // becomes "24" plus the suffix; any other value shows "none".
        int timeFormat = CameraPreferences.getInstance().getTimeFormat();
        if (timeFormat == 1) {
            mTimeFormatSummary.setText(getString(R.string.setting_format_auto));
        } else if (timeFormat == 12) {
            mTimeFormatSummary.setText("12" + getString(R.string.setting_time_format_summary_text));
        } else if (timeFormat == 24) {
            mTimeFormatSummary.setText("24" + getString(R.string.setting_time_format_summary_text));
        } else {
            mTimeFormatSummary.setText(getString(R.string.setting_format_none));
        }

        mDateFormatItem = (LinearLayout) findViewById(R.id.setting_date_format_item);
        mDateFormatItem.setOnClickListener(this);
        mDateFormatSummary = (TextView) findViewById(R.id.setting_date_format_summary);
        // An empty format means no date format. A pattern containing "yyyy" is shown in lower
        // case, for example "yyyy-MM-dd" becomes "yyyy-mm-dd". Anything else is labelled
        // automatic.
        String dateFormat = CameraPreferences.getInstance().getDateFormat();
        if (TextUtils.isEmpty(dateFormat)) {
            mDateFormatSummary.setText(R.string.setting_format_none);
        } else if (dateFormat.contains("yyyy")) {
            mDateFormatSummary.setText(dateFormat.toLowerCase());
        } else {
            mDateFormatSummary.setText(R.string.setting_format_auto);
        }

        mGPSFormatItem = (LinearLayout) findViewById(R.id.setting_gps_format_item);
        mGPSFormatItem.setOnClickListener(this);

        mGPSFormatSummary = (TextView) findViewById(R.id.setting_gps_format_summary);
        // Values 0, 1 and 2 map to default, coordinates and degrees-minutes-seconds; any other
        // value leaves the summary as inflated.
        int gpsFormat = CameraPreferences.getInstance().getGpsFormat();
        if (gpsFormat == 0) {
            mGPSFormatSummary.setText(R.string.setting_format_default);
        } else if (gpsFormat == 1) {
            mGPSFormatSummary.setText(R.string.setting_gps_coords_text);
        } else if (gpsFormat == 2) {
            mGPSFormatSummary.setText(R.string.setting_gps_degrees_minutes_seconds_text);
        }

        //高级
        mFaceDetectionSwitch = (SettingSwitch) findViewById(R.id.setting_face_detection_item);
        // Visibility depends on the face detection support of cameraId. The initial state
        // comes from the snapshot taken in interceptBeforeSetContentView.
        boolean faceDetectionSupported = camera2Info.isFaceDetectionSupported(cameraId);
        if (faceDetectionSupported) {
            mFaceDetectionSwitch.setOnCheckedChangeListener(this);
            mFaceDetectionSwitch.setChecked(olDFaceDetection);
        } else {
            mFaceDetectionSwitch.setVisibility(View.GONE);
        }

        mReviewPictureSwitch = (SettingSwitch) findViewById(R.id.setting_review_picture_item);
        mReviewPictureSwitch.setOnCheckedChangeListener(this);
        mReviewPictureSwitch.setChecked(CameraPreferences.getInstance().isReviewPicture());

        SettingSwitch settingSaveScene = (SettingSwitch) findViewById(R.id.setting_save_previous_mode);
        settingSaveScene.setOnCheckedChangeListener(this);
        settingSaveScene.setChecked(CameraPreferences.getInstance().isSavePreviousMode());

        mHDPreviewSwitch = (SettingSwitch) findViewById(R.id.setting_hd_preview_item);
        mHDPreviewSwitch.setOnCheckedChangeListener(this);
        mHDPreviewSwitch.setChecked(CameraPreferences.getInstance().isHdPreview());

        SettingSwitch settingNightMode = (SettingSwitch) findViewById(R.id.setting_night_item);
        settingNightMode.setOnCheckedChangeListener(this);
        // Night mode is read from GallerySettings, not CameraPreferences, and is applied through
        // ThemeManager when it is toggled.
        settingNightMode.setChecked(GallerySettings.getInstance().isNightMode());

        SettingSwitch settingBlur = (SettingSwitch) findViewById(R.id.setting_blur_item);
        SettingSwitch settingVignette = (SettingSwitch) findViewById(R.id.setting_vignette_item);
        // Blur and vignette are hidden only for time lapse and video; short video still shows
        // them.
        if (moduleNameID == R.string.camera_module_time_lapse || moduleNameID == R.string.camera_module_video) {
            settingBlur.setVisibility(View.GONE);
            settingVignette.setVisibility(View.GONE);
        } else {
            settingBlur.setOnCheckedChangeListener(this);
            settingBlur.setChecked(CameraPreferences.getInstance().isBlurEnabled());
            settingVignette.setOnCheckedChangeListener(this);
            settingVignette.setChecked(CameraPreferences.getInstance().isVignetteEnabled());
        }

        SettingSwitch settingHdr = (SettingSwitch) findViewById(R.id.setting_hdr_item);
        // HDR is stored as the string "On" or "Off"; its state is set before the listener is
        // attached.
        settingHdr.setChecked("On".equals(CameraPreferences.getInstance().getHdr()));
        settingHdr.setOnCheckedChangeListener(this);

        mAudioControlSwitch = (SettingSwitch) findViewById(R.id.setting_audio_control_item);
        mAudioControlSwitch.setOnCheckedChangeListener(this);
        mAudioControlSwitch.setChecked(CameraPreferences.getInstance().isVoiceControlEnabled(this));

        mFocusShootSwitch = (SettingSwitch) findViewById(R.id.setting_focus_shoot_item);
        mFocusShootSwitch.setOnCheckedChangeListener(this);
        mFocusShootSwitch.setChecked(CameraPreferences.getInstance().isTouchTakeShoot());

        //关于
        SettingSwitch languageItem = (SettingSwitch) findViewById(R.id.setting_language_options_item);
        // Checked means the app is forced to English; the state is set before the listener is
        // attached.
        languageItem.setChecked(CameraPreferences.getInstance().isUseEnglish());
        languageItem.setOnCheckedChangeListener(this);

        // The gift badge lives inside the inflated content, so showNumText has nothing to update
        // until this assignment.
        mNumText = findViewById(R.id.main_gift_count);
        showNumText();

        SettingSwitch settingHideUpdateReminder = findViewById(R.id.setting_item_hide_update_reminder);
        settingHideUpdateReminder.setOnCheckedChangeListener(this);
        settingHideUpdateReminder.setChecked(UpdateManager.getInstance().isHideUpdateReminder());

        findViewById(R.id.setting_item_new_version).setOnClickListener(this);
        findViewById(R.id.setting_item_reset).setOnClickListener(this);
        findViewById(R.id.setting_hot_app).setOnClickListener(this);
        findViewById(R.id.setting_item_rate_for_us).setOnClickListener(this);
        findViewById(R.id.setting_item_privacy).setOnClickListener(this);

        // Asks UpdateManager for a version check and shows the new-version marker only when the
        // result reports a newer version.
        UpdateManager.getInstance().checkUpdate(this, (UpdateCheckResult result) -> {
            boolean hasNewVersion = result.hasNewVersion();
            findViewById(R.id.new_version_text).setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Inflates the settings content off the main thread into the scroll view, then replaces
     * whatever the view held and calls initView, so a second call after a language change swaps in
     * a freshly localized copy. updateNightMode runs at once because it touches only the toolbar
     * and the scroll view, which bindView has already found.
     */
    private void loadLayout() {
        new AsyncLayoutInflater(this).inflate(R.layout.camerapro_setting_content, mContentScrollView, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                // Without a parent there is nowhere to attach the view, so the callback does
                // nothing.
                if (parent == null) return;
                parent.removeAllViews();
                parent.addView(view);
                initView();
                LinearLayoutCompat compatLayout = findViewById(R.id.compat_linear_layout);
                // Animates rows such as the burst items when their visibility changes.
                compatLayout.setLayoutTransition(new LayoutTransition());
            }
        });
        updateNightMode();
    }

    /**
     * Entry point from a camera screen. It shows a feature interstitial through CameraAdHelper
     * and, when the Runnable runs, starts this activity for a result with the module id; the
     * caller gets the SettingChangedValues extra from onBackPressed under
     * REQUEST_CODE_FOR_SELECT_FOLDER.
     */
    public static void open(final Activity activity, final int moduleNameID) {
        CameraAdHelper.showFeatureInterstitial(activity, 1, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra(MODULE_NAME_KEY, moduleNameID);
                activity.startActivityForResult(intent, REQUEST_CODE_FOR_SELECT_FOLDER);
            }
        });
    }

    /**
     * Does nothing until initView has bound mNumText. A count of 0 makes the badge INVISIBLE,
     * which keeps its space; any other count is shown as text, for example 3 becomes "3".
     */
    private void showNumText() {
        if (mNumText != null) {
            int appCount = AppWallManager.getInstance().getGiftCount();
            mNumText.setVisibility(appCount == 0 ? View.INVISIBLE : View.VISIBLE);
            mNumText.setText(appCount + "");
        }
    }

    /**
     * On the shared background executor, resolves the folder id of the current storage path and
     * marks that folder as not hidden in the media database.
     */
    private void updateAlbumHide() {
        BackgroundExecutor.getExecutor().execute(() -> MediaDbManager.getInstance().setFolderHidden(FolderIdResolver.getFolderId(AppContext.getStoragePath()), false));
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mContentScrollView = findViewById(R.id.content_scroll_view);
        ScreenUtils.setupStatusBar(this, null, mToolbar);
        mToolbar.setNavigationOnClickListener(this);
        loadLayout();
        AppWallManager.getInstance().addDataChangedListener(dataChangedListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        camera2Info = CameraController.getInstance().getCapabilities();
        cameraId = CameraController.getInstance().getCameraId();
        oldPhotoSize = CameraPreferences.getInstance().getPhotoSize(cameraId, false);
        oldVideoSize = CameraPreferences.getInstance().getVideoSize(cameraId);
        oldStoragePath = AppContext.getStoragePath();
        olDFaceDetection = CameraPreferences.getInstance().isFaceDetection();
        oldTimerCount = CameraPreferences.getInstance().getTimerSeconds();
        oldTimeLapseInterval = CameraPreferences.getInstance().getTimeLapseFrameInterval();
        oldTimeLapseDuration = CameraPreferences.getInstance().getTimeLapseDuration();
        oldLanguage = CameraPreferences.getInstance().isUseEnglish();
        oldVibrationFeedback = CameraPreferences.getInstance().isVibrationFeedback();
        oldFloatingShutterButton = CameraPreferences.getInstance().isFloatingShutterButton();
        oldHoldShutterBtn = CameraPreferences.getInstance().isHoldShutterButtonFunction();
        oldCanTimeBurst = CameraPreferences.getInstance().isTimeBurst();
        oldGridLineType = CameraPreferences.getInstance().getLineType();
        oldVignette = CameraPreferences.getInstance().isVignetteEnabled();
        oldBlurState = CameraPreferences.getInstance().isBlurEnabled();
        oldAutoLevel = CameraPreferences.getInstance().isAutoLevel();
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void recreate() {
    }

    /**
     * SD卡开关
     */
    public void isSdcardEnable(boolean sdcardEnable) {
        if (sdcardEnable) {
            mSDCardSwitch.setOnCheckedChangeListener(this);
            mSDCardSwitch.setVisibility(View.VISIBLE);
            boolean needRequestPermission = CameraPreferences.getInstance().isNeedRequestPermission();
            boolean isCheck = CameraPreferences.getInstance().isSaveInSdcard();
            if (needRequestPermission && !StorageTypeUtil.isScopedStorage()) {
                List<UriPermission> list = getContentResolver().getPersistedUriPermissions();
                isCheck = isCheck && !list.isEmpty();
            }
            mSDCardSwitch.setChecked(isCheck);
            if (!StorageTypeUtil.isScopedStorage()) {
                mStoragePathItem.setVisibility(isCheck ? View.GONE : View.VISIBLE);
            }
        } else {
            mSDCardSwitch.setVisibility(View.GONE);
            if (!StorageTypeUtil.isScopedStorage()) {
                mStoragePathItem.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // SelectFolderActivity signals a chosen folder with RESULT_FIRST_USER, and the row is then
        // refreshed from the saved path.
        if (REQUEST_CODE_FOR_SELECT_FOLDER == requestCode && resultCode == RESULT_FIRST_USER) {
            mStoragePathItem.setText(getString(R.string.setting_storage_path_primary_text), CameraPreferences.getInstance().getSavePath());
        } else if (REQUEST_CODE_FOR_SD_CARD_PERMISSION == requestCode) {
            // A null intent, for example from a cancelled picker, leaves the switch off as
            // clickStorageSdcard set it.
            if (intent == null) return;
            Uri treeUri = intent.getData();
            try {
                boolean validSdcardUri = AppContext.isValidSdcardUri(treeUri);
                if (!validSdcardUri) {
                    ToastUtils.show(this, R.string.sdcard_path_tip_failed1);
                    return;
                }
                // Persists read and write access to the chosen tree, then checks through
                // AppContext that the card is reachable before enabling SD card saving; any
                // exception in this sequence ends in the failure toast.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (AppContext.hasSdcardAccess()) {
                    CameraPreferences.getInstance().setSaveInSdcard(true);
                    mSDCardSwitch.setChecked(true);
                    mStoragePathItem.setVisibility(View.GONE);
                    ToastUtils.show(this, R.string.sdcard_path_tip_success);
                    updateAlbumHide();
                } else {
                    mSDCardSwitch.setChecked(false);
                }
            } catch (Exception e) {
                ToastUtils.show(this, R.string.sdcard_path_tip_failed);
            }
        }
    }

    @Override
    public void onBackPressed() {
        SettingChangedValues values = new SettingChangedValues();
        values.pictureSizeChanged = !oldPhotoSize.equals(CameraPreferences.getInstance().getPhotoSize(cameraId, false));
        values.resolutionChanged = !oldVideoSize.equals(CameraPreferences.getInstance().getVideoSize(cameraId));
        values.savePathChanged = !oldStoragePath.equals(AppContext.getStoragePath());
        values.faceDetectChanged = olDFaceDetection != CameraPreferences.getInstance().isFaceDetection();
        values.timerChanged = CameraPreferences.getInstance().getTimerSeconds() != oldTimerCount;
        // Time lapse counts as changed when either the frame interval or the duration differs.
        values.timeLapseChanged = !(oldTimeLapseInterval.equals(CameraPreferences.getInstance().getTimeLapseFrameInterval())
                && oldTimeLapseDuration.equals(CameraPreferences.getInstance().getTimeLapseDuration()));
        values.languageChanged = oldLanguage != CameraPreferences.getInstance().isUseEnglish();
        values.vibrationChanged = oldVibrationFeedback != CameraPreferences.getInstance().isVibrationFeedback();
        values.floatingShutterChanged = oldFloatingShutterButton != CameraPreferences.getInstance().isFloatingShutterButton();
        values.shutterFunctionChanged = oldHoldShutterBtn != CameraPreferences.getInstance().isHoldShutterButtonFunction();
        values.timeBurstChanged = oldCanTimeBurst != CameraPreferences.getInstance().isTimeBurst();
        values.gridLineChanged = oldGridLineType != CameraPreferences.getInstance().getLineType();
        values.vignetteChanged = oldVignette != CameraPreferences.getInstance().isVignetteEnabled();
        values.blurChanged = oldBlurState != CameraPreferences.getInstance().isBlurEnabled();
        values.autoLevelChanged = oldAutoLevel != CameraPreferences.getInstance().isAutoLevel();

        Intent intent = new Intent();
        intent.putExtra("SETTING_CHANGED_VALUE", values);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only touch-driven changes are handled, so setChecked calls from initView, the night mode
        // branch and the permission callbacks do not write preferences through here.
        if (!buttonView.isPressed()) return;
        int id = buttonView.getId();
        if (id == R.id.setting_front_mirror_item) {
            CameraPreferences.getInstance().setFrontCameraMirror(isChecked);
        } else if (id == R.id.setting_enter_camera_item) {
            CameraPreferences.getInstance().setEnterCamera(isChecked);
        } else if (id == R.id.setting_volume_key_control_item) {
            CameraPreferences.getInstance().setVolumeKeyControl(isChecked);
        } else if (id == R.id.setting_shutter_sound_item) {
            CameraPreferences.getInstance().setShutter(isChecked);
        } else if (id == R.id.setting_countdown_beep_item) {
            CameraPreferences.getInstance().setTimerSoundEffects(isChecked);
        } else if (id == R.id.setting_focus_sound_item) {
            CameraPreferences.getInstance().setFocusSound(isChecked);
        } else if (id == R.id.setting_date_stamp_item) {
            CameraPreferences.getInstance().setWriteDateWatermark(isChecked);
            // The time and date format rows are dimmed to half opacity and disabled while the date
            // stamp is off.
            mTimeFormatItem.setAlpha(isChecked ? 1.0f : 0.5f);
            mTimeFormatItem.setEnabled(isChecked);
            mDateFormatItem.setAlpha(isChecked ? 1.0f : 0.5f);
            mDateFormatItem.setEnabled(isChecked);
        } else if (id == R.id.setting_location_stamp_item) {
            CameraPreferences.getInstance().setWriteLocationWatermark(isChecked);
        } else if (id == R.id.setting_sd_card_item) {
            clickStorageSdcard(buttonView, isChecked);
        } else if (id == R.id.setting_face_detection_item) {
            CameraPreferences.getInstance().setFaceDetection(isChecked);
        } else if (id == R.id.setting_night_item) {
            // Switches ThemeManager to the provider's dark or light theme; updateNightMode at the
            // end of this branch then repaints the toolbar and the background.
            ThemeProvider manager = (ThemeProvider) ThemeManager.getInstance().getThemeProvider();
            ThemeManager.getInstance().setTheme(isChecked ? manager.getDarkTheme() : manager.getLightTheme());
            // 开启夜间模式时关闭高清预览，关闭后还原
            if (isChecked) {
                CameraPreferences preferences = CameraPreferences.getInstance();
                boolean hdPreview = preferences.isHdPreview();
                // The HD preview state is saved as the last state even when it is already off, so
                // turning night mode off restores what was set before.
                CameraPreferences.getInstance().setLastHdPreview(hdPreview);
                if (hdPreview) {
                    CameraPreferences.getInstance().setHdPreview(false);
                    mHDPreviewSwitch.setChecked(false);
                }
            } else {
                CameraPreferences preferences = CameraPreferences.getInstance();
                boolean lastHdPreview = preferences.isLastHdPreview();
                CameraPreferences.getInstance().setHdPreview(lastHdPreview);
                mHDPreviewSwitch.setChecked(lastHdPreview);
            }
            updateNightMode();
        } else if (id == R.id.setting_blur_item) {
            CameraPreferences.getInstance().setBlurEnabled(isChecked);
        } else if (id == R.id.setting_vignette_item) {
            CameraPreferences.getInstance().setVignetteEnabled(isChecked);
        } else if (id == R.id.setting_hd_preview_item) {
            CameraPreferences.getInstance().setHdPreview(isChecked);
        } else if (id == R.id.setting_hdr_item) {
            CameraPreferences.getInstance().setHdr(isChecked ? "On" : "Off");
        } else if (id == R.id.setting_audio_control_item) {
            // Without RECORD_AUDIO the switch is reverted and permission is requested with code 1;
            // onPermissionsGranted turns voice control on if the permission arrives.
            if (PermissionManager.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                CameraPreferences.getInstance().setVoiceControl(isChecked);
            } else {
                buttonView.setChecked(false);
                CommenMaterialDialog.DialogParams params = PhotoUtils.newMaterialDialog(this);
                params.message = getString(R.string.m_permissions_audio_ask);
                PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 1,
                        Manifest.permission.RECORD_AUDIO).setDialogParams(params);
                PermissionManager.requestPermissions(builder.build());
            }
        } else if (id == R.id.setting_focus_shoot_item) {
            CameraPreferences.getInstance().setTouchTakeShoot(isChecked);
        } else if (id == R.id.setting_review_picture_item) {
            CameraPreferences.getInstance().setReviewPicture(isChecked);
        } else if (id == R.id.setting_gps_tag_item) {
            // Fine and coarse location are requested together under
            // REQUEST_CODE_FOR_RECORD_LOCATION, and the switch stays off until they are granted.
            if (LocationHelper.getInstance().hasLocationPermission(this)) {
                CameraPreferences.getInstance().setRecordLocation(isChecked);
            } else {
                buttonView.setChecked(false);
                CommenMaterialDialog.DialogParams params = PhotoUtils.newMaterialDialog(this);
                params.message = getString(R.string.m_permissions_location_ask);
                PermissionRequest.Builder builder = new PermissionRequest.Builder(this, REQUEST_CODE_FOR_RECORD_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).setDialogParams(params);
                PermissionManager.requestPermissions(builder.build());
            }
        } else if (id == R.id.setting_language_options_item) {
            CameraPreferences.getInstance().setUseEnglish(isChecked);

            // LocaleHelper is notified before and after the change, and the resource configuration
            // is switched to English or the device default in between.
            LocaleHelper.onLocaleChanging(this);

            Locale local = isChecked ? new Locale("en", "") : Locale.getDefault();
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(local);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(local));
            }
            // onConfigurationChanged pushes the new locale into the resources, so the content
            // reloaded next is inflated with the new strings.
            onConfigurationChanged(configuration);
            LocaleHelper.onLocaleChanged(this, null);
            // Reloading rebuilds the rows in the new language; the toolbar lies outside that
            // content, so its title and app wall children are updated by hand.
            loadLayout();
            mToolbar.setTitle(R.string.camera_setting);
            AppWallAnimLayout appWallLayout = (AppWallAnimLayout) mToolbar.findViewById(R.id.app_wall_layout);
            for (int i = 0; i < appWallLayout.getChildCount(); i++) {
                appWallLayout.getChildAt(i).requestLayout();
            }
        } else if (id == R.id.setting_level_spirit) {
            CameraPreferences.getInstance().setLevelSpirit(isChecked);
        } else if (id == R.id.setting_auto_level) {
            CameraPreferences.getInstance().setAutoLevel(isChecked);
            // The auto level dialog opens only when the option is turned on and the preference
            // says the dialog should still be shown.
            if (isChecked && CameraPreferences.getInstance().isAutoLevelDialogShow()) {
                new AutoLevelDialog(this);
            }
        } else if (id == R.id.setting_save_previous_mode) {
            CameraPreferences.getInstance().setSavePreviousMode(isChecked);
        } else if (id == R.id.setting_vibration_feedback_item) {
            CameraPreferences.getInstance().setVibrationFeedback(isChecked);
        } else if (id == R.id.setting_floating_shutter_button_item) {
            CameraPreferences.getInstance().setFloatingShutterButton(isChecked);
        } else if (id == R.id.setting_timed_burst_item) {
            CameraPreferences.getInstance().setTimeBurst(isChecked);

            mBurstCountItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mBurstIntervalItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (id == R.id.setting_item_hide_update_reminder) {
            UpdateManager.getInstance().setHideUpdateReminder(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both camera rows share one dialog; isFirst picks camera "0" or "1" and which row
        // receives the chosen value as its summary.
        if (id == R.id.setting_photo_size0 || id == R.id.setting_photo_size1) {
            final boolean isFirst = id == R.id.setting_photo_size0;
            new PictureSizeDialog(this, camera2Info, isFirst ? "0" : "1", new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    (isFirst ? photoSizeItem0 : photoSizeItem1).setSummaryText(value);
                }
            });
        } else if (id == R.id.setting_video_resolution0 || id == R.id.setting_video_resolution1) {
            final boolean isFirst = id == R.id.setting_video_resolution0;
            new VideoSizeDialog(this, camera2Info, isFirst ? "0" : "1", new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    (isFirst ? videoResolutionItem0 : videoResolutionItem1).setSummaryText(value);
                }
            }, moduleNameID == R.string.camera_module_time_lapse);
        } else if (id == R.id.setting_storage_path_item) {
            // The chosen path comes back through onActivityResult under
            // REQUEST_CODE_FOR_SELECT_FOLDER.
            Intent intent = new Intent(this, SelectFolderActivity.class);
            startActivityForResult(intent, REQUEST_CODE_FOR_SELECT_FOLDER);
        } else if (id == R.id.setting_time_format_item) {
            new TimeFormatDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mTimeFormatSummary.setText(value);
                }
            });
        } else if (id == R.id.setting_date_format_item) {
            new DateFormatDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mDateFormatSummary.setText(value);
                }
            });
        } else if (R.id.setting_time_lapse_speed_item == id) {
            new TimeLapseIntervalDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mTimeLapseSpeedItem.setSummaryText(value);
                }
            });
        } else if (id == R.id.setting_gps_format_item) {
            new GpsFormatDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mGPSFormatSummary.setText(value);
                }
            });
        } else if (R.id.setting_time_lapse_duration_item == id) {
            new TimeLapseDurationDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mTimeLapseDurationItem.setSummaryText(value);
                }
            });
        } else if (R.id.setting_shutter_btn_hold_function_item == id) {
            new ShutterHoldDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mShutterBtnHoldFunctionItem.setSummaryText(value);
                }
            });
        } else if (R.id.setting_photo_quality_item == id) {
            // Opened without a listener, so no row summary is updated afterwards.
            new PhotoQualityDialog(this, null);
        } else if (R.id.setting_hot_app == id) {
            AppWallManager.getInstance().openAppWall(this);
        } else if (R.id.setting_item_rate_for_us == id) {
            CameraAdHelper.initAds(this);
        } else if (R.id.setting_item_privacy == id) {
            // Opens the privacy policy with a title, a default address and a separate
            // Chinese-language address.
            PrivacyPolicyActivity.open(this, new PrivacyPolicyParams().setTitle(getString(R.string.privacy_policy_title))
                    .setUrl("https://policy.example/camera/AppPrivacy.html")
                    .setUrlZh("https://policy.example/camera/AppPrivacy_cn.html"));
        } else if (id == R.id.setting_burst_count_item) {
            new BurstCountDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mBurstCountSummary.setText(value);
                }
            });
        } else if (id == R.id.setting_burst_interval_item) {
            new BurstIntervalDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mBurstIntervalSummary.setText(value);
                }
            });
        } else if (id == R.id.setting_item_new_version) {
            UpdateManager.getInstance().checkForUpdate(this);
        } else if (id == R.id.setting_item_reset) {
            // The reset confirmation uses the night or day dialog style to match the current
            // theme.
            int styleTheme = ThemeManager.getInstance().getTheme().isDarkTheme() ? R.style.SettingDialogThemeNight : R.style.SettingDialogTheme;
            new RtlAlertDialog(this, styleTheme).setNegativeButton(R.string.cancel, null).setTitle(R.string.setting_reset_dialog_title).setMessage(R.string
                    .setting_reset_dialog_msg).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Night mode and English are read before resetToDefaults so that their effects
                    // can be undone after the reset.
                    boolean itemNightMode = GallerySettings.getInstance().isNightMode();
                    boolean itemEnglish = CameraPreferences.getInstance().isUseEnglish();
                    CameraPreferences.getInstance().resetToDefaults();
                    // onBackPressed reports the changes and finishes the activity; isThemeReset is
                    // set after that call but before onDestroy runs, and onDestroy is where the
                    // light theme is applied.
                    onBackPressed();
                    if (itemNightMode) {
                        isThemeReset = true;
                    }
                    // When English had been forced, the resources go back to the device default
                    // locale the same way as in the language switch branch.
                    if (itemEnglish) {
                        Locale local = Locale.getDefault();
                        Resources resources = getResources();
                        Configuration configuration = resources.getConfiguration();
                        configuration.setLocale(local);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            configuration.setLocales(new LocaleList(local));
                        }
                        onConfigurationChanged(configuration);
                        LocaleHelper.onLocaleChanged(SettingActivity.this, null);
                    }
                }
            }).show();
        } else if (id == R.id.setting_grid_item) {
            new GridLineDialog(this, new OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    mGridItem.setText(getString(R.string.setting_grid_lines_primary_text), value);
                }
            });
        } else {
            // Any other clicked view, which here means the toolbar navigation button, leaves the
            // screen the same way as the back key.
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getResources().updateConfiguration(newConfig, dm);
    }

    @Override
    protected void onDestroy() {
        AppWallManager.getInstance().removeDataChangedListener(dataChangedListener);
        // The theme reset is applied after the activity's own teardown in super.onDestroy.
        super.onDestroy();
        if (isThemeReset) {
            ThemeProvider manager = (ThemeProvider) ThemeManager.getInstance().getThemeProvider();
            ThemeManager.getInstance().setTheme(manager.getLightTheme());
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        CommenMaterialDialog.DialogParams newParams = PhotoUtils.newMaterialDialog(this);
        if (requestCode == REQUEST_CODE_FOR_RECORD_LOCATION) {
            newParams.message = getString(R.string.m_permissions_location_ask_again);
        } else {
            newParams.message = getString(R.string.m_permissions_audio_ask_again);
        }
        new PermissionDeniedDialog.Builder(this).setDialogParams(newParams).setRequestCode(requestCode).build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Checks the actual permission again instead of trusting the callback; if that check
        // fails, the denied dialog is shown instead.
        if (requestCode == REQUEST_CODE_FOR_RECORD_LOCATION) {
            if (LocationHelper.getInstance().hasLocationPermission(this)) {
                mGpsTagSwitch.setChecked(true);
                CameraPreferences.getInstance().setRecordLocation(true);
                return;
            }
        } else {
            if (PermissionManager.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                // Setting the switch in code is ignored by the isPressed guard in
                // onCheckedChanged, so the preference is written directly on the next line.
                mAudioControlSwitch.setChecked(true);
                CameraPreferences.getInstance().setVoiceControl(true);
                return;
            }
        }
        onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 转发权限结果给PermissionManager回调
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Repaints the parts outside the inflated content from the current ThemeStyle: the status bar
     * icon mode, the scroll view background from getMode(), the toolbar colors, a white back icon
     * for dark themes or a black one for light themes, and the navigation bar color.
     */
    public void updateNightMode() {
        ThemeStyle theme = (ThemeStyle) ThemeManager.getInstance().getTheme();
        StatusBarUtils.setLightMode(this, theme.isLightStatusBar());
        mContentScrollView.setBackgroundColor(theme.getMode());
        mToolbar.setBackgroundColor(theme.getBackgroundColor());
        mToolbar.setTitleTextColor(theme.getTitleColor());
        mToolbar.setNavigationIcon(theme.isDarkTheme() ? R.drawable.vector_back_white : R.drawable.vector_back_black);
        changeNavigationBarColor(theme.getBackgroundColor(), !theme.isDarkTheme());
    }
}
