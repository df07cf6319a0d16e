/*
 * Shows the camera preferences as rows of check toggles and pickers, each read from and written
 * back to the CameraSettings singleton. onCreate first requires the app permissions and an
 * initialized ActivityMonitor, and otherwise hands off to PermissionActivity and finishes. Once
 * the rows are built, onClick either flips a row's check view and stores the new value, or opens a
 * picker dialog or TimerActivity whose result comes back through onActivityResult. Location and
 * voice toggles go through PermissionManager and return via onPermissionsGranted or
 * onPermissionsDenied, which re-click the row once access is held. SD card storage relies on a
 * document-tree grant with persisted URI permissions, and onResume re-checks whether that row is
 * shown.
 */
package net.prisario.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import analytics.app.session.SessionTracker;

import com.prisario.appwall.AppWallManager;
import com.lb.library.ActivityMonitor;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionDeniedDialog;

import java.util.List;

import com.prisario.photoeditor.utils.sdcard.SdcardManager;
import media.MediaLoader;
import net.prisario.camera.common.utils.CameraSettings;
import net.prisario.camera.common.utils.DialogHelper;
import com.prisario.photoeditor.utils.AdManager;

import photo.selfie.beauty.candy.camera.R;

public class SettingActivity extends AppCompatActivity implements
		OnClickListener, PermissionManager.PermissionCallbacks {

	static {
		// Lets AppCompat widgets load vector drawables that are nested in other drawable
		// resources, such as the check_box_selector and the vector_* row icons used below.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}


	/**
	 * Check view for record location; its selected state also decides whether the location
	 * watermark row is enabled.
	 */
	private AppCompatImageView mRecordLocationBox;

	private AppCompatImageView mTouchTakeShotBox;

	/**
	 * Checked only while both the stored location-watermark flag and the record-location check are
	 * on.
	 */
	private AppCompatImageView mLocationWaterMarkBox;

	/**
	 * Kept so the location watermark row can be enabled or disabled and faded whenever record
	 * location changes.
	 */
	private FrameLayout mLocationWaterMarkItem;

	private AppCompatImageView quickOperateBox;

	private AppCompatImageView captureSoundBox;

	private AppCompatImageView captureWithVolumeKeysBox;

	private AppCompatImageView countDownSoundBox;

	private AppCompatImageView focusBeepBox;

	private AppCompatImageView hdPreviewBox;

	private AppCompatImageView vignetteBox;

	private AppCompatImageView mTiltShiftBox;

	private AppCompatImageView mDateWaterMarkBox;

	private AppCompatImageView mVoiceControlBox;

	private AppCompatImageView mFrontMirrorBox;

	/**
	 * Summary text of the timer row, rewritten after TimerActivity returns with request code 1.
	 */
	private TextView mTimerTakeThree;

	TextView blurTxt;

	/**
	 * Built on every API level but added to its row only on API 21 and above.
	 */
	private AppCompatImageView mSdCardBox;

	private AppCompatImageView guideLineBox;

	/**
	 * Shown or hidden from onResume, depending on whether an SD card root path is known.
	 */
	private FrameLayout mItemSdCard;

	TextView resolutionTxt;

	/**
	 * The time and date format rows are usable only while the date stamp is checked; see
	 * setTimeAndDateItemEnable.
	 */
	private FrameLayout mTimeFormatItem;
	TextView mTimeFormatTxt;
	private FrameLayout mDateFormatItem;
	TextView mDateFormatTxt;
	/**
	 * Registered with MediaLoader at the end of onCreate and removed in onDestroy; it stays null
	 * on the redirect path.
	 */
	private MediaMountedListener mediaMountedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands the launch intent to AdManager before anything else, on both the normal and the
		// redirect path.
		AdManager.handleIntent(getIntent());
		boolean b = PermissionManager.hasPermissions(this, PermissionActivity.PERMISSIONS);
		// The settings screen is built only when every permission in
		// PermissionActivity.PERMISSIONS is held and ActivityMonitor is initialized; otherwise the
		// else branch redirects.
		if (b && ActivityMonitor.getInstance().isInitialized()) {
			if (Build.VERSION.SDK_INT >= 19) {
				// On API 19 and 20 the status bar is only made translucent, so content draws
				// beneath it.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				if (Build.VERSION.SDK_INT >= 21) {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					// On API 21 and above the translucent flag is replaced by a fully transparent
					// status bar color, with a fullscreen layout so content still extends under
					// the bar.
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(Color.TRANSPARENT);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				}
			}
			setContentView(R.layout.activity_settings);
			// Must run after setContentView, because it looks up the spacer view and sizes it to
			// the status bar height so the toolbar is not hidden under the bar.
			setActionBarHeight(findViewById(android.R.id.content));

			final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			// The navigation button has none of the ids listed in onClick, so its clicks fall to
			// the default branch there and act as back.
			toolbar.setNavigationOnClickListener(this);
			int widthAndHeight = DensityUtils.dp2px(this, 32.0f);
			int margin = DensityUtils.dp2px(this, 8.0f);
			// One LayoutParams instance is shared by every check view added below: a 32dp square
			// with an 8dp end margin, centered vertically at the end of its row. Changing it later
			// would affect all rows.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthAndHeight, widthAndHeight);
			if (Build.VERSION.SDK_INT >= 17) {
				// setMarginEnd exists from API 17 on and honours right-to-left layouts; older
				// versions only get a right margin.
				layoutParams.setMarginEnd(margin);
			} else {
				layoutParams.rightMargin = margin;
			}
			layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			findViewById(R.id.setting_item_gift).setOnClickListener(this);
			FrameLayout gridLayout = (FrameLayout) findViewById(R.id.setting_item_guide_line);
			gridLayout.setOnClickListener(this);
			((TextView) gridLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_grid_line_primary_txt);
			((TextView) gridLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_grid_line_summary_txt);
			((AppCompatImageView) gridLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_grid_lines);
			// Each toggle row follows the same pattern: set its title, summary and icon, add a
			// selector-backed image as the check mark, and mark it selected from the stored
			// setting.
			guideLineBox = new AppCompatImageView(SettingActivity.this);
			guideLineBox.setScaleType(ScaleType.CENTER_INSIDE);
			guideLineBox.setImageResource(R.drawable.check_box_selector);
			gridLayout.addView(guideLineBox, layoutParams);
			// The selected state drives check_box_selector and is also the value that onClick
			// flips and saves.
			guideLineBox.setSelected(CameraSettings.getInstance().isGridLineEnabled());
			FrameLayout quickOperateLayout = (FrameLayout) findViewById(R.id.setting_item_quick_operate_photo);
			quickOperateLayout.setOnClickListener(this);
			((TextView) quickOperateLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_quick_operate_photo_primary_txt);
			((TextView) quickOperateLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_quick_operate_photo_summary_txt);
			((AppCompatImageView) quickOperateLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_quick_operate_photo);
			quickOperateBox = new AppCompatImageView(SettingActivity.this);
			quickOperateBox.setScaleType(ScaleType.CENTER_INSIDE);
			quickOperateBox.setImageResource(R.drawable.check_box_selector);
			quickOperateLayout.addView(quickOperateBox, layoutParams);
			quickOperateBox.setSelected(CameraSettings.getInstance().isQuickOperateEnabled());
			FrameLayout mTouchTakeShotLayout = (FrameLayout) findViewById(R.id.setting_item_touch_take_shot);
			mTouchTakeShotLayout.setOnClickListener(this);
			((TextView) mTouchTakeShotLayout.findViewById(R.id.primary_txt)).setText(R.string.setting_touch_shoot_primary_text);
			((TextView) mTouchTakeShotLayout.findViewById(R.id.summary_txt)).setText(R.string.setting_touch_shoot_summary_text);
			((AppCompatImageView) mTouchTakeShotLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_touch_take_shot);
			mTouchTakeShotBox = new AppCompatImageView(SettingActivity.this);
			mTouchTakeShotBox.setScaleType(ScaleType.CENTER_INSIDE);
			mTouchTakeShotBox.setImageResource(R.drawable.check_box_selector);
			mTouchTakeShotLayout.addView(mTouchTakeShotBox, layoutParams);
			mTouchTakeShotBox.setSelected(CameraSettings.getInstance().isTouchShotEnabled());
			FrameLayout capureSoundLayout = (FrameLayout) findViewById(R.id.setting_item_capture_sound);
			capureSoundLayout.setOnClickListener(this);
			((TextView) capureSoundLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_capture_sound_primary_txt);
			((TextView) capureSoundLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_capture_sound_summary_txt);
			((AppCompatImageView) capureSoundLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_sound);
			captureSoundBox = new AppCompatImageView(SettingActivity.this);
			captureSoundBox.setScaleType(ScaleType.CENTER_INSIDE);
			captureSoundBox.setImageResource(R.drawable.check_box_selector);
			capureSoundLayout.addView(captureSoundBox, layoutParams);
			captureSoundBox.setSelected(CameraSettings.getInstance().isCaptureSoundEnabled());
			FrameLayout timerLayout = (FrameLayout) findViewById(R.id.setting_item_count_down_take_three);
			timerLayout.setOnClickListener(this);
			((TextView) timerLayout.findViewById(R.id.primary_txt)).setText(R.string.timer_snap);
			mTimerTakeThree = (TextView) timerLayout.findViewById(R.id.summary_txt);
			// This placeholder summary is overwritten right away by the timer text below.
			mTimerTakeThree.setText(R.string.settings_capture_sound_summary_txt);
			((AppCompatImageView) timerLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_timer);
			int mDelaySeconds = CameraSettings.getInstance().getTimerDelay();
			// Only delays of 2, 5 and 10 seconds are displayed as numbers; a stored 5 shows as
			// "5S", while any other value, including 0, shows the "off" text.
			if (mDelaySeconds == 2 || mDelaySeconds == 5 || mDelaySeconds == 10) {
				mTimerTakeThree.setText(mDelaySeconds + "S");
			} else {
				mTimerTakeThree.setText(R.string.timer_off);
			}
			FrameLayout mFrontMirrorLayout = (FrameLayout) findViewById(R.id.setting_item_front_mirror);
			mFrontMirrorLayout.setOnClickListener(this);
			((TextView) mFrontMirrorLayout.findViewById(R.id.primary_txt)).setText(R.string.setting_front_mirror_primary_text);
			((TextView) mFrontMirrorLayout.findViewById(R.id.summary_txt)).setText(R.string.setting_front_mirror_summary_text);
			((AppCompatImageView) mFrontMirrorLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_mirror);
			mFrontMirrorBox = new AppCompatImageView(SettingActivity.this);
			mFrontMirrorBox.setScaleType(ScaleType.CENTER_INSIDE);
			mFrontMirrorBox.setImageResource(R.drawable.check_box_selector);
			mFrontMirrorLayout.addView(mFrontMirrorBox, layoutParams);
			mFrontMirrorBox.setSelected(CameraSettings.getInstance().isFrontMirrorEnabled());
			FrameLayout mCountDownSoundLayout = (FrameLayout) findViewById(R.id.setting_item_count_down_sound);
			mCountDownSoundLayout.setOnClickListener(this);
			((TextView) mCountDownSoundLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_countdown_sound_primary_txt);
			((TextView) mCountDownSoundLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_countdown_sound_summary_txt);
			((AppCompatImageView) mCountDownSoundLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_sound);
			countDownSoundBox = new AppCompatImageView(SettingActivity.this);
			countDownSoundBox.setScaleType(ScaleType.CENTER_INSIDE);
			countDownSoundBox.setImageResource(R.drawable.check_box_selector);
			mCountDownSoundLayout.addView(countDownSoundBox, layoutParams);
			countDownSoundBox.setSelected(CameraSettings.getInstance().isCountDownSoundEnabled());
			FrameLayout mFocusBeepLayout = (FrameLayout) findViewById(R.id.setting_item_focus_beep);
			mFocusBeepLayout.setOnClickListener(this);
			((TextView) mFocusBeepLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_focus_sound_primary_txt);
			((TextView) mFocusBeepLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_focus_sound_summary_txt);
			((AppCompatImageView) mFocusBeepLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_focus_sound);
			focusBeepBox = new AppCompatImageView(SettingActivity.this);
			focusBeepBox.setScaleType(ScaleType.CENTER_INSIDE);
			focusBeepBox.setImageResource(R.drawable.check_box_selector);
			mFocusBeepLayout.addView(focusBeepBox, layoutParams);
			focusBeepBox.setSelected(CameraSettings.getInstance().isFocusBeepEnabled());
			FrameLayout volumeKeyLayout = (FrameLayout) findViewById(R.id.setting_item_capture_with_volume_keys);
			volumeKeyLayout.setOnClickListener(this);
			((TextView) volumeKeyLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_volume_key_capture_primary_txt);
			((TextView) volumeKeyLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_volume_key_capture_summary_txt);
			((AppCompatImageView) volumeKeyLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_volume_key_to_capture);
			captureWithVolumeKeysBox = new AppCompatImageView(SettingActivity.this);
			captureWithVolumeKeysBox.setScaleType(ScaleType.CENTER_INSIDE);
			captureWithVolumeKeysBox.setImageResource(R.drawable.check_box_selector);
			volumeKeyLayout.addView(captureWithVolumeKeysBox, layoutParams);
			captureWithVolumeKeysBox.setSelected(CameraSettings.getInstance().isVolumeKeyCaptureEnabled());
			FrameLayout mVoiceControlLayout = (FrameLayout) findViewById(R.id.setting_item_voice_control);
			mVoiceControlLayout.setOnClickListener(this);
			((TextView) mVoiceControlLayout.findViewById(R.id.primary_txt)).setText(R.string.setting_voice_control_primary_text);
			((TextView) mVoiceControlLayout.findViewById(R.id.summary_txt)).setText(R.string.setting_voice_control_summary_text);
			((AppCompatImageView) mVoiceControlLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_voice_control);
			mVoiceControlBox = new AppCompatImageView(SettingActivity.this);
			mVoiceControlBox.setScaleType(ScaleType.CENTER_INSIDE);
			mVoiceControlBox.setImageResource(R.drawable.check_box_selector);
			mVoiceControlLayout.addView(mVoiceControlBox, layoutParams);
			// Unlike most getters here, this one takes the activity as a context argument.
			mVoiceControlBox.setSelected(CameraSettings.getInstance().isVoiceControlEnabled(this));
			FrameLayout hdPreviewLayout = (FrameLayout) findViewById(R.id.setting_item_hd_preview);
			hdPreviewLayout.setOnClickListener(this);
			((TextView) hdPreviewLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_hd_preview_primary_txt);
			((TextView) hdPreviewLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_hd_preview_summary_txt);
			((AppCompatImageView) hdPreviewLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_hd_preview);
			hdPreviewBox = new AppCompatImageView(SettingActivity.this);
			hdPreviewBox.setScaleType(ScaleType.CENTER_INSIDE);
			hdPreviewBox.setImageResource(R.drawable.check_box_selector);
			hdPreviewLayout.addView(hdPreviewBox, layoutParams);
			hdPreviewBox.setSelected(CameraSettings.getInstance().isHdPreviewEnabled());
			FrameLayout vinetteLayout = (FrameLayout) findViewById(R.id.setting_item_vignette);
			vinetteLayout.setOnClickListener(this);
			((TextView) vinetteLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_vignette_primary_txt);
			((TextView) vinetteLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_vignette_summary_txt);
			((AppCompatImageView) vinetteLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_vignette);
			vignetteBox = new AppCompatImageView(SettingActivity.this);
			vignetteBox.setScaleType(ScaleType.CENTER_INSIDE);
			vignetteBox.setImageResource(R.drawable.check_box_selector);
			vinetteLayout.addView(vignetteBox, layoutParams);
			vignetteBox.setSelected(CameraSettings.getInstance().isVignetteEnabled());
			FrameLayout mTiltShiftLayout = (FrameLayout) findViewById(R.id.setting_item_tilt_shift);
			mTiltShiftLayout.setOnClickListener(this);
			((TextView) mTiltShiftLayout.findViewById(R.id.primary_txt)).setText(R.string.settings_tilt_shift_primary_txt);
			((TextView) mTiltShiftLayout.findViewById(R.id.summary_txt)).setText(R.string.settings_tilt_shift_summary_txt);
			((AppCompatImageView) mTiltShiftLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_lensblur);
			mTiltShiftBox = new AppCompatImageView(SettingActivity.this);
			mTiltShiftBox.setScaleType(ScaleType.CENTER_INSIDE);
			mTiltShiftBox.setImageResource(R.drawable.check_box_selector);
			mTiltShiftLayout.addView(mTiltShiftBox, layoutParams);
			mTiltShiftBox.setSelected(CameraSettings.getInstance().isTiltShiftEnabled());

			mItemSdCard = (FrameLayout) findViewById(R.id.setting_item_sd_card);
			mItemSdCard.setOnClickListener(this);
			((TextView) mItemSdCard.findViewById(R.id.primary_txt)).setText(R.string.setting_storage_sdcard_primary_text);
			((TextView) mItemSdCard.findViewById(R.id.summary_txt)).setText(R.string.setting_storage_sdcard_summary_text);
			((AppCompatImageView) mItemSdCard.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_storage_sd_card);
			mSdCardBox = new AppCompatImageView(SettingActivity.this);
			// The SD card check mark is configured and attached only on API 21 and above, where
			// the document-tree grant is available.
			if (Build.VERSION.SDK_INT >= 21) {
				boolean eable = CameraSettings.getInstance().isSdcardPermissionRequired();
				boolean flagSdcard = CameraSettings.getInstance().isSdcardStorageEnabled();
				// When SD card writes need a granted permission, the row shows as checked only if
				// storage is enabled and at least one persisted URI permission exists. For
				// example, enabled storage with no persisted grant shows as unchecked.
				if (eable) {
					List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
					if (flagSdcard && !uriPermissions.isEmpty()) {
						flagSdcard = true;
					} else {
						flagSdcard = false;
					}
				}
				mSdCardBox.setScaleType(ScaleType.CENTER_INSIDE);
				mSdCardBox.setImageResource(R.drawable.check_box_selector);
				mItemSdCard.addView(mSdCardBox, layoutParams);
				mSdCardBox.setSelected(flagSdcard);
			}

			FrameLayout item_blur = (FrameLayout) findViewById(R.id.setting_item_blur);
			item_blur.setOnClickListener(this);
			TextView primaryTxt = (TextView) item_blur.findViewById(R.id.primary_txt);
			primaryTxt.setText(R.string.settings_blur_primary_txt);
			blurTxt = (TextView) item_blur.findViewById(R.id.summary_txt);
			((AppCompatImageView) item_blur.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_lensblur);
			int blurInt = CameraSettings.getInstance().getBlurLevel();
			// The summary text comes from DialogHelper for the stored blur level; the same level,
			// minus one, is used as the picker index in onClick.
			blurTxt.setText(DialogHelper.getBlurText(blurInt));

			FrameLayout mRecordLocationLayout = (FrameLayout) findViewById(R.id.setting_item_record_location);
			mRecordLocationLayout.setOnClickListener(this);
			((TextView) mRecordLocationLayout.findViewById(R.id.primary_txt)).setText(R.string.setting_record_location_primary_text);
			((TextView) mRecordLocationLayout.findViewById(R.id.summary_txt)).setText(R.string.setting_record_location_summary_text);
			((AppCompatImageView) mRecordLocationLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_location_watermark);
			mRecordLocationBox = new AppCompatImageView(SettingActivity.this);
			mRecordLocationBox.setScaleType(ScaleType.CENTER_INSIDE);
			mRecordLocationBox.setImageResource(R.drawable.check_box_selector);
			mRecordLocationLayout.addView(mRecordLocationBox, layoutParams);
			// Record location reads its stored value with the activity as context, like voice
			// control.
			mRecordLocationBox.setSelected(CameraSettings.getInstance().isRecordLocationEnabled(this));
			mLocationWaterMarkItem = (FrameLayout) findViewById(R.id.setting_item_location_water_mark);
			mLocationWaterMarkItem.setOnClickListener(this);
			((TextView) mLocationWaterMarkItem.findViewById(R.id.primary_txt)).setText(R.string.setting_location_stamp_primary_text);
			((TextView) mLocationWaterMarkItem.findViewById(R.id.summary_txt)).setText(R.string.setting_location_stamp_summary_text);
			((AppCompatImageView) mLocationWaterMarkItem.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_location_watermark);
			mLocationWaterMarkBox = new AppCompatImageView(SettingActivity.this);
			mLocationWaterMarkBox.setScaleType(ScaleType.CENTER_INSIDE);
			mLocationWaterMarkBox.setImageResource(R.drawable.check_box_selector);
			mLocationWaterMarkItem.addView(mLocationWaterMarkBox, layoutParams);
			// The watermark shows as checked only when record location is also on, even if its own
			// stored flag is true.
			mLocationWaterMarkBox.setSelected(CameraSettings.getInstance().isLocationWaterMarkEnabled() && mRecordLocationBox.isSelected());
			mLocationWaterMarkItem.setEnabled(mRecordLocationBox.isSelected());
			// With record location off, the watermark row is disabled and drawn at half opacity.
			mLocationWaterMarkItem.setAlpha(mRecordLocationBox.isSelected() ? 1.0f : 0.5f);


			FrameLayout mDateStampLayout = (FrameLayout) findViewById(R.id.setting_item_date_water_mark);
			mDateStampLayout.setOnClickListener(this);
			((TextView) mDateStampLayout.findViewById(R.id.primary_txt)).setText(R.string.setting_datestamp_primary_text);
			((TextView) mDateStampLayout.findViewById(R.id.summary_txt)).setText(R.string.setting_datestamp_summary_text);
			((AppCompatImageView) mDateStampLayout.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_date_watermark);
			mDateWaterMarkBox = new AppCompatImageView(SettingActivity.this);
			mDateWaterMarkBox.setScaleType(ScaleType.CENTER_INSIDE);
			mDateWaterMarkBox.setImageResource(R.drawable.check_box_selector);
			mDateStampLayout.addView(mDateWaterMarkBox, layoutParams);
			mDateWaterMarkBox.setSelected(CameraSettings.getInstance().isDateWaterMarkEnabled());

			mTimeFormatItem = (FrameLayout) findViewById(R.id.setting_item_time_format);
			mTimeFormatItem.setOnClickListener(this);
			mTimeFormatTxt = (TextView) findViewById(R.id.setting_item_time_format_summary_txt);
			// Shows the stored hour format as a number followed by a localized suffix, for example
			// 24 plus the suffix text.
			mTimeFormatTxt.setText(CameraSettings.getInstance().getTimeFormat() + getString(R.string.setting_time_format_summary_text));
			mDateFormatItem = (FrameLayout) findViewById(R.id.setting_item_date_format);
			mDateFormatItem.setOnClickListener(this);
			mDateFormatTxt = (TextView) findViewById(R.id.setting_item_date_format_summary_txt);
			// Lowercased so it matches the lowercase patterns offered by the date format picker.
			mDateFormatTxt.setText(CameraSettings.getInstance().getDateFormat().toLowerCase());
			// Needs mDateWaterMarkBox, mTimeFormatItem and mDateFormatItem to be set already, so
			// it has to stay after all three are created.
			setTimeAndDateItemEnable();

			FrameLayout item_pictureresolution = (FrameLayout) findViewById(R.id.setting_item_picture_resolution);
			item_pictureresolution.setOnClickListener(this);
			resolutionTxt = (TextView) item_pictureresolution.findViewById(R.id.summary_txt);
			// DialogHelper turns the stored resolution value into its summary text; the picker in
			// onClick uses that value minus one as its index.
			resolutionTxt.setText(DialogHelper.getResolutionText(CameraSettings.getInstance().getPictureResolution()));
			((TextView) item_pictureresolution.findViewById(R.id.primary_txt)).setText(R.string.settings_resolution_primary_txt);
			((AppCompatImageView) item_pictureresolution.findViewById(R.id.item_icon)).setImageResource(R.drawable.vector_photo_resolution);
			mediaMountedListener = new MediaMountedListener();
			// Registered only after the views exist; onDestroy removes it.
			MediaLoader.getInstance().addListener(mediaMountedListener);
		} else {
			Intent intent = new Intent(this, PermissionActivity.class);
			// Starts PermissionActivity in a new task and forwards any data URI from the launch
			// intent, so it is still available after the permissions are granted.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (getIntent() != null) {
				intent.setData(getIntent().getData());
			}
			startActivity(intent);
			// Finishing here leaves every view field null, so nothing else in this activity may
			// use them on this path.
			finish();
		}
	}

	/**
	 * Ties the time and date format rows to the date stamp check mark: enabled at full opacity
	 * when it is selected, disabled at half opacity when it is not. Call it after each change to
	 * that check mark.
	 */
	private void setTimeAndDateItemEnable() {
		boolean isStampEnable = mDateWaterMarkBox.isSelected();
		mTimeFormatItem.setAlpha(isStampEnable ? 1.0f : 0.5f);
		mTimeFormatItem.setEnabled(isStampEnable);
		mDateFormatItem.setAlpha(isStampEnable ? 1.0f : 0.5f);
		mDateFormatItem.setEnabled(isStampEnable);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Each new intent delivered to this running instance is passed to AdManager before the
		// superclass handles it.
		AdManager.handleIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Runs the plain superclass back handling first, without the guide check and RESULT_OK of
	 * onBackPressed, and then builds a file-access dialog whose OK action is ExitDialogOkListener.
	 */
	public void superOnBackPressed() {
		super.onBackPressed();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.libfile_access_title);
		builder.setMessage(R.string.libfile_access_message);
		builder.setPositiveButton(android.R.string.ok, new ExitDialogOkListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();

	}

	/**
	 * Only acts on API 21 and above. If the SD card root is not directly writable, it records that
	 * a permission is required and starts the grant flow; otherwise it just flips the storage flag
	 * and the check mark together.
	 */
	private void clickStorageSdcard() {
		if (Build.VERSION.SDK_INT >= 21) {
			boolean val = !SdcardManager.isRootWritable();
			CameraSettings.getInstance().setSdcardPermissionRequired(val);
			if (val) {
				// The guide is shown only while it has not been shown before; after that the
				// folder picker opens directly.
				grantSdcardPermission(!CameraSettings.getInstance().isSdcardGuideShown());
			} else {
				val = !CameraSettings.getInstance().isSdcardStorageEnabled();
				mSdCardBox.setSelected(val);
				CameraSettings.getInstance().setSdcardStorageEnabled(val);
			}
		}
	}

	/**
	 * With showTip set, covers the whole window with a new container holding FragmentGuide on the
	 * back stack and counts the showing. Otherwise it opens the system folder picker with request
	 * code 4, whose result is handled in onActivityResult.
	 */
	final void grantSdcardPermission(boolean showTip) {
		if (showTip) {
			FrameLayout fragmentViewLayout = new FrameLayout(this);
			// The id lets the fragment transaction below find this container; -1 in the layout
			// params is MATCH_PARENT on both axes.
			fragmentViewLayout.setId(R.id.fragment_view);
			((FrameLayout) getWindow().getDecorView()).addView(fragmentViewLayout,
					new ViewGroup.LayoutParams(-1, -1));
			int show = CameraSettings.getInstance().getSdcardGuideCount();
			// Raises the stored guide count by one each time the guide is shown, for example from
			// 0 to 1.
			CameraSettings.getInstance().setSdcardGuideCount(show + 1);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The tag is the class's simple name, which is how onBackPressed finds the guide
			// again.
			ft.replace(R.id.fragment_view, new FragmentGuide(), FragmentGuide.class.getSimpleName());
			ft.addToBackStack("");
			ft.commit();
		} else {
			// 4 is REQUEST_CODE_FOR_SD_CARD_PERMISSION, so the chosen tree is handled by the SD
			// card branch of onActivityResult.
			startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 4);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is REQUEST_CODE_FOR_COUNT_DOWN, used when TimerActivity is opened; the timer summary
		// is rebuilt from the stored delay using the same rule as in onCreate.
		if (requestCode == 1) {
			int mDelaySeconds = CameraSettings.getInstance().getTimerDelay();
			if (mDelaySeconds == 2 || mDelaySeconds == 5 || mDelaySeconds == 10) {
				mTimerTakeThree.setText(mDelaySeconds + "S");
			} else {
				mTimerTakeThree.setText(R.string.timer_off);
			}
		} else if (REQUEST_CODE_FOR_SD_CARD_PERMISSION == requestCode) {
			// resultCode is not checked here; a result is processed only when the intent carries
			// data.
			if (data != null) {
				Uri uri = data.getData();
				try {
					// The tree URI is accepted and a persistable read and write grant is taken
					// before storage is switched on. If either step throws, the failure toast is
					// shown and the storage flag and check mark stay as they were.
					SdcardManager.acceptTreeUri(uri);
					getContentResolver().takePersistableUriPermission(uri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					CameraSettings.getInstance().setSdcardStorageEnabled(true);
					mSdCardBox.setSelected(true);
					ToastUtils.show(this, R.string.sdcard_path_tip_success);
				} catch (Exception e) {
					ToastUtils.show(this, R.string.sdcard_path_tip_failed);
				}
			}
		}
	}


	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentGuide fragmentGuide = (FragmentGuide) fm.findFragmentByTag(FragmentGuide.class.getSimpleName());
		// While the SD card guide fragment is attached, the back key does nothing at all, so the
		// activity stays open.
		if (fragmentGuide != null) {
			return;
		}
		// Reports RESULT_OK to a caller that started this screen for a result.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		// Must match the addListener call in onCreate; on the redirect path the field is still
		// null here.
		MediaLoader.getInstance().removeListener(mediaMountedListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// Each toggle case flips its check view first and then stores the view's new state, so the
		// screen and CameraSettings always end up with the same value.
		switch (viewId) {
			case R.id.setting_item_guide_line:
				guideLineBox.setSelected(!guideLineBox.isSelected());
				CameraSettings.getInstance().setGridLineEnabled(guideLineBox.isSelected());
				return;
			case R.id.setting_item_quick_operate_photo:
				quickOperateBox.setSelected(!quickOperateBox.isSelected());
				CameraSettings.getInstance().setQuickOperateEnabled(quickOperateBox.isSelected());
				return;
			case R.id.setting_item_capture_sound:
				captureSoundBox.setSelected(!captureSoundBox.isSelected());
				CameraSettings.getInstance().setCaptureSoundEnabled(captureSoundBox.isSelected());
				return;
			case R.id.setting_item_capture_with_volume_keys:
				captureWithVolumeKeysBox.setSelected(!captureWithVolumeKeysBox.isSelected());
				CameraSettings.getInstance().setVolumeKeyCaptureEnabled(captureWithVolumeKeysBox.isSelected());
				return;
			case R.id.setting_item_front_mirror:
				mFrontMirrorBox.setSelected(!mFrontMirrorBox.isSelected());
				CameraSettings.getInstance().setFrontMirrorEnabled(mFrontMirrorBox.isSelected());
				return;
			case R.id.setting_item_count_down_take_three:
				// Opens TimerActivity with request code 1; the returned delay is shown by
				// onActivityResult.
				startActivityForResult(new Intent(this, TimerActivity.class), 1);
				return;
			case R.id.setting_item_focus_beep:
				focusBeepBox.setSelected(!focusBeepBox.isSelected());
				CameraSettings.getInstance().setFocusBeepEnabled(focusBeepBox.isSelected());
				return;
			case R.id.setting_item_count_down_sound:
				countDownSoundBox.setSelected(!countDownSoundBox.isSelected());
				CameraSettings.getInstance().setCountDownSoundEnabled(countDownSoundBox.isSelected());
				return;
			case R.id.setting_item_hd_preview:
				hdPreviewBox.setSelected(!hdPreviewBox.isSelected());
				CameraSettings.getInstance().setHdPreviewEnabled(hdPreviewBox.isSelected());
				return;
			case R.id.setting_item_vignette:
				vignetteBox.setSelected(!vignetteBox.isSelected());
				CameraSettings.getInstance().setVignetteEnabled(vignetteBox.isSelected());
				return;
			case R.id.setting_item_tilt_shift:
				mTiltShiftBox.setSelected(!mTiltShiftBox.isSelected());
				CameraSettings.getInstance().setTiltShiftEnabled(mTiltShiftBox.isSelected());
				return;
			case R.id.setting_item_location_water_mark:
				mLocationWaterMarkBox.setSelected(!mLocationWaterMarkBox.isSelected());
				CameraSettings.getInstance().setLocationWaterMarkEnabled(mLocationWaterMarkBox.isSelected());
				return;
			case R.id.setting_item_touch_take_shot:
				mTouchTakeShotBox.setSelected(!mTouchTakeShotBox.isSelected());
				CameraSettings.getInstance().setTouchShotEnabled(mTouchTakeShotBox.isSelected());
				return;
			case R.id.setting_item_record_location:
				// Without the location permissions, this asks for them with an explanation dialog
				// under request code 3 and leaves the toggle unchanged. onPermissionsGranted
				// clicks this row again once they are held.
				if (!PermissionManager.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					CommenMaterialDialog.Builder dialogBuilder = DialogHelper.createDialogBuilder(this);
					dialogBuilder.message = getString(R.string.m_permissions_location_ask);
					PermissionRequest.Builder builder = new PermissionRequest.Builder(this,
							REQUEST_CODE_FOR_RECORD_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
					builder.setDialogParams(dialogBuilder);
					PermissionManager.requestPermissions(builder.build());
				} else {
					mRecordLocationBox.setSelected(!mRecordLocationBox.isSelected());
					CameraSettings.getInstance().setRecordLocationEnabled(mRecordLocationBox.isSelected());
					// Turning record location off also clears the watermark check mark; turning it
					// back on restores whatever watermark flag is stored.
					mLocationWaterMarkBox.setSelected(mRecordLocationBox.isSelected() && CameraSettings.getInstance().isLocationWaterMarkEnabled());
					mLocationWaterMarkItem.setAlpha(mRecordLocationBox.isSelected() ? 1.0f : 0.5f);
					mLocationWaterMarkItem.setEnabled(mRecordLocationBox.isSelected());
				}
				return;
			case R.id.setting_item_date_water_mark:
				mDateWaterMarkBox.setSelected(!mDateWaterMarkBox.isSelected());
				CameraSettings.getInstance().setDateWaterMarkEnabled(mDateWaterMarkBox.isSelected());
				setTimeAndDateItemEnable();
				return;
			case R.id.setting_item_voice_control:
				// Same flow as record location, with audio recording permission and request code
				// 5.
				if (!PermissionManager.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
					CommenMaterialDialog.Builder dialogBuilder = DialogHelper.createDialogBuilder(this);
					dialogBuilder.message = getString(R.string.m_permissions_audio_ask);
					PermissionRequest.Builder builder = new PermissionRequest.Builder(this,
							REQUEST_CODE_FOR_VOICE_CONTROL,
							Manifest.permission.RECORD_AUDIO);
					builder.setDialogParams(dialogBuilder);
					PermissionManager.requestPermissions(builder.build());
				} else {
					mVoiceControlBox.setSelected(!mVoiceControlBox.isSelected());
					CameraSettings.getInstance().setVoiceControlEnabled(mVoiceControlBox.isSelected());
				}
				return;
			case R.id.setting_item_blur:
				CharSequence[] blurItems = {
						getString(R.string.settings_blur_summary_txt_n),
						getString(R.string.settings_blur_summary_txt_m),
						getString(R.string.settings_blur_summary_txt_h)};
				final AlertDialog.Builder blurBuilder = new AlertDialog.Builder(SettingActivity.this);
				blurBuilder.setTitle(R.string.settings_blur_primary_txt);
				// Stored blur levels 1 to 3 map to choice indices 0 to 2; for example, level 2
				// preselects the middle item. BlurSelectListener receives the item texts.
				blurBuilder.setSingleChoiceItems(blurItems, CameraSettings.getInstance().getBlurLevel() - 1, new BlurSelectListener(this, blurItems));
				blurBuilder.setNegativeButton(android.R.string.cancel, null);
				blurBuilder.show();
				return;
			case R.id.setting_item_time_format:
				CharSequence[] items = {"12", "24"};
				// A stored 12 preselects "12" at index 0; any other value preselects "24".
				int timeFormat = CameraSettings.getInstance().getTimeFormat() == 12 ? 0 : 1;
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle(R.string.setting_time_format_primary_text);
				builder.setSingleChoiceItems(items, timeFormat, new TimeFormatSelectListener(this));
				builder.setPositiveButton(R.string.cancel, null);
				builder.show();
				return;
			case R.id.setting_item_date_format:
				// These lowercase patterns double as the stored values, which is why the
				// comparison below lowercases the stored format.
				CharSequence[] dateFormallt = {"yyyy/mm/dd","dd/mm/yyyy","mm/dd/yyyy"};
				int t = 0;
				String date= CameraSettings.getInstance().getDateFormat();
				// Finds the stored format among the three patterns; if none matches, t stays 0 and
				// the first pattern is preselected.
				for (int in = 0; in < dateFormallt.length; in++){
					if (dateFormallt[in].equals(date.toLowerCase())){
						t = in;
						break;
					}
				}
				AlertDialog.Builder dat = new AlertDialog.Builder(SettingActivity.this);
				dat.setTitle(R.string.setting_date_format_primary_text);
				dat.setSingleChoiceItems(dateFormallt, t, new DateFormatSelectListener(this, dateFormallt));
				dat.setPositiveButton(R.string.cancel, null);
				dat.show();
				return;
			case R.id.setting_item_picture_resolution:
				CharSequence[] resolutionItems = {
						getString(R.string.settings_resolution_summary_txt_h),
						getString(R.string.settings_resolution_summary_txt_m),
						getString(R.string.settings_resolution_summary_txt_l)};
				final AlertDialog.Builder resolutionBuild = new AlertDialog.Builder(SettingActivity.this);
				resolutionBuild.setTitle(R.string.settings_resolution_primary_txt);
				// Stored resolutions 1 to 3 map to indices 0 to 2, in the order high, medium, low.
				resolutionBuild.setSingleChoiceItems(resolutionItems, CameraSettings.getInstance().getPictureResolution() - 1, new ResolutionSelectListener(this, resolutionItems));
				resolutionBuild.setNegativeButton(android.R.string.cancel, null);
				resolutionBuild.show();
				return;
			case R.id.setting_item_sd_card:
				clickStorageSdcard();
				return;
			case R.id.setting_item_gift:
				AppWallManager.getInstance().openAppWall(this);
				return;
			// Any click on a view without a listed id, including the toolbar navigation button,
			// acts as back.
			default:
				onBackPressed();
				return;
		}
	}

	/**
	 * Shows the SD card row and refreshes its check mark with the same persisted-grant rule as
	 * onCreate when b is true; otherwise hides the row entirely.
	 */
	public void isSdcardEnable(boolean b) {
		if (b) {
			mItemSdCard.setVisibility(View.VISIBLE);
			boolean eable = CameraSettings.getInstance().isSdcardPermissionRequired();
			boolean flagSdcard = CameraSettings.getInstance().isSdcardStorageEnabled();
			if (eable) {
				List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
				if (flagSdcard && !uriPermissions.isEmpty()) {
					flagSdcard = true;
				} else {
					flagSdcard = false;
				}
			}
			mSdCardBox.setSelected(flagSdcard);
		} else {
			mItemSdCard.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the raw result to PermissionManager, which calls back onPermissionsGranted or
		// onPermissionsDenied on this activity.
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		boolean flag = true;
		// For location and voice requests, the row is clicked again only when every needed
		// permission is now held, so the toggle runs its granted branch. If only part was granted,
		// for example coarse location without fine, control falls through to the denied dialog.
		if (requestCode == REQUEST_CODE_FOR_RECORD_LOCATION) {
			if (PermissionManager.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				findViewById(R.id.setting_item_record_location).callOnClick();
				return;
			}
		} else if (requestCode == REQUEST_CODE_FOR_VOICE_CONTROL) {
			if (PermissionManager.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
				findViewById(R.id.setting_item_voice_control).callOnClick();
				return;
			}
		} else {
			// Request codes other than location and voice are ignored here.
			flag = false;
		}
		if (flag) {
			onPermissionsDenied(requestCode, list);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		int titleResId;
		// Location requests get the location text; every other request code gets the audio text.
		if (requestCode == REQUEST_CODE_FOR_RECORD_LOCATION) {
			titleResId = R.string.m_permissions_location_ask_again;
		} else {
			titleResId = R.string.m_permissions_audio_ask_again;
		}
		CommenMaterialDialog.Builder dialogBuilder = DialogHelper.createDialogBuilder(this);
		dialogBuilder.message = getString(titleResId);
		PermissionDeniedDialog.Builder builder = new PermissionDeniedDialog.Builder(this);
		builder.setDialogParams(dialogBuilder);
		// Passes the original request code on to the denied dialog built by
		// PermissionDeniedDialog.
		builder.setRequestCode(requestCode);
		builder.build().show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every onPause is paired with the onResume report to SessionTracker.
		SessionTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionTracker.onResume(this);
		// Re-checked on every resume, so the SD card row follows the card's presence and any grant
		// made while away from this screen. The row shows only with a known root path on API 21
		// and above.
		boolean hasSd = !TextUtils.isEmpty(SdcardManager.rootPath);
		isSdcardEnable(hasSd && Build.VERSION.SDK_INT >= 21);
	}

	public void setActionBarHeight(View parentView) {
		// Below API 19 the status bar is not made translucent, so no spacer height is needed.
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		View marginTopView = parentView.findViewById(R.id.action_bar_margin_top);
		if (marginTopView != null) {
			LayoutParams laParams = marginTopView.getLayoutParams();
			// If the spacer has no layout params yet, one is created with MATCH_PARENT width; its
			// height is then set to the status bar height.
			if (laParams == null) {
				laParams = new LayoutParams(-1, 0);
			}
			laParams.height = ScreenUtil.getStatusBarHeight(this);
			marginTopView.setLayoutParams(laParams);
		}
	}

	class MediaMountedListener implements MediaLoader.DataListener {

	}

	/**
	 * Request codes: 1 and 4 are activity results, which onActivityResult and
	 * grantSdcardPermission also use as literals. 3 and 5 are runtime permission requests.
	 */
	public static final int REQUEST_CODE_FOR_COUNT_DOWN = 1;
	public static final int REQUEST_CODE_FOR_RECORD_LOCATION = 3;
	public static final int REQUEST_CODE_FOR_SD_CARD_PERMISSION = 4;
	public static final int REQUEST_CODE_FOR_VOICE_CONTROL = 5;
}
