/*
 * Builds and drives the on-screen controls of a time-lapse video mode: the camera preview, zoom
 * and exposure bars, torch, resolution, and a shared seek bar that edits either the frame interval
 * ("speed") or the duration. Every time-lapse choice is read from and written to
 * CameraPreferences, then mirrored into three places: the shared seek bar, the summary label
 * mTimeLapseInfo, and the recording timer's time-lapse ratio, which updateTimeLapse sets. The
 * interval "133" together with the duration "∞" is the pair that marks auto mode. Touch, gesture
 * and seek bar callbacks come back into this class, which calls CameraController directly and
 * hands shutter and recording actions to TimeLapseModule. Layout is placed at run time by
 * setupResolution, which keeps the preview hidden until its new size has been applied.
 */
package com.prisario.camerapro.module.timelapse;

import app.camera.CameraPreferences;
import app.camera.PhotoSaver;
import app.camera.PreviewLauncher;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import app.effect.FilterManager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.photoeditor.myview.rotate.Rotatable;

import com.prisario.camera.view.visible.VisibleChangedListener;
import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.module.CommonUI;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.ExposureSeekBar;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ProSeekBar;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.TimeLapsePromptView;
import com.prisario.camerapro.views.TimeLapseSeekBar;
import com.prisario.camerapro.views.VideoTimeView;
import com.prisario.camerapro.views.ZoomSeekBar;
import com.prisario.camerapro.views.rotate.RotateTextView;
import com.prisario.photoeditor.view.gesture.ScaleGestureDetector;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;

import java.nio.IntBuffer;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Serves as the listener for the zoom and exposure seek bars and for the overlay's gestures and
 * focus events, and handles view clicks in onClick.
 */
public class TimeLapseUI extends CommonUI implements SeekBar.OnSeekBarChangeListener, CameraOverlayView.GestureListener, CameraOverlayView.FocusListener {
    /**
     * One seek bar serves two lists: speed entries while mTimeLapseSpeedBtn is selected, and
     * duration values while mTimeLapseDurationBtn is selected. It is hidden when neither button is
     * selected.
     */
    public final TimeLapseSeekBar timeLapseSeekBar;
    final TextView mAeAfLockText;
    final TimeLapsePromptView mTimeLapsePrompt;
    AppCompatImageView mResumePauseBtn;
    ZoomSeekBar zoomSeekBar;
    ExposureSeekBar mExposureSeekBar;
    RotateTextView mZoomBtn;
    /**
     * Hides the exposure bar. It is posted with a 2000 ms delay by onLockExposureStart and
     * onStopTrackingTouch, and removed again by startFocus and onStartTrackingTouch, so touching
     * the bar keeps it on screen.
     */
    private final Runnable hideExposureLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            mExposureWrap.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * timeLapseSpeedValue and timeLapseSpeedValueEntries are used as parallel arrays: an index
     * found in the values picks the label in the entries. Duration values serve both as the stored
     * preference and as the text shown on the seek bar.
     */
    private final String[] timeLapseSpeedValue;
    private final String[] timeLapseDurationValue;
    private final String[] timeLapseSpeedValueEntries;
    public final TextView mTimeLapseInfo;
    private final LinearLayout timeLapseLayout;
    private final TextView mTimeLapseName;
    private final LinearLayout mTimeLapseControlContainer;
    private final AppCompatImageView mTimeLapseAutoBtn;
    private final AppCompatImageView mTimeLapseSpeedBtn;
    private final AppCompatImageView mTimeLapseDurationBtn;
    private final Resources res;
    private final AppCompatImageView mShootBtn;
    /**
     * The module that receives camera events, countdown completion, shutter presses and camera
     * switch requests from this UI.
     */
    private TimeLapseModule mTimeLapseModule;
    private VideoTimeView mRecordingTimeView;
    /**
     * Set by setupResolution to the shared bottom offset minus 40 dp, and used by
     * setRecordingTimeViewRotation for upright orientations. It stays 0 until setupResolution has
     * run.
     */
    private int mRecordingBottomMargin;

