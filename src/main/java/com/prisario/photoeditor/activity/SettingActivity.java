/*
 * Shows the camera settings screen: each switch and picker reads its current value from the
 * CameraPrefs singleton, and each change is written straight back there. bindView sets up the
 * window and toolbar, then loadLayout inflates the settings content off the main thread, and
 * initView binds the controls once that content is attached; switching the language repeats this
 * inflation. Switches that need runtime permissions or SD card tree access stay off until the
 * request succeeds, with results coming back through onPermissionsGranted, onPermissionsDenied and
 * onActivityResult. onResume and isSdcardEnable keep the SD card switch and the save path row in
 * step with whether a removable root path is known, and onBackPressed reports RESULT_OK only after
 * a folder selection.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.utils.AppUtils;
import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.GiftDataLoader;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.myview.SettingScrollView;
import com.prisario.photoeditor.myview.textview.SettingSwitch;
import com.prisario.photoeditor.myview.textview.SettingTextView;
import com.prisario.photoeditor.utils.AdManager;
import com.prisario.photoeditor.utils.sdcard.SdcardManager;
import com.prisario.photoeditor.utils.sdcard.WriterRegistry;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.privacy.PrivacyPolicyParams;
import com.lb.library.ScreenUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.ToastUtils;
import com.lb.library.permission.PermissionDeniedDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.VersionCheck;
import core.lib.lifecycle.LifecycleHelper;

import java.util.List;
import java.util.Locale;

import photo.selfie.beauty.candy.camera.R;

/**
 * The activity is its own click and checked-change listener, so onClick and onCheckedChanged
 * dispatch on the view id; a click id that matches no branch, such as the toolbar navigation icon,
 * falls through to the back action.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Codes 3 and 5 go through PermissionManager and come back in onPermissionsGranted or
     * onPermissionsDenied; codes 4 and 6 are startActivityForResult codes handled in
     * onActivityResult, so any new code must differ from all four.
     */
    public static final int REQUEST_CODE_FOR_RECORD_LOCATION = 3;
    public static final int REQUEST_CODE_FOR_SD_CARD_PERMISSION = 4;
    public static final int REQUEST_CODE_FOR_VOICE_CONTROL = 5;
    public static final int REQUEST_CODE_FOR_SELECT_FOLDER = 6;

    private Toolbar mToolbar;
    private SettingScrollView mContentScrollView;
    private SettingTextView mSavePathItemItem;
    private LinearLayout mHotApp;
    private SettingSwitch mSdCardSwitch;
    private SettingSwitch mLocationWaterMarkSwitch;
    private SettingSwitch mDateWaterMarkSwitch;
    private LinearLayout mDateFormatItem;
    private LinearLayout mTimeFormatItem;
    private SettingTextView mPictureResolutionItem;
    private LinearLayout mExportSizeItem;
    private LinearLayout mPictureFormatItem;
    private TextView mNumText;
    /**
     * Filled in initView from a string array and indexed by the stored picture format, so the
     * stored value must be a valid index into this array.
     */
    private String[] picFormatStrings;
    /**
     * Three labels in the order low, regular, high; the stored export size (0, 1 or 2) indexes
     * them, and setExportSize stores the tapped row's position.
     */
    private int[] exportSizeIds;
    private boolean isPathChanged; // 是否更改路径
    /**
     * Registered with WriterRegistry in bindView and removed in onDestroy, so it exists once per
     * activity, not once per inflation.
     */
    private MediaMountedListener mediaMountedListener;
    private GiftDataLoader.OnDataChangedListener dataChangedListener;
    /**
     * Because inflation is asynchronous, onResume can run before mSdCardSwitch exists, and then
     * isSdcardEnable does nothing; this flag lets initView apply the SD card check itself when the
     * views arrive after the screen has resumed.
     */
    private boolean isResume = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        setActionBarHeight();
        // From KitKat the status bar is translucent; from 5.1 it is replaced by a transparent bar
        // drawn by the window, and on 6.0 and later the light status bar flag asks for dark icons
        // over the light content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (VersionCheck.isAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView()
                        .setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE); // 全屏
            }
        }
        // Navigation clicks reach onClick, where no id branch matches them and the final else
        // treats them as back.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(this);
        mContentScrollView = findViewById(R.id.content_scroll_view);
        // The content views do not exist when this returns; every field bound in initView stays
        // null until the inflation callback has run.
        loadLayout();
        mediaMountedListener = new MediaMountedListener();
        WriterRegistry.getInstance().addListener(mediaMountedListener);
    }

    /**
     * Called from bindView and again after a language change; each call replaces the scroll view's
     * children with a freshly inflated tree, and initView rebinds every field to the new views.
     */
    public void loadLayout() {
        new AsyncLayoutInflater(this).inflate(R.layout.activity_setting_content, mContentScrollView, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int i, ViewGroup viewGroup) {
                // viewGroup is the parent passed to inflate, mContentScrollView; if it is null the
                // new tree is neither attached nor bound.
                if (viewGroup != null) {
                    // Clearing the old children first makes a re-inflation replace the previous
                    // content instead of stacking a second copy under it.
                    viewGroup.removeAllViews();
                    viewGroup.addView(view);
                    // initView must run after addView, because it looks views up through the
                    // activity's findViewById, which only finds views already attached to the
                    // window.
                    initView();
                    LinearLayoutCompat linearLayout = findViewById(R.id.compat_linear_layout);
                    // The transition animates rows appearing and disappearing, such as the save
                    // path row hidden when SD card storage is turned on.
                    linearLayout.setLayoutTransition(new LayoutTransition());
                }
            }
        });
    }

    /**
     * On most switches the listener is attached before setChecked, so restoring a stored true
     * value fires onCheckedChanged and runs its side effects, for example the date watermark
     * switch re-dimming the format rows.
     */
    private void initView() {
        SettingSwitch enterCameraImageView = findViewById(R.id.enter_camera_item);
        setUpCompoundDrawable(enterCameraImageView, R.drawable.vector_enter_camera);
        enterCameraImageView.setOnCheckedChangeListener(this);
        enterCameraImageView.setChecked(CameraPrefs.getInstance().isEnterCamera());

        mExportSizeItem = findViewById(R.id.export_size_item);
        mExportSizeItem.setOnClickListener(this);
        // The stored export size indexes exportSizeIds below, so it must be 0, 1 or 2.
        int exportIndex = CameraPrefs.getInstance().getExportSize();
        exportSizeIds = new int[]{R.string.export_size_low, R.string.export_size_regular, R.string.export_size_high};
        ((TextView) findViewById(R.id.setting_export_size_summary)).setText(getString(exportSizeIds[exportIndex]));

        mPictureFormatItem = findViewById(R.id.picture_format_item);
        mPictureFormatItem.setOnClickListener(this);
        int picFormatIndex = CameraPrefs.getInstance().getPictureFormat();
        picFormatStrings = getResources().getStringArray(R.array.output_pic_format_strings);
        ((TextView) findViewById(R.id.setting_picture_format_summary)).setText(picFormatStrings[picFormatIndex]);

        mSavePathItemItem = findViewById(R.id.save_path_item);
        mSavePathItemItem.setOnClickListener(this);
        // The summary shows the stored save path; onActivityResult refreshes it after the folder
        // picker returns.
        mSavePathItemItem.setText(getString(R.string.setting_storage_path_primary_text), CameraPrefs.getInstance().getStoragePath());

        SettingSwitch hdPreviewImageView = findViewById(R.id.setting_item_hd_preview);
        hdPreviewImageView.setOnCheckedChangeListener(this);
        hdPreviewImageView.setText(getString(R.string.setting_hd_preview_primary_text), getString(R.string.setting_hd_preview_summary_text));
        setUpCompoundDrawable(hdPreviewImageView, R.drawable.vector_hd_preview);
        hdPreviewImageView.setChecked(CameraPrefs.getInstance().isHdPreview());

        SettingSwitch faceDetectionImageView = findViewById(R.id.setting_item_face_detection);
        faceDetectionImageView.setOnCheckedChangeListener(this);
        faceDetectionImageView.setText(getString(R.string.setting_face_detection_primary_text), getString(R.string.setting_face_detection_summary_text));
        setUpCompoundDrawable(faceDetectionImageView, R.drawable.vector_face_detection);
        faceDetectionImageView.setChecked(CameraPrefs.getInstance().isFaceDetection());

        SettingSwitch captureSoundImageView = findViewById(R.id.setting_item_capture_sound);
        captureSoundImageView.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(captureSoundImageView, R.drawable.vector_sound);
        captureSoundImageView.setChecked(CameraPrefs.getInstance().isCaptureSound());

        SettingSwitch frontMirrorImageView = findViewById(R.id.setting_item_front_mirror);
        frontMirrorImageView.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(frontMirrorImageView, R.drawable.vector_mirror);
        frontMirrorImageView.setChecked(CameraPrefs.getInstance().isFrontMirror());

        SettingSwitch countDownSoundImageView = findViewById(R.id.setting_item_count_down_sound);
        countDownSoundImageView.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(countDownSoundImageView, R.drawable.vector_count_down_beep);
        countDownSoundImageView.setChecked(CameraPrefs.getInstance().isCountDownSound());

        SettingSwitch focusSoundImageView = findViewById(R.id.setting_item_focus_beep);
        focusSoundImageView.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(focusSoundImageView, R.drawable.vector_focus_sound);
        focusSoundImageView.setChecked(CameraPrefs.getInstance().isFocusBeep());

        SettingSwitch captureWithVolumeKeysImageView = findViewById(R.id.setting_item_capture_with_volume_keys);
        captureWithVolumeKeysImageView.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(captureWithVolumeKeysImageView, R.drawable.vector_volume_key_to_capture);
        captureWithVolumeKeysImageView.setChecked(CameraPrefs.getInstance().isCaptureWithVolumeKeys());

        SettingSwitch voiceControlImageView = findViewById(R.id.setting_item_voice_control);
        voiceControlImageView.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(voiceControlImageView, R.drawable.vector_voice_control);
        voiceControlImageView.setChecked(CameraPrefs.getInstance().isVoiceControl(this));

        mSdCardSwitch = findViewById(R.id.setting_item_sd_card);
        mSdCardSwitch.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(mSdCardSwitch, R.drawable.vector_storage_sd_card);
        // The SD card switch is only offered from Lollipop, the level where
        // ACTION_OPEN_DOCUMENT_TREE and persisted URI grants exist; below it the row is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isSdcard = CameraPrefs.getInstance().isSdcardStorage();
            // When no tree grant is needed, the stored flag is shown as is; otherwise the switch
            // is on only if a persisted grant also exists, so a stored true with an empty grant
            // list shows as off.
            if (VersionCheck.isHighVersion() || !CameraPrefs.getInstance().isSdcardPermissionRequired()) {
                mSdCardSwitch.setChecked(isSdcard);
            } else {
                List<UriPermission> perList = getContentResolver().getPersistedUriPermissions();
                mSdCardSwitch.setChecked(isSdcard && !perList.isEmpty());
            }

            // Only a re-inflation after the first onResume runs this check here; before that,
            // onResume makes the same call itself.
            if (isResume) {
                isSdcardEnable(!TextUtils.isEmpty(SdcardManager.rootPath));
            }
        } else {
            mSdCardSwitch.setVisibility(View.GONE);
        }

        SettingSwitch recordLocationImageView = findViewById(R.id.setting_item_record_location);
        recordLocationImageView.setOnCheckedChangeListener(this);
        recordLocationImageView.setText(getString(R.string.setting_record_location_primary_text), getString(R.string.setting_record_location_summary_text));
        setUpCompoundDrawable(recordLocationImageView, R.drawable.vector_location_tag);
        recordLocationImageView.setChecked(CameraPrefs.getInstance().isRecordLocation(this));

        mLocationWaterMarkSwitch = findViewById(R.id.setting_item_location_water_mark);
        mLocationWaterMarkSwitch.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(mLocationWaterMarkSwitch, R.drawable.vector_location_watermark);
        mLocationWaterMarkSwitch.setChecked(CameraPrefs.getInstance().isLocationWaterMark());

        mDateWaterMarkSwitch = findViewById(R.id.setting_item_date_water_mark);
        mDateWaterMarkSwitch.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(mDateWaterMarkSwitch, R.drawable.vector_date_watermark);
        mDateWaterMarkSwitch.setChecked(CameraPrefs.getInstance().isDateWaterMark());

        mTimeFormatItem = findViewById(R.id.setting_item_time_format);
        mTimeFormatItem.setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_time_format_summary)).setText(CameraPrefs.getInstance().getTimeFormat() + getString(R.string.setting_time_format_summary_text));
        mDateFormatItem = findViewById(R.id.setting_item_date_format);
        mDateFormatItem.setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_date_format_summary)).setText(CameraPrefs.getInstance().getDateFormat().toLowerCase());
        // Must run after the date watermark switch and both format rows are bound, because it
        // reads the switch and dims the rows.
        setTimeAndDateItemEnable();

        mPictureResolutionItem = findViewById(R.id.setting_item_picture_resolution);
        mPictureResolutionItem.setOnClickListener(this);
        mPictureResolutionItem.setText(getString(R.string.setting_photo_quality_primary_text), getString(PhotoUtils.getQualitySummaryRes(CameraPrefs.getInstance().getPictureQuality())));
        SettingSwitch language = findViewById(R.id.setting_item_language);
        // Unlike the other switches, this one is checked before its listener is attached;
        // otherwise a stored true would run the locale branch, which calls loadLayout, re-enters
        // initView and would repeat on every inflation.
        language.setChecked(CameraPrefs.getInstance().isSystemLanguage());
        language.setOnCheckedChangeListener(this);
        setUpCompoundDrawable(language, R.drawable.vector_useenglish);
        mNumText = findViewById(R.id.main_gift_count);
        showNumText();
        // The gift badge is refreshed whenever the app wall data changes. The listener is added
        // once, not on every inflation, and onDestroy removes it.
        if (dataChangedListener == null) {
            dataChangedListener = new GiftDataLoader.OnDataChangedListener() {
                @Override
                public void onDataChanged() {
                    showNumText();
                }
            };
            AppWallManager.getInstance().addDataChangedListener(dataChangedListener);
        }
        mHotApp = findViewById(R.id.setting_hot_app);
        mHotApp.setOnClickListener(this);
        findViewById(R.id.setting_item_rate_for_us).setOnClickListener(this);
        findViewById(R.id.setting_item_privacy).setOnClickListener(this);
    }

    private void setExportSize() {
        // Each child of the inflated layout is one option, in the same order as exportSizeIds,
        // because the loop below stores a child's position as the export size.
        ViewGroup parent = (ViewGroup) getLayoutInflater().inflate(R.layout.export_size_layout, null);
        CheckedTextView chek1 = parent.findViewById(R.id.export_size0);
        CheckedTextView chek2 = parent.findViewById(R.id.export_size1);
        CheckedTextView chek3 = parent.findViewById(R.id.export_size2);
        int exportIndex = CameraPrefs.getInstance().getExportSize();
        // A stored value outside 0 to 2 leaves all three rows unchecked.
        switch (exportIndex) {
            case 0:
                chek1.setChecked(true);
                break;
            case 1:
                chek2.setChecked(true);
                break;
            case 2:
                chek3.setChecked(true);
                break;
        }

        // The dialog is created before the row listeners so they can capture this final reference
        // and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(parent)
                .setTitle(R.string.setting_export_size)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = parent.getChildAt(i);
            // The tag holds the child's position, for example 2 for the third row, which the
            // listener stores and uses to pick the high label.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Integer index = (Integer) v.getTag();
                    CameraPrefs.getInstance().setExportSize(index);
                    dialog.dismiss();
                    ((TextView) findViewById(R.id.setting_export_size_summary)).setText(getString(exportSizeIds[index]));
                }
            });
        }
    }

    private void setPicFormat() {
        // which indexes picFormatStrings and is stored as is, so the list, the preselected row and
        // the summary all come from the same array.
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(picFormatStrings, CameraPrefs.getInstance().getPictureFormat(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraPrefs.getInstance().setPictureFormat(which);
                        dialog.dismiss();
                        ((TextView) findViewById(R.id.setting_picture_format_summary)).setText(picFormatStrings[which]);
                    }
                })
                .setTitle(R.string.setting_pic_format)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void setActionBarHeight(View view) {
        // Below API 19 bindView does not make the status bar translucent, so the content does not
        // reach under it and needs no spacer.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        View actionMarginTop = view.findViewById(R.id.action_bar_margin_top);
        if (actionMarginTop != null) {
            ViewGroup.LayoutParams params = actionMarginTop.getLayoutParams();
            if (params == null) {
                // -1 is MATCH_PARENT; the height 0 is replaced on the next lines by the status bar
                // height.
                params = new ViewGroup.LayoutParams(-1, 0);
            }
            params.height = ScreenUtil.getStatusBarHeight(this);
            actionMarginTop.setLayoutParams(params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // The summary is read back from CameraPrefs whatever the resultCode, and isPathChanged is
        // set, so a later back press returns RESULT_OK.
        if (REQUEST_CODE_FOR_SELECT_FOLDER == requestCode) {
            mSavePathItemItem.setSummaryText(CameraPrefs.getInstance().getStoragePath());
            isPathChanged = true;
        } else if (REQUEST_CODE_FOR_SD_CARD_PERMISSION == requestCode) {
            // A null intent leaves the switch off, as clickStorageSdcard set it before starting
            // the grant flow.
            if (resultIntent != null) {
                Uri uri = resultIntent.getData();
                try {
                    // Only a tree that acceptTreeUri allows is kept; persisting read and write
                    // access makes the grant survive restarts and appear in
                    // getPersistedUriPermissions, which initView and isSdcardEnable check.
                    if (SdcardManager.acceptTreeUri(uri)) {
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        CameraPrefs.getInstance().setSdcardStorage(true);
                        // This re-enters clickStorageSdcard with true; the grant list is no longer
                        // empty, so it takes the else branch, hides the save path row and stores
                        // true again.
                        mSdCardSwitch.setChecked(true);
                        ToastUtils.show(this, R.string.sdcard_path_tip_success);
                    } else {
                        ToastUtils.show(this, R.string.sdcard_path_tip_failed1);
                    }
                } catch (Exception e) {
                    ToastUtils.show(this, R.string.sdcard_path_tip_failed);
                }
            }
        }
    }

    /**
     * mNumText must already be bound; the data listener that also calls this is registered only
     * after initView sets it, and after a re-inflation the field points at the new badge.
     */
    private void showNumText() {
        int gifNum = AppWallManager.getInstance().getGiftCount();
        if(gifNum == 0) {
            // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is
            // zero.
            this.mNumText.setVisibility(View.INVISIBLE);
        } else {
            this.mNumText.setVisibility(View.VISIBLE);
            this.mNumText.setText(gifNum + "");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(isPathChanged ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Most branches only store the new value; voice control, SD card and record location go
     * through helpers that can switch the control back off and ask for access first.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        if (id == R.id.enter_camera_item) {
            CameraPrefs.getInstance().setEnterCamera(isChecked);
        } else if (id == R.id.setting_item_hd_preview) {
            CameraPrefs.getInstance().setHdPreview(isChecked);
        } else if (id == R.id.setting_item_capture_sound) {
            CameraPrefs.getInstance().setCaptureSound(isChecked);
        } else if (id == R.id.setting_item_front_mirror) {
            CameraPrefs.getInstance().setFrontMirror(isChecked);
        } else if (id == R.id.setting_item_count_down_sound) {
            CameraPrefs.getInstance().setCountDownSound(isChecked);
        } else if (id == R.id.setting_item_capture_with_volume_keys) {
            CameraPrefs.getInstance().setCaptureWithVolumeKeys(isChecked);
        } else if (id == R.id.setting_item_voice_control) {
            clickVoiceControl(compoundButton, isChecked);
        } else if (id == R.id.setting_item_focus_beep) {
            CameraPrefs.getInstance().setFocusBeep(isChecked);
        } else if (id == R.id.setting_item_sd_card) {
            clickStorageSdcard(compoundButton, isChecked);
        } else if (id == R.id.setting_item_record_location) {
            clickRecordLocation(compoundButton, isChecked);
        } else if (id == R.id.setting_item_date_water_mark) {
            CameraPrefs.getInstance().setDateWaterMark(isChecked);
            setTimeAndDateItemEnable();
        } else if (id == R.id.setting_item_location_water_mark) {
            CameraPrefs.getInstance().setLocationWaterMark(isChecked);
        } else if (id == R.id.setting_item_face_detection) {
            CameraPrefs.getInstance().setFaceDetection(isChecked);
        } else if (id == R.id.setting_item_language) {
            CameraPrefs.getInstance().setSystemLanguage(isChecked);
            // Checked means follow the device locale and unchecked forces English, for example a
            // French device shows English text when the switch is off.
            Locale locale = isChecked ? Locale.getDefault() : new Locale("en", "");
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(locale));
            }
            // Calling onConfigurationChanged pushes the new locale into this activity's resources,
            // so later getString calls return the new language.
            onConfigurationChanged(configuration);
            LifecycleHelper.refresh(this, null);
            // Re-inflating rebuilds every row with text in the new locale; the toolbar is outside
            // the re-inflated content, so its title is reset separately on the next line.
            loadLayout(); //afresh load layout
            mToolbar.setTitle(R.string.camera_setting);
        }
    }

    /**
     * With the date watermark off, both format rows are shown at half opacity and stop taking
     * clicks; turning it on restores full opacity.
     */
    private void setTimeAndDateItemEnable() {
        boolean isEnable = mDateWaterMarkSwitch.isChecked();
        if (null != mTimeFormatItem) {
            mTimeFormatItem.setAlpha(isEnable ? 1.0f : 0.5f);
            mTimeFormatItem.setEnabled(isEnable);
        }

        if (null != mDateFormatItem) {
            mDateFormatItem.setAlpha(isEnable ? 1.0f : 0.5f);
            mDateFormatItem.setEnabled(isEnable);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.export_size_item) {
            setExportSize();
        } else if (id == R.id.picture_format_item) {
            setPicFormat();
        } else if (id == R.id.save_path_item) {  // 保存路径
            Intent intent = new Intent(SettingActivity.this, SelectFolderActivity.class);
            startActivityForResult(intent, REQUEST_CODE_FOR_SELECT_FOLDER);
        } else if (id == R.id.setting_item_picture_resolution) {
            // The list runs from high to low while the stored quality is 1-based, so the
            // preselected index is quality minus 1 and a choice stores which plus 1: stored 3
            // selects low, and tapping the first row stores 1.
            final CharSequence[] qualityItems = new CharSequence[]{
                    getString(R.string.setting_photo_quality_summary_text_high),
                    getString(R.string.setting_photo_quality_summary_text_medium),
                    getString(R.string.setting_photo_quality_summary_text_low)
            };
            new AlertDialog.Builder(this)
                    .setTitle(R.string.setting_photo_quality_primary_text)
                    .setSingleChoiceItems(qualityItems, CameraPrefs.getInstance().getPictureQuality() - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CameraPrefs.getInstance().setPictureQuality(which + 1);
                            mPictureResolutionItem.setSummaryText(qualityItems[which].toString());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (id == R.id.setting_item_time_format) {
            final CharSequence[] timeFormatItems = new CharSequence[]{
                    "12",
                    "24"
            };
            // Any stored value other than 12 preselects 24.
            int index = CameraPrefs.getInstance().getTimeFormat() == 12 ? 0 : 1;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.setting_time_format_primary_text)
                    .setSingleChoiceItems(timeFormatItems, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CameraPrefs.getInstance().setTimeFormat(which == 0 ? 12 : 24);
                            dialog.dismiss();
                            ((TextView) findViewById(R.id.setting_time_format_summary)).setText((which == 0 ? 12 : 24) + getString(R.string.setting_time_format_summary_text));
                        }
                    })
                    .setPositiveButton(R.string.cancel, null)
                    .show();
        } else if (id == R.id.setting_item_date_format) {
            // Stays 0 when no label matches, so an unknown stored format preselects yyyy/mm/dd.
            int index = 0;
            final CharSequence[] dateFormatItems = new CharSequence[]{
                    "yyyy/mm/dd",
                    "dd/mm/yyyy",
                    "mm/dd/yyyy"
            };
            // Lowercasing lets the stored pattern match a label: a stored dd/MM/yyyy becomes
            // dd/mm/yyyy and selects index 1.
            String dateFormat = CameraPrefs.getInstance().getDateFormat().toLowerCase();
            for (int i = 0; i < 3; i++) {
                if (dateFormatItems[i].equals(dateFormat)) {
                    index = i;
                    break;
                }
            }

            new AlertDialog.Builder(this)
                    .setTitle(R.string.setting_date_format_primary_text)
                    .setSingleChoiceItems(dateFormatItems, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Labels use lowercase mm; in SimpleDateFormat patterns MM means month
                            // and mm means minutes, so mm/dd/yyyy is stored as MM/dd/yyyy.
                            CameraPrefs.getInstance().setDateFormat(String.valueOf(dateFormatItems[which]).replaceAll("mm", "MM"));
                            dialog.dismiss();
                            ((TextView) findViewById(R.id.setting_date_format_summary)).setText(dateFormatItems[which].toString());
                        }
                    })
                    .setPositiveButton(R.string.cancel, null)
                    .show();
        } else if (id == R.id.setting_hot_app) {
            AppWallManager.getInstance().openAppWall(this);
        } else if (id == R.id.setting_item_rate_for_us) {
            AdManager.initAds(this);
        } else if (id == R.id.setting_item_privacy) {
            PrivacyPolicyParams params = new PrivacyPolicyParams();
            params.setFileName("AppPrivacy.txt");
            params.setUrl("https://privacy.example/AppPrivacy.txt");
            PrivacyPolicyActivity.open(this, params);
        } else {
            // Reached by the toolbar navigation icon, whose click listener is this activity.
            onBackPressed();
        }
    }

    /**
     * Turning the switch off, or on while both location permissions are held, stores the value
     * directly; otherwise the switch is reverted and permission is requested.
     */
    private void clickRecordLocation(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked || PermissionManager.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            CameraPrefs.getInstance().setRecordLocation(isChecked);
        } else {
            // setChecked(false) re-enters onCheckedChanged and this method with false, which
            // stores false before the request is made.
            buttonView.setChecked(false);
            CommenMaterialDialog.DialogParams builder = AppUtils.createDialogBuilder(this);
            builder.message = getString(R.string.m_permissions_location_ask);
            PermissionRequest.Builder requestBuilder = new PermissionRequest.Builder(this, REQUEST_CODE_FOR_RECORD_LOCATION,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            requestBuilder.setDialogParams(builder);
            // The outcome returns through onRequestPermissionsResult to onPermissionsGranted or
            // onPermissionsDenied with code 3.
            PermissionManager.requestPermissions(requestBuilder.build());
        }
    }

    /**
     * Same flow as clickRecordLocation, for RECORD_AUDIO and request code 5.
     */
    private void clickVoiceControl(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked || PermissionManager.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            CameraPrefs.getInstance().setVoiceControl(isChecked);
        } else {
            buttonView.setChecked(false);
            CommenMaterialDialog.DialogParams builder = AppUtils.createDialogBuilder(this);
            builder.message = getString(R.string.m_permissions_audio_ask);
            PermissionRequest.Builder requestBuilder = new PermissionRequest.Builder(this, REQUEST_CODE_FOR_VOICE_CONTROL, new String[]{Manifest.permission.RECORD_AUDIO});
            requestBuilder.setDialogParams(builder);
            PermissionManager.requestPermissions(requestBuilder.build());
        }
    }

    /**
     * The parameter shadows the field of the same name, so the switch passed in is what gets
     * reverted. In the high version case the flag is stored with no grant check; below Lollipop
     * nothing happens, as the switch is hidden there.
     */
    private void clickStorageSdcard(CompoundButton mSdCardSwitch, boolean isChecked) {
        if (VersionCheck.isHighVersion()) {
            CameraPrefs.getInstance().setSdcardStorage(isChecked);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A tree grant is needed only when the SD card root is not writable directly; the
            // result is stored so initView and isSdcardEnable can decide later whether to look for
            // a grant.
            boolean sdcardPermission = !SdcardManager.isRootWritable();
            CameraPrefs.getInstance().setSdcardPermissionRequired(sdcardPermission);
            if (sdcardPermission && isChecked && getContentResolver().getPersistedUriPermissions().isEmpty()) {
                // Reverting re-enters this method with false, which takes the else branch: the
                // save path row becomes visible and false is stored before the grant dialog opens.
                mSdCardSwitch.setChecked(false);
                grantSdcardPermission();
            } else {
                // The save path row is hidden while SD card storage is on and shown while it is
                // off.
                mSavePathItemItem.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                CameraPrefs.getInstance().setSdcardStorage(isChecked);
            }
        }
    }

    public void setUpCompoundDrawable(TextView view, int resid) {
        VectorDrawableCompat drawable = null;
        // A resid of zero or less clears the left drawable.
        if (resid > 0) {
            drawable = VectorDrawableCompat.create(getResources(), resid, null);
            // setCompoundDrawables draws the drawable within its current bounds, so they are set
            // to its intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        view.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (REQUEST_CODE_FOR_RECORD_LOCATION == requestCode) {
            // Both permissions are checked again, because only one of them may have been granted;
            // with only one held, control falls through to the denied dialog.
            if (PermissionManager.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                SettingSwitch view = findViewById(R.id.setting_item_record_location);
                // setChecked(true) fires onCheckedChanged, which calls clickRecordLocation once;
                // the direct call below stores true a second time.
                view.setChecked(true);
                clickRecordLocation(view, true);
                return;
            }
        } else if (REQUEST_CODE_FOR_VOICE_CONTROL == requestCode) {
            if (PermissionManager.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                SettingSwitch view = findViewById(R.id.setting_item_voice_control);
                view.setChecked(true);
                clickVoiceControl(view, true);
                return;
            }
        } else {
            // Any other request code is ignored here and shows no denied dialog.
            return;
        }
        onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        CommenMaterialDialog.DialogParams builder = AppUtils.createDialogBuilder(this);
        // The location code gets the location text; any other code gets the audio text.
        builder.message = getString((REQUEST_CODE_FOR_RECORD_LOCATION == requestCode) ? R.string.m_permissions_location_ask_again : R.string.m_permissions_audio_ask_again);
        PermissionDeniedDialog.Builder settingsBuilder = new PermissionDeniedDialog.Builder(this);
        settingsBuilder.setDialogParams(builder);
        settingsBuilder.setRequestCode(requestCode);
        settingsBuilder.build().show();
    }

    /**
     * Explains the grant first; confirming starts ACTION_OPEN_DOCUMENT_TREE with code 4, whose
     * result onActivityResult handles, while cancelling leaves the switch off.
     */
    private void grantSdcardPermission() {
        View dialog = getLayoutInflater().inflate(R.layout.libfile_activity_accredit, null);
        final AlertDialog accreditDialog = new AlertDialog.Builder(this).setView(dialog).show();
        TextView confirmButton = dialog.findViewById(R.id.libfile_dialog_button_confirm);
        confirmButton.setTextColor(getResources().getColor(R.color.colorAccent));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                accreditDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, REQUEST_CODE_FOR_SD_CARD_PERMISSION);
            }
        });

        TextView cancelButton = dialog.findViewById(R.id.libfile_dialog_button_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.colorAccent));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                accreditDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // The SD card row is enabled only when a removable root path is known and the device is at
        // least Lollipop.
        isSdcardEnable(!TextUtils.isEmpty(SdcardManager.rootPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Runs the base back handling directly, so the setResult in onBackPressed is not called, then
     * shows a dialog whose OK button opens the SD card grant flow.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
        new AlertDialog.Builder(this)
                .setTitle(R.string.libfile_access_title)
                .setMessage(R.string.libfile_access_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        grantSdcardPermission();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void isSdcardEnable(boolean enable) {
        // mSdCardSwitch is null until the first inflation finishes; then this call does nothing,
        // and initView repeats it once isResume is set.
        if (null != mSdCardSwitch) {
            if (enable) {
                mSdCardSwitch.setVisibility(View.VISIBLE);
                boolean isSdcard = CameraPrefs.getInstance().isSdcardStorage();
                if (VersionCheck.isHighVersion()) {
                    // In the high version case the save path row is always hidden while an SD card
                    // is present, and the switch shows the stored flag.
                    mSavePathItemItem.setVisibility(View.GONE);
                    mSdCardSwitch.setChecked(isSdcard);
                } else {
                    boolean enableSdcard;

                    // When a grant is needed, storage counts as on only if the flag is set and a
                    // persisted grant exists; the save path row is always shown as the opposite of
                    // the switch.
                    if (CameraPrefs.getInstance().isSdcardPermissionRequired()) {
                        List<UriPermission> perList = getContentResolver().getPersistedUriPermissions();
                        enableSdcard = isSdcard && !perList.isEmpty();
                    } else {
                        enableSdcard = isSdcard;
                    }
                    mSavePathItemItem.setVisibility(enableSdcard ? View.GONE : View.VISIBLE);
                    mSdCardSwitch.setChecked(enableSdcard);
                }
            } else {
                // With no SD card root, the switch is hidden and, outside the high version case,
                // the save path row is shown again.
                mSdCardSwitch.setVisibility(View.GONE);
                if (!VersionCheck.isHighVersion()) {
                    mSavePathItemItem.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // updateConfiguration applies the new configuration to this activity's resources; the
        // language branch of onCheckedChanged depends on this before it re-inflates.
        getResources().updateConfiguration(newConfig, metrics);
    }

    @Override
    protected void onDestroy() {
        // The listeners are removed so the registry and the app wall no longer refer to this
        // activity once it is destroyed. The app wall's is null when the content never inflated.
        WriterRegistry.getInstance().removeListener(mediaMountedListener);
        if (dataChangedListener != null) {
            AppWallManager.getInstance().removeDataChangedListener(dataChangedListener);
        }
        super.onDestroy();
    }

    /**
     * The instance is registered with WriterRegistry in bindView and removed in onDestroy; it
     * declares no members of its own.
     */
    class MediaMountedListener implements WriterRegistry.WriteListener {

    }
}