    public TimeLapseUI(CameraActivity activity, TimeLapseModule module, ViewGroup decorView) {
        super(activity, decorView);
        res = activity.getResources();
        mTimeLapseModule = module;
        mCameraView.setCameraListener(mTimeLapseModule);
        mCameraView.setFilter(FilterManager.getInstance().getCurrentFilter());
        // Shared by the zoom bar and the exposure wrapper. The time-lapse controls are hidden
        // while either of those is visible, and are shown again once both are hidden, unless a
        // recording is in progress.
        VisibleChangedListener changedListener = new VisibleChangedListener() {
            @Override
            public void onVisibleChanged() {
                if (zoomSeekBar.getVisibility() != View.VISIBLE && mExposureWrap.getVisibility() != View.VISIBLE) {
                    if (!CameraController.getInstance().isRecording()) {
                        timeLapseLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    timeLapseLayout.setVisibility(View.INVISIBLE);
                }
            }
        };
        mTimeLapseControlContainer = mRootView.findViewById(R.id.time_lapse_speed_duration_container);
        mAeAfLockText = mRootView.findViewById(R.id.ae_af_lock_text);
        zoomSeekBar = mRootView.findViewById(R.id.zoom_seekbar);
        zoomSeekBar.setOnVisiableChangedListener(changedListener);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        mExposureWrap.setOnVisiableChangedListener(changedListener);
        mExposureSeekBar = mRootView.findViewById(R.id.exposure_seek_bar);
        mExposureSeekBar.setThumb(VectorDrawableCompat.create(res, R.drawable.vector_exposure_bar_thumb, null));
        mExposureSeekBar.setOnSeekBarChangeListener(this);
        mOverlayView.setGestureListener(this);
        mOverlayView.setFocusListener(this);
        mOverlayView.setOnCountDownFinishedListener(module);
        mZoomBtn = mRootView.findViewById(R.id.zoom_btn);
        zoomSeekBar.bindText(mZoomBtn);
        mTimeLapseName = activity.findViewById(R.id.time_lapse_name);
        timeLapseLayout = mRootView.findViewById(R.id.time_lapse_seek_bar_layout);
        mTimeLapseAutoBtn = mRootView.findViewById(R.id.time_lapse_auto_btn);
        mTimeLapseAutoBtn.setOnClickListener(this);
        String duration = CameraPreferences.getInstance().getTimeLapseDuration();
        String interval = CameraPreferences.getInstance().getTimeLapseFrameInterval();
        // Auto is shown as selected only for the exact preference pair written by the auto button
        // in onClick.
        mTimeLapseAutoBtn.setSelected(duration.equals("∞") && interval.equals("133"));
        mTimeLapseSpeedBtn = mRootView.findViewById(R.id.time_lapse_speed_btn);
        mTimeLapseSpeedBtn.setOnClickListener(this);
        mTimeLapseDurationBtn = mRootView.findViewById(R.id.time_lapse_duration_btn);
        mTimeLapseDurationBtn.setOnClickListener(this);
        // These arrays must be loaded before the updateTimeLapseInfo call below and before any
        // seek bar callback, because both index into them.
        timeLapseSpeedValue = res.getStringArray(R.array.pref_video_time_lapse_frame_interval_entryvalues);
        timeLapseDurationValue = res.getStringArray(R.array.pref_video_time_lapse_duration_values);
        timeLapseSpeedValueEntries = res.getStringArray(R.array.pref_video_time_lapse_frame_interval_entries);
        mTimeLapseName.setText(R.string.time_lapse_speed);
        mTimeLapsePrompt = mRootView.findViewById(R.id.time_lapse_prompt);
        mTimeLapseInfo = mRootView.findViewById(R.id.time_lapse_info);
        timeLapseSeekBar = mRootView.findViewById(R.id.time_lapse_seek_bar);
        // The summary label is hidden while the seek bar is open, so every visibility change of
        // the bar rebuilds the label from the current preferences.
        timeLapseSeekBar.setOnVisibilityChangedListener(new TimeLapseSeekBar.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged2(boolean visible) {
                updateTimeLapseInfo(visible, CameraPreferences.getInstance().getTimeLapseFrameInterval(),
                        CameraPreferences.getInstance().getTimeLapseDuration());
            }
        });
        updateTimeLapseInfo(timeLapseSeekBar.getVisibility() == View.VISIBLE, interval, duration);
        // The bar is only opened by the speed or duration button, so "speed not selected" is
        // treated as duration mode. The selected index is written to the matching preference, and
        // the auto button state is recomputed.
        timeLapseSeekBar.setSelectListener(new ProSeekBar.SelectListener() {
            @Override
            public void onSelect(int index) {
                if (!mTimeLapseSpeedBtn.isSelected()) {
                    CameraPreferences.getInstance().setTimeLapseDuration(timeLapseDurationValue[index]);
                    String interval = CameraPreferences.getInstance().getTimeLapseFrameInterval();
                    // Duration index 0 combined with the interval "133" is treated as auto here,
                    // and the speed branch below uses the same rule from the other side.
                    boolean isAuto = index == 0 && interval.equals("133");
                    int selected = 0;
                    // Looks up the stored interval's position so the prompt can show its speed
                    // label. If no entry matches, index 0 is used.
                    for (int i = 0; i < timeLapseSpeedValue.length; i++) {
                        if (timeLapseSpeedValue[i].equals(interval)) {
                            selected = i;
                            break;
                        }
                    }
                    mTimeLapsePrompt.onDurationChanged(timeLapseDurationValue[index], timeLapseSpeedValueEntries[selected]);
                    mTimeLapseAutoBtn.setSelected(isAuto);
                } else {
                    CameraPreferences.getInstance().setTimeLapseFrameInterval(timeLapseSpeedValue[index]);
                    boolean isAuto = CameraPreferences.getInstance().getTimeLapseDuration().equals("∞") && index == 0;
                    mTimeLapsePrompt.onSpeedChanged(timeLapseSpeedValueEntries[index]);
                    // Only the speed branch calls updateTimeLapse, because the recording timer's
                    // ratio depends on the interval alone.
                    updateTimeLapse();
                    mTimeLapseAutoBtn.setSelected(isAuto);
                }
            }
        });
        // While a finger is on the time-lapse bar, the prompt is hidden 600 ms after the touch
        // begins. Releasing cancels any pending hide and shows the prompt again.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mTimeLapsePrompt.setVisibility(View.INVISIBLE);
            }
        };
        timeLapseSeekBar.setTouchEventListener(new TimeLapseSeekBar.TouchEventListener() {
            @Override
            public void onTouchStateChanged(boolean isTouching) {
                if (isTouching) {
                    mTimeLapsePrompt.postDelayed(runnable, 600);
                } else {
                    mTimeLapsePrompt.removeCallbacks(runnable);
                    mTimeLapsePrompt.setVisibility(View.VISIBLE);
                }
            }
        });
        mRecordingTimeView = mRootView.findViewById(R.id.recording_time_view);
        // The timer shows hundredths of a second and has no practical upper limit, since a
        // time-lapse can run with an unlimited duration.
        mRecordingTimeView.setDisplayCentiSeconds(true);
        mRecordingTimeView.setMaxTime(Integer.MAX_VALUE);
        // Must come after mRecordingTimeView is found, because updateTimeLapse sets its time-lapse
        // ratio.
        updateTimeLapse();
        // Hidden until setupResolution has applied the preview layout
        mCameraView.setAlpha(0);

        // Sets up exposure, zoom, torch and resolution for the stored camera. This ends in
        // setupResolution, which brings the preview back from alpha 0 after 700 ms.
        initControlView(CameraPreferences.getInstance().getCameraId());
        mShootBtn = mRootView.findViewById(R.id.video_shoot_btn);
        mShootBtn.setOnClickListener(this);
        mShutterBtn.setVisibility(View.VISIBLE);
        mShutterBtn.setMode(ShutterButton.ShutterMode.TIME_LAPSE);
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_default);
        // Tints the shutter icon with a colour state list built from the two given colours.
        ImageViewCompat.setImageTintList(mShutterBtn, ColorUtils.createColorStateList(0xFFF61D1D, 0xCCF61D1D));
        activity.getFloatingShutterBtn().setVisibility(View.GONE);
    }

    /**
     * Ignores the request while the camera is busy, capturing, not ready, unable to switch, or the
     * preview view is stopped. Otherwise the module reloads the control view.
     */
    private void onCameraSwitch() {
        if (CameraController.getInstance().isBusy() || mActivity.isCapturing() || !CameraController.getInstance().isCameraReady()
                || !CameraController.getInstance().getCapabilities().canSwitchCamera || mCameraView.isStop()) {
            return;
        }
        mTimeLapseModule.loadControlView();
    }

    /**
     * Places the recording timer for the given UI rotation. At 0 or 180 degrees it sits at the
     * bottom centre, using the margin computed by setupResolution. Any other rotation moves it to
     * a screen edge. Its bottom margin is the distance from the screen centre to the preview
     * centre. For example, screenHeight 2000 with preview top 200 and bottom 1640 gives 1000 - 920
     * = 80.
     */
    private void setRecordingTimeViewRotation(int rotation) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRecordingTimeView.getLayoutParams();
        if (rotation != 0 && rotation != 180) {
            params.bottomMargin = App.screenHeight / 2
                    - (previewLayout.getTop() + previewLayout.getBottom()) / 2;
            // Rotation 90 puts the timer on the right. Every other non-upright rotation puts it on
            // the left.
            params.gravity = Gravity.CENTER_VERTICAL | (rotation == 90 ? Gravity.RIGHT : Gravity.LEFT);
        } else {
            params.bottomMargin = mRecordingBottomMargin;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        mRecordingTimeView.setLayoutParams(params);
        mRecordingTimeView.setRotation(rotation);
    }

    /**
     * If the time-lapse bar was open, the tap only closes it and no focus starts. Otherwise it
     * resets exposure and focus, shows the exposure bar in place of the zoom bar, and focuses at
     * the touch point in preview-view coordinates. When focusAt returns false, the focus UI is
     * finished at once through notifyFinishFocus.
     */
    private void startFocus(float x, float y) {
        if (hiddenTimeLapseSeekBar()) return;
        mOverlayView.resetExposureValue();
        CameraController.getInstance().resetFocus();
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.setVisibility(View.VISIBLE);
        zoomSeekBar.setVisibility(View.INVISIBLE);
        boolean result = CameraController.getInstance().focusAt(true, x, y, mCameraView.getWidth(), mCameraView.getHeight());
        if (!result) {
            notifyFinishFocus();
        }
    }

    /**
     * Builds the summary as the first word of the speed label, then " | ", then either the
     * unlimited text or the duration followed by the minutes text. For example, duration "10"
     * gives "<word> | 10 <mins>". The label is hidden while auto is selected or the seek bar is
     * open. An interval that matches no value falls back to the last speed entry.
     */
    private void updateTimeLapseInfo(boolean isSeekBarVisible, String interval, String duration) {
        if (mTimeLapseAutoBtn.isSelected()) {
            mTimeLapseInfo.setVisibility(View.INVISIBLE);
        } else {
            mTimeLapseInfo.setVisibility(isSeekBarVisible ? View.INVISIBLE : View.VISIBLE);
            if (!isSeekBarVisible) {
                int selected = timeLapseSpeedValue.length - 1;
                for (int i = 0; i < timeLapseSpeedValue.length; i++) {
                    if (interval.equals(timeLapseSpeedValue[i])) {
                        selected = i;
                        break;
                    }
                }
                String text = timeLapseSpeedValueEntries[selected];
                int index = text.indexOf(' ');
                // Keeps only the text before the first space. A label without a space is used
                // whole.
                if (index >= 0) {
                    text = text.substring(0, index);
                }
                if (duration.equals("∞")) {
                    mTimeLapseInfo.setText(text + " | " + res.getString(R.string.setting_time_lapse_duration_unlimited));
                } else {
                    mTimeLapseInfo.setText(text + " | " + duration + " " + res.getString(R.string.setting_time_lapse_mins));
                }
            }
        }
    }

    /**
     * Undoes the hiding done by startCountDown, but only when neither the zoom bar nor the
     * exposure bar is taking the space.
     */
    @Override
    public void cancelCountDown() {
        super.cancelCountDown();
        if (mExposureWrap.getVisibility() != View.VISIBLE && zoomSeekBar.getVisibility() != View.VISIBLE) {
            timeLapseLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.time_lapse_module;
    }

    /**
     * Divides the timer's elapsed duration by the time-lapse ratio set in updateTimeLapse, then
     * truncates to long. For example, a duration of 60000 at ratio 30 gives 2000.
     */
    public long getVideoRecorderDuration() {
        return (long) (mRecordingTimeView.getDuration() / mRecordingTimeView.getTimeLapseSeconds());
    }

    /**
     * Closes the shared seek bar and deselects both buttons. It returns true only when the bar was
     * open, so a caller can treat the tap as already handled.
     */
    public boolean hiddenTimeLapseSeekBar() {
        if (timeLapseSeekBar.getVisibility() == View.VISIBLE) {
            mTimeLapseSpeedBtn.setSelected(false);
            mTimeLapseDurationBtn.setSelected(false);
            timeLapseSeekBar.setVisibility(View.INVISIBLE);
            mTimeLapseName.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Reverses showRecordUi: it restores the mode name, gallery, top bar and switch button, stops
     * and hides the timer, and resets the shutter. The time-lapse controls come back only when
     * neither the zoom bar nor the exposure bar is visible.
     */
    public void hideRecordUi() {
        moduleNameTextView.setVisibility(View.VISIBLE);
        mShootBtn.setVisibility(View.INVISIBLE);
        mRecordingTimeView.cancelCount();
        mRecordingTimeView.setAlpha(0f);
        mGalleryBtn.setVisibility(View.VISIBLE);
        mTopBar.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.top_bar_recording).setVisibility(View.INVISIBLE);
        mShutterBtn.stopTimeLapseAnim();
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_default);
        // The pause/resume button is looked up lazily in showRecordUi, so it may still be null
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mResumePauseBtn != null) mResumePauseBtn.setVisibility(View.INVISIBLE);
        mOverlayView.setShowFaceRect(true);
        if (mExposureWrap.getVisibility() != View.VISIBLE && zoomSeekBar.getVisibility() != View.VISIBLE) {
            timeLapseLayout.setVisibility(View.VISIBLE);
        }
        switchCameraBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Configures the controls for one camera id in a fixed order: exposure range, zoom support,
     * flash and torch, then resolution. A stored video size that is not in the camera's list is
     * replaced by the first listed size, so the list is expected to be non-empty.
     */
    public void initControlView(String cameraId) {
        setUpExposure(cameraId);
        float maxZoom = camera2Info.getMaxZoom(cameraId);
        if (maxZoom > 1f) {
            zoomSeekBar.postCallbacks(0);
            mZoomBtn.setText("1.0x");
            mOverlayView.setIsZoomSupport(true);
            zoomSeekBar.setMaxSpaces(maxZoom);
        } else {
            mOverlayView.setIsZoomSupport(false);
        }
        View topSpace = mRootView.findViewById(R.id.top_bar_torch_space);
        // Without a flash, the flash button, its spacer and the recording torch button are removed
        // from layout with GONE rather than just hidden.
        if (camera2Info.hasFlash(cameraId)) {
            mFlashBtn.setVisibility(View.VISIBLE);
            topSpace.setVisibility(View.VISIBLE);
            mTorchBtnRecording.setVisibility(View.VISIBLE);
            mTorchBtnRecording.setOnClickListener(this);
            setupTorchButton(CameraPreferences.getInstance().getTorchState(cameraId));
        } else {
            mFlashBtn.setVisibility(View.GONE);
            topSpace.setVisibility(View.GONE);
            mTorchBtnRecording.setVisibility(View.GONE);
        }
        Size resolution = CameraPreferences.getInstance().getVideoSize(cameraId);
        List<Size> sizeList = camera2Info.getVideoSizes(cameraId);
        if (!sizeList.contains(resolution)) {
            resolution = sizeList.get(0);
        }
        setupResolutionBtnIcon(resolution);
        // Passes width divided by height. For example, 1920x1080 gives about 1.7777778, which
        // setupResolution matches as 16:9.
        setupResolution((float) resolution.getWidth() / (float) resolution.getHeight());
        // A running preview is stopped on this thread and restarted with the chosen size on the
        // I/O pool, so a change of camera or size takes effect. A preview that is not running is
        // left alone.
        if (CameraController.getInstance().isPreviewing()) {
            CameraController.getInstance().stopPreview();
            final Size resolution2 = resolution;
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    CameraController.getInstance().startPreview(resolution2.getWidth(), resolution2.getHeight(), 0, 0);
                }
            });
        }
    }

    public boolean isTorchBtnShown() {
        return mFlashBtn.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.top_bar_setting) {
            SettingActivity.open(mActivity, mTimeLapseModule.getModuleNameRes());
        } else if (viewId == R.id.top_bar_flash || viewId == R.id.top_bar_torch_recording) {
            onClickTorch();
        } else if (viewId == R.id.zoom_btn) {
            // Toggles between 1x and 2x: any zoom other than 1 goes back to 1. The label shows the
            // value the controller actually applied, rounded to one decimal. For example, 1.96
            // becomes round(19.6) / 10 = 2.0, shown as "2.0x".
            float maxZoom = CameraController.getInstance().getZoom();
            maxZoom = CameraController.getInstance().setZoom((maxZoom != 1f) ? 1f : 2f);
            mZoomBtn.setText(Math.round(maxZoom * 10) / 10f + "x");
        } else if (viewId == R.id.top_bar_more) {
            onClickMore(v);
        } else if (viewId == R.id.video_pause_resume_btn) {
            // The selected state means paused. The timer and shutter animation pause or resume on
            // every version, while the recorder itself is paused only on Android N and later.
            if (!v.isSelected()) {
                mResumePauseBtn.setSelected(true);
                mRecordingTimeView.pauseCount();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) CameraController.getInstance().pauseRecording();
                mShutterBtn.pauseTimeLapseAnim();
            } else {
                mResumePauseBtn.setSelected(false);
                mRecordingTimeView.continueCount();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) CameraController.getInstance().resumeRecording();
                mShutterBtn.startTimeLapseAnim();
            }
        } else if (viewId == R.id.top_bar_timer) {
            onTimerClick();
        } else if (viewId == R.id.top_bar_resolution) {
            onClickResolution(v, true);
        } else if (viewId == R.id.time_lapse_auto_btn) {
            // Acts only when auto is not already selected, so tapping it again changes nothing. It
            // writes the auto pair, moves the bar to index 0, hides the summary and refreshes the
            // timer ratio through updateTimeLapse.
            if (!v.isSelected()) {
                v.setSelected(true);
                CameraPreferences.getInstance().setTimeLapseFrameInterval("133");
                CameraPreferences.getInstance().setTimeLapseDuration("∞");
                timeLapseSeekBar.updateSelectX(0);
                mTimeLapseInfo.setVisibility(View.INVISIBLE);
                updateTimeLapse();
            }
        } else if (viewId == R.id.time_lapse_speed_btn || viewId == R.id.time_lapse_duration_btn) {
            // A second tap on the already selected button closes the bar. Tapping the other button
            // switches the bar to that list. The stored value's index is searched, and an
            // unmatched duration falls back to the last entry.
            String[] data;
            int selected = 0;
            if (viewId == R.id.time_lapse_speed_btn) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    timeLapseSeekBar.setVisibility(View.INVISIBLE);
                    mTimeLapseName.setVisibility(View.INVISIBLE);
                    return;
                }
                mTimeLapseDurationBtn.setSelected(false);
                v.setSelected(true);
                String interval = CameraPreferences.getInstance().getTimeLapseFrameInterval();
                selected = timeLapseSpeedValue.length;
                for (int i = 0; i < timeLapseSpeedValue.length; i++) {
                    if (interval.equals(timeLapseSpeedValue[i])) {
                        selected = i;
                        break;
                    }
                }
                data = timeLapseSpeedValueEntries;
                timeLapseSeekBar.setVisibility(View.VISIBLE);
                mTimeLapseName.setText(R.string.time_lapse_speed);
                mTimeLapseName.setVisibility(View.VISIBLE);
            } else {
                if (v.isSelected()) {
                    v.setSelected(false);
                    timeLapseSeekBar.setVisibility(View.INVISIBLE);
                    mTimeLapseName.setVisibility(View.INVISIBLE);
                    return;
                }
                mTimeLapseSpeedBtn.setSelected(false);
                v.setSelected(true);
                String interval = CameraPreferences.getInstance().getTimeLapseDuration();
                selected = timeLapseDurationValue.length - 1;
                for (int i = 0; i < timeLapseDurationValue.length; i++) {
                    if (interval.equals(timeLapseDurationValue[i])) {
                        selected = i;
                        break;
                    }
                }
                data = timeLapseDurationValue;
                timeLapseSeekBar.setVisibility(View.VISIBLE);
                mTimeLapseName.setText(R.string.time_lapse_duration);
                mTimeLapseName.setVisibility(View.VISIBLE);
            }
            // The data must be set before updateSelectX, so that the index refers to the newly
            // shown list.
            timeLapseSeekBar.setData(data);
            timeLapseSeekBar.updateSelectX(selected);
        } else if (viewId == R.id.switch_camera_btn) {
            onCameraSwitch();
        } else if (viewId == R.id.shutter_btn) {
            // Taps that arrive while the controller is busy are dropped.
            if (!CameraController.getInstance().isBusy()) {
                mTimeLapseModule.onShutterPressed();
                mActivity.updateCLickShutterTime();
            }
        } else if (viewId == R.id.video_shoot_btn) {
            // Takes a still picture during recording. A shutter flash animation is drawn over the
            // preview bounds, the frame is read from the preview, and then on the I/O pool the
            // pixels are flipped vertically, mirrored horizontally unless front camera mirroring
            // is on, rotated by the device orientation modulo 360, and saved as a JPEG.
            mActivity.getShootView().setTop(previewLayout.getTop());
            mActivity.getShootView().setBottom(previewLayout.getBottom());
            mActivity.getShootView().startAnimator();
            mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
                @Override
                public void onShot(final IntBuffer buf, final int width, final int height) {
                    ThreadPools.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            b.copyPixelsFromBuffer(buf);
                            Matrix matrix = new Matrix();
                            matrix.setScale(1f, -1f);
                            if (!CameraPreferences.getInstance().isFrontCameraMirror()) {
                                matrix.postScale(-1f, 1f);
                            }
                            matrix.postRotate(CameraController.getInstance().getOrientation() % 360);
                            Bitmap temp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                            PhotoSaver.saveBitmapAsJpeg(temp, mActivity, null, null);
                        }
                    });
                }
            });
        } else if (viewId == R.id.module_name) {
            mActivity.startModule(ModuleType.PHOTO);
        } else if (viewId == R.id.gallery_btn) {
            PreviewLauncher.openLastPhotoPreview(mActivity);
        }
    }

    /**
     * Flinging toward filters has no effect in this mode.
     */
    @Override
    public void onFlingOpenFilter() {

    }

    @Override
    public void onFlingSwitchCamera() {
        onCameraSwitch();
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        // Re-reads every string this class sets itself, so a language change shows up without
        // rebuilding the views.
        mTimeLapseName.setText(mTimeLapseSpeedBtn.isSelected() ? R.string.time_lapse_speed : R.string.time_lapse_duration);
        mAeAfLockText.setText(R.string.ae_af_lock);
        updateTimeLapseInfo(timeLapseSeekBar.getVisibility() == View.VISIBLE, CameraPreferences.getInstance().getTimeLapseFrameInterval(),
                CameraPreferences.getInstance().getTimeLapseDuration());
    }

    @Override
    public void onLockExposureStart() {
        // Restarts the 2 second countdown for hiding the exposure bar, dropping any earlier
        // pending hide.
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
    }

    @Override
    public void onLongPress(float x, float y) {
        // A long press shows the AE/AF lock text, while a single tap hides it before focusing.
        mAeAfLockText.setVisibility(View.VISIBLE);
        startFocus(x, y);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == mExposureSeekBar) {
            if (fromUser) {
                // Integer division turns the tenth-step progress into whole steps: progress 0 to 9
                // gives 0, and 25 gives 2. The bar's theme follows whether the compensation read
                // back is 0.
                CameraController.getInstance().setExposureCompensation(progress / 10);
                int compensation = CameraController.getInstance().getExposureCompensation();
                mExposureSeekBar.updateTheme(compensation == 0);
            }
        } else if (seekBar == zoomSeekBar) {
            if (fromUser) {
                float maxZoom = CameraController.getInstance().getCapabilities().getMaxZoom(CameraController.getInstance().getCameraId());
                // Maps progress 0 to 100 linearly onto zoom 1 to maxZoom. For example, maxZoom 8
                // and progress 50 give 0.5 * 7 + 1 = 4.5.
                float step = progress / 100f * (maxZoom - 1f) + 1f;
                float zoom = CameraController.getInstance().setZoom(step);
                mZoomBtn.setText(Math.round(zoom * 10) / 10f + "x");
            }
        }
    }

    @Override
    public void onResetExposureValue() {
        // The middle of the bar stands for no exposure offset, matching the range set in
        // setUpExposure.
        int max = mExposureSeekBar.getMax();
        mExposureSeekBar.setProgress(max / 2);
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        String cameraId = CameraController.getInstance().getCameraId();
        float maxZoom = camera2Info.getMaxZoom(cameraId);
        float zoom = CameraController.getInstance().scaleZoom(detector.getScaleFactor());
        mZoomBtn.setText(Math.round(zoom * 10) / 10f + "x");
        // Inverts the mapping used in onProgressChanged, so the bar follows pinch zoom. For
        // example, zoom 4.5 with maxZoom 8 gives 3.5 / 7 * 100 = 50.
        int progress = (int) ((zoom - 1f) / (maxZoom - 1f) * 100f);
        zoomSeekBar.setProgress(progress);
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {
        // Pinching shows the zoom bar in place of the exposure bar. Any pending auto-hide is
        // cancelled until onScaleEnd schedules one again after 2500 ms.
        zoomSeekBar.removeCallbacks();
        zoomSeekBar.setVisibility(View.VISIBLE);
        mExposureWrap.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        zoomSeekBar.postCallbacks(2500);
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        // With touch-to-shoot on, a tap acts as the shutter. When isCountDownFinish returns false,
        // the tap instead cancels the countdown and starts recording at once. With touch-to-shoot
        // off, the tap focuses.
        if (CameraPreferences.getInstance().isTouchTakeShoot()) {
            if (isCountDownFinish()) {
                mTimeLapseModule.onShutterPressed();
            } else {
                cancelCountDown();
                mTimeLapseModule.startRecording();
            }
        } else {
            mOverlayView.startFocusAnim(x, y);
            mAeAfLockText.setVisibility(View.INVISIBLE);
            startFocus(x, y);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching either bar cancels its pending auto-hide, so the bar stays visible while it is
        // being dragged.
        if (seekBar == mExposureSeekBar) {
            mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        } else if (seekBar == zoomSeekBar) {
            zoomSeekBar.removeCallbacks();
            zoomSeekBar.setVisibility(View.VISIBLE);
            mExposureWrap.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == mExposureSeekBar) {
            mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
            // When the bar is showing its theme colour, the colour is reset 500 ms after release,
            // and the overlay ends its exposure state.
            if (mExposureSeekBar.isThemeColor()) {
                mExposureWrap.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExposureSeekBar.updateTheme(false);
                        mExposureSeekBar.invalidate();
                    }
                }, 500);
                mOverlayView.stopExposure();
            }
        } else if (seekBar == zoomSeekBar) {
            zoomSeekBar.postCallbacks(2500);
        }
    }

    /**
     * A maximum exposure of 0 or less is treated as unsupported, and the exposure bar is removed.
     * Otherwise the bar spans the compensation range in tenths. For example, -4 to 4 gives a max
     * of 80, so the middle is 40. Focus lock is cleared, and the focus cancel is posted through
     * runOnUiThread so it runs on the UI thread.
     */
    public void setUpExposure(String cameraId) {
        int maxExposure = camera2Info.getMaxExposure(cameraId);
        int minExposure = camera2Info.getMinExposure(cameraId);

        mOverlayView.supportExposure(maxExposure > 0);
        if (maxExposure > 0) {
            mExposureSeekBar.setMax((maxExposure - minExposure) * 10);
            mOverlayView.resetExposureValue();
        } else {
            mExposureWrap.setVisibility(View.GONE);
        }
        mOverlayView.setLockFocus(false);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOverlayView.cancelFocus(false);
                mAeAfLockText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * rate is the video width over height, and the preview is the full screen width tall by width
     * times rate. For example, width 1080 at rate 1.3333334 gives 1440. The same bottom offset
     * anchors the exposure bar and zoom bar, the zoom button (plus 56 dp), the recording timer
     * (minus 40 dp) and the time-lapse layout (plus 4 dp). The ratio is matched by exact float
     * equality.
     */
    public void setupResolution(float rate) {
        final FrameLayout.LayoutParams params = resetPreviewLayoutParams();
        int shutterBtnHeight = mActivity.getShutterBtnDefaultHeight();
        final float remainSpace = calculateRemainDisposableSpace(screenRate, shutterBtnHeight);
        updateShutterLayout(remainSpace);
        final int value24dp = DensityUtils.dp2px(mActivity, 24.0f);
        // Clears the shutter button plus 24 dp and any positive leftover space. For example, a 200
        // px button, 72 px for 24 dp and a leftover of 50 give 322.
        final int bottomOffset = (int) (shutterBtnHeight + value24dp + (remainSpace > 0 ? remainSpace : 0));
        final int value4dp = DensityUtils.dp2px(mActivity, 4.0f);
        final int topMargin = ScreenUtils.getStatusBarHeight(mActivity);
        params.width = App.screenWidth;
        params.height = (int) (params.width * rate);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mExposureWrap.getLayoutParams();
        layoutParams.bottomMargin = bottomOffset;
        mExposureWrap.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) zoomSeekBar.getLayoutParams();
        layoutParams.bottomMargin = bottomOffset;
        zoomSeekBar.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) mZoomBtn.getLayoutParams();
        layoutParams.bottomMargin = bottomOffset + DensityUtils.dp2px(mActivity, 56.0f);
        mZoomBtn.setLayoutParams(layoutParams);
        mRecordingBottomMargin = bottomOffset - DensityUtils.dp2px(mActivity, 40.0f);
        layoutParams = (FrameLayout.LayoutParams) timeLapseLayout.getLayoutParams();
        layoutParams.bottomMargin = bottomOffset + DensityUtils.dp2px(mActivity, 4.0f);
        timeLapseLayout.setLayoutParams(layoutParams);

        params.bottomMargin = 0;
        if (rate == 1.7777778f) {
            // 16:9
            calculate16X9Rate(params);
        } else if (rate == 1.3333334f) {
            // 4:3
            calculate4X3Rate(params, shutterBtnHeight);
        } else {
            // other ratios
            float idealHeight = App.screenWidth * 3f / 2;
            // Other ratios are placed by comparing the available height with an ideal height of
            // 1.5 screen widths, in three tiers. Top-aligned under the status bar, with a third of
            // any spare height added above. Top-aligned at 0 if only the tighter estimate fits.
            // Otherwise bottom-aligned above the navigation bar.
            int h = (int) (App.screenHeight - shutterBtnHeight - remainSpace / 2 - topMargin);
            if (h > idealHeight) {
                params.gravity = Gravity.TOP;
                if (remainSpace > value4dp) {
                    float space = h - idealHeight;
                    if (space > value4dp) {
                        // a third of the free space above the preview
                        params.topMargin = (int) (topMargin + (space / 3));
                    } else {
                        params.topMargin = topMargin - value4dp;
                    }
                } else {
                    params.topMargin = topMargin;
                }
            } else {
                h = (int) (App.screenHeight - shutterBtnHeight - remainSpace - value24dp);
                if (h > idealHeight) {
                    params.gravity = Gravity.TOP;
                    params.topMargin = 0;
                } else {
                    int bn = ScreenUtils.getNavigationBarHeight(mActivity);
                    h = App.screenHeight - topMargin;
                    if (remainSpace > 0) {
                        h = (int) (h - remainSpace / 2 - bn);
                    } else {
                        h = h - bn;
                    }
                    params.gravity = Gravity.BOTTOM;
                    if (h > idealHeight && remainSpace > 0) {
                        params.bottomMargin = (int) (bn + remainSpace / 4);
                    } else {
                        params.bottomMargin = bn;
                    }
                }
            }
        }

        // The current frame is grabbed first and used as a blurred placeholder while the preview
        // resizes. If the preview is already at alpha 0, as on the first call from the
        // constructor, a null bitmap is passed. The new layout is applied on the UI thread and the
        // preview becomes visible again after 700 ms.
        mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer buf, final int width, final int height) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap b = null;
                        if (mCameraView.getAlpha() != 0) {
                            mCameraView.setAlpha(0);
                            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            b.copyPixelsFromBuffer(buf);
                        }
                        mActivity.setBlurBitmap(b, params, true);
                        previewLayout.setLayoutParams(params);
                        // Runs after the layout pass, so previewLayout.getTop reflects the new
                        // params. The summary and prompt are placed no higher than the status bar.
                        mCameraView.post(new Runnable() {
                            @Override
                            public void run() {
                                int previewTop = previewLayout.getTop();
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTimeLapseInfo.getLayoutParams();
                                layoutParams.topMargin = Math.max(previewTop, topMargin);
                                mTimeLapseInfo.setLayoutParams(layoutParams);
                                layoutParams = (FrameLayout.LayoutParams) mTimeLapsePrompt.getLayoutParams();
                                layoutParams.topMargin = Math.max(previewTop, topMargin);
                                mTimeLapsePrompt.setLayoutParams(layoutParams);
                                layoutParams = (FrameLayout.LayoutParams) mAeAfLockText.getLayoutParams();
                                // The lock text sits 12 dp below the preview top when that top is
                                // at or just below the status bar, within 1.5 text heights.
                                // Otherwise it sits 6 dp below the status bar.
                                if (previewTop >= topMargin && !(previewTop > topMargin + mAeAfLockText.getHeight() * 1.5f)) {
                                    layoutParams.topMargin = previewTop + DensityUtils.dp2px(mActivity, 12.0f);
                                } else {
                                    layoutParams.topMargin = topMargin + DensityUtils.dp2px(mActivity, 6.0f);
                                }
                                mAeAfLockText.setLayoutParams(layoutParams);
                                mAeAfLockText.setAlpha(1f);
                            }
                        });
                        mCameraView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCameraView.setAlpha(1);
                            }
                        }, 700);
                    }
                });
            }
        });
    }

    /**
     * Chooses the icon from the frame height. Above 1088 gives the 4K icon. 1080 or 1088 gives
     * 1080p. 720 gives 720p. 480 gives the VGA icon at width 640 and 480p otherwise. Any other
     * height leaves the current icon unchanged.
     */
    public void setupResolutionBtnIcon(Size size) {
        int height = size.getHeight();
        if (height > 1088) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_4k);
        } else if (height == 1080 || height == 1088) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_1080_p);
        } else if (height == 720) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_720p);
        } else if (height == 480) {
            if (size.getWidth() == 640) {
                mResolutionBtn.setImageResource(R.drawable.vector_resolution_vga);
            } else {
                mResolutionBtn.setImageResource(R.drawable.vector_resolution_480p);
            }
        }
    }

    /**
     * Switches the screen into recording mode: it starts the timer, shows the in-recording top bar
     * and still-shot button, and hides navigation, the camera switch and the time-lapse controls.
     * The pause/resume button exists only on Android N and later, and is looked up once and then
     * reused.
     */
    public void showRecordUi() {
        moduleNameTextView.setVisibility(View.INVISIBLE);
        mShootBtn.setVisibility(View.VISIBLE);
        mRecordingTimeView.startCount();
        mRecordingTimeView.setAlpha(1f);
        mGalleryBtn.setVisibility(View.INVISIBLE);
        mTopBar.setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.top_bar_recording).setVisibility(View.VISIBLE);
        mShutterBtn.startTimeLapseAnim();
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_recording);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mResumePauseBtn == null) {
                mResumePauseBtn = mActivity.findViewById(R.id.video_pause_resume_btn);
                mResumePauseBtn.setOnClickListener(this);
            }
            mResumePauseBtn.setVisibility(View.VISIBLE);
            // A new recording always starts in the not-paused state.
            mResumePauseBtn.setSelected(false);
        }
        mOverlayView.setShowFaceRect(false);

        timeLapseLayout.setVisibility(View.INVISIBLE);
        switchCameraBtn.setVisibility(View.INVISIBLE);
        // Re-applies the timer's current rotation so its position uses the margins from the latest
        // setupResolution.
        setRecordingTimeViewRotation((int) mRecordingTimeView.getRotation());
    }

    @Override
    public void startCountDown(int second) {
        super.startCountDown(second);
        timeLapseLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void uiRotate(int rotation, boolean animation) {
        super.uiRotate(rotation, animation);
        mTorchBtnRecording.uiRotate(rotation, animation);
        mZoomBtn.uiRotate(rotation, animation);
        // Rotates only the children that implement Rotatable; other views in the container keep
        // their orientation.
        if (mTimeLapseControlContainer != null && mTimeLapseControlContainer.getChildCount() > 0) {
            for (int i = 0; i < mTimeLapseControlContainer.getChildCount(); i++) {
                View child = mTimeLapseControlContainer.getChildAt(i);
                if (child instanceof Rotatable) {
                    ((Rotatable) child).uiRotate(rotation, animation);
                }
            }
        }
        setRecordingTimeViewRotation(rotation);
    }

    /**
     * Recomputes everything that depends on the stored interval and duration: the timer ratio, the
     * open seek bar list and its position, the auto state, and the summary text. Integer.parseInt
     * throws NumberFormatException if the stored interval is not a whole number.
     */
    public void updateTimeLapse() {
        String interval = CameraPreferences.getInstance().getTimeLapseFrameInterval();
        String duration = CameraPreferences.getInstance().getTimeLapseDuration();
        int count = Integer.parseInt(interval);
        // Interval 133 uses a fixed ratio of 4. Any other interval in ms gives 30 / (1000 /
        // interval). For example, 1000 gives 30 and 500 gives 15.
        mRecordingTimeView.setTimeLapseSeconds(count == 133 ? 4 : (float) (30.0 / (1000.0 / count)));
        if (mTimeLapseSpeedBtn.isSelected()) {
            int selected = timeLapseSpeedValue.length;
            for (int i = 0; i < timeLapseSpeedValue.length; i++) {
                if (interval.equals(timeLapseSpeedValue[i])) {
                    selected = i;
                    break;
                }
            }
            timeLapseSeekBar.setVisibility(View.VISIBLE);
            mTimeLapseName.setText(R.string.time_lapse_speed);
            mTimeLapseName.setVisibility(View.VISIBLE);
            timeLapseSeekBar.setData(timeLapseSpeedValueEntries);
            timeLapseSeekBar.updateSelectX(selected);
        } else if (mTimeLapseDurationBtn.isSelected()) {
            int selected = timeLapseDurationValue.length - 1;
            for (int i = 0; i < timeLapseDurationValue.length; i++) {
                if (duration.equals(timeLapseDurationValue[i])) {
                    selected = i;
                    break;
                }
            }
            timeLapseSeekBar.setVisibility(View.VISIBLE);
            mTimeLapseName.setText(R.string.time_lapse_duration);
            mTimeLapseName.setVisibility(View.VISIBLE);
            timeLapseSeekBar.setData(timeLapseDurationValue);
            timeLapseSeekBar.updateSelectX(selected);
        }
        // Unlike updateTimeLapseInfo, this fallback for an interval that matches no value is speed
        // index 0.
        boolean isAuto = duration.equals("∞") && interval.equals("133");
        mTimeLapseAutoBtn.setSelected(isAuto);
        if (isAuto) {
            mTimeLapseInfo.setVisibility(View.INVISIBLE);
        } else {
            if (timeLapseSeekBar.getVisibility() != View.VISIBLE) {
                mTimeLapseInfo.setVisibility(View.VISIBLE);
                int selected = 0;
                for (int i = 0; i < timeLapseSpeedValue.length; i++) {
                    if (interval.equals(timeLapseSpeedValue[i])) {
                        selected = i;
                        break;
                    }
                }
                String text = timeLapseSpeedValueEntries[selected];
                int index = text.indexOf(' ');
                if (index >= 0) {
                    text = text.substring(0, index);
                }
                if (duration.equals("∞")) {
                    mTimeLapseInfo.setText(text + " | " + res.getString(R.string.setting_time_lapse_duration_unlimited));
                } else {
                    mTimeLapseInfo.setText(text + " | " + duration + " " + res.getString(R.string.setting_time_lapse_mins));
                }
            }
        }
    }
}
