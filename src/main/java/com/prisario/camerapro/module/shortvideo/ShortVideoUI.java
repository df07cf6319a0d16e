/*
 * Drives the on-screen controls of the short-video capture mode: it links the camera view, the
 * overlay gestures, the seek bars and the buttons to the shared camera controller, the stored
 * preferences and the short-video module that starts and stops recording. Clicks arrive in one
 * onClick that branches on the view id, and each seek bar event goes to one set of handlers that
 * tell the bars apart by identity. The zoom bar, the exposure bar and the duration label share
 * screen space. One shared hide runnable and the visibility listener keep the label hidden while
 * either bar is visible. setupResolution computes the preview size and every bottom margin,
 * including the one the recording timer uses when it is rotated.
 */
package com.prisario.camerapro.module.shortvideo;

import app.camera.CameraPreferences;
import app.camera.PhotoSaver;
import app.camera.PreviewLauncher;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import app.camera2.CameraUtils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.camera.view.visible.VisibleChangedListener;
import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.module.FilterUI;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.views.BlurView;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.ExposureSeekBar;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.VerticalSeekBar;
import com.prisario.camerapro.views.VideoTimeView;
import com.prisario.camerapro.views.ZoomSeekBar;
import com.prisario.camerapro.views.rotate.RotateImageView;
import com.prisario.camerapro.views.rotate.RotateTextView;
import com.prisario.photoeditor.view.gesture.ScaleGestureDetector;
import com.lb.library.DensityUtils;
import com.lb.library.ColorUtils;

import java.nio.IntBuffer;

import adjust.VignetteFilter;
import filter.GpuFilter;
import blur.BlurFilter;

import photo.selfie.beauty.candy.camera.R;

/**
 * Besides the base filter UI, this class receives seek bar changes, pinch, fling, tap and
 * long-press gestures, and focus or exposure events from the overlay view.
 */
public class ShortVideoUI extends FilterUI implements SeekBar.OnSeekBarChangeListener,
        CameraOverlayView.GestureListener, CameraOverlayView.FocusListener {

    /**
     * Label shown after a long-press focus lock and hidden after a normal tap focus;
     * setupResolution positions it against the preview top.
     */
    private final TextView mAeAfLockText;
    ZoomSeekBar zoomSeekBar;
    ExposureSeekBar mExposureSeekBar;
    RotateTextView mShortVideoDuration;
    RotateImageView mResumePauseBtn;
    RotateTextView mZoomBtn;
    View mShootBtn;
    private VideoTimeView mRecordingTimeView;
    private ShortVideoCameraModule mShortVideoModule;
    /**
     * Bottom margin the recording timer uses at 0 or 180 degrees; set in setupResolution, read in
     * setRecordingTimeViewRotation.
     */
    private int mRecordingBottomMargin;
    private final VerticalSeekBar mVerticalSeekBar;
    private final BlurView mBlurView;
    /**
     * Shared hide timer for the exposure bar. Callers remove it before posting it again, so only
     * one hide is pending and each new touch restarts the 2000 ms delay.
     */
    private Runnable hideExposureLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            mExposureWrap.setVisibility(View.INVISIBLE);
        }
    };

    public ShortVideoUI(CameraActivity activity, ShortVideoCameraModule shortVideoModule, ViewGroup dialogLayout) {
        super(activity, dialogLayout);
        mShortVideoModule = shortVideoModule;
        mCameraView.setCameraListener(shortVideoModule);
        zoomSeekBar = mRootView.findViewById(R.id.zoom_seekbar);
        // One listener attached to both the zoom bar and the exposure wrapper. The duration label
        // is shown only when neither of them is visible, no video is recording and no countdown is
        // running. If either bar is visible, the label is hidden.
        VisibleChangedListener visibleChangedListener = new VisibleChangedListener() {
            @Override
            public void onVisibleChanged() {
                if (zoomSeekBar.getVisibility() != View.VISIBLE
                        && mExposureWrap.getVisibility() != View.VISIBLE) {
                    if (!mCameraView.isVideoStarting() && isCountDownFinish()) {
                        mShortVideoDuration.setVisibility(View.VISIBLE);
                    }
                } else {
                    mShortVideoDuration.setVisibility(View.INVISIBLE);
                }
            }
        };

        mAeAfLockText = mRootView.findViewById(R.id.ae_af_lock_text);

        zoomSeekBar.setOnVisiableChangedListener(visibleChangedListener);
        zoomSeekBar.setOnSeekBarChangeListener(this);

        mExposureWrap.setOnVisiableChangedListener(visibleChangedListener);
        // init exposure
        mExposureSeekBar = mRootView.findViewById(R.id.exposure_seek_bar);
        mExposureSeekBar.setThumb(VectorDrawableCompat.create(activity.getResources(),
                R.drawable.vector_exposure_bar_thumb, null));
        mExposureSeekBar.setOnSeekBarChangeListener(this);
        mShortVideoDuration = mRootView.findViewById(R.id.short_video_duration);
        mShortVideoDuration.setOnClickListener(this);
        // Integer.MAX_VALUE in this preference means no duration limit, and the label then shows
        // the "off" string.
        int value = CameraPreferences.getInstance().getShortVideoDuration();
        if (value == Integer.MAX_VALUE) {
            mShortVideoDuration.setText(R.string.short_video_duration_off);
        } else {
            mShortVideoDuration.setText(value + "s");
        }

        // init overlay view
        mOverlayView.setGestureListener(this);
        mOverlayView.setFocusListener(this);
        mOverlayView.setOnCountDownFinishedListener(shortVideoModule);

        mZoomBtn = mRootView.findViewById(R.id.zoom_btn);
        zoomSeekBar.bindText(mZoomBtn);
        mResolutionBtn = mRootView.findViewById(R.id.top_bar_resolution);
        mRecordingTimeView = mRootView.findViewById(R.id.recording_time_view);
        // The "off" value is passed through unchanged because value * 1000 would overflow an int.
        // A limit of 15 s becomes 15000 ms.
        if (value == Integer.MAX_VALUE) {
            mRecordingTimeView.setMaxTime(Integer.MAX_VALUE);
        } else {
            mRecordingTimeView.setMaxTime(value * 1000);
        }
        // When the timer reaches the limit during a recording, the module stops it; if no video is
        // recording, nothing happens.
        mRecordingTimeView.setOnCountListener(new VideoTimeView.CountListener() {
            @Override
            public void onMaxTimeReached() {
                if (mCameraView.isVideoStarting()) {
                    shortVideoModule.stopRecording(mCameraView);
                }
            }
        });
        // The camera view starts fully transparent. The first setupResolution snapshot therefore
        // sees alpha 0 and passes a null blur bitmap, and the view becomes opaque 700 ms later.
        mCameraView.setAlpha(0.0f);
        // init filter
        setFilterRecyclerView(mRootView);
        mRootView.findViewById(R.id.close_filter).setOnClickListener(this);
        // init seekbar and blur view
        mVerticalSeekBar = mRootView.findViewById(R.id.vignette_seekbar);
        mVerticalSeekBar.setOnSeekBarChangeListener(this);
        // A vignette level of 80 is applied only when the vignette preference is on; otherwise the
        // bar keeps its layout visibility.
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        }
        mCameraView.setColorTemperature(50);
        mBlurView = mRootView.findViewById(R.id.blur_view);
        mBlurView.setOnBlurChangedListener(new BlurView.BlurChangedListener() {
            @Override
            public boolean interceptTouch() {
                return false;
            }

            @Override
            public void onBlurCenterChanged(float blurX, float blurY) {
                mCameraView.setBlurCenter(blurX, blurY);
                GpuFilter filter = mCameraView.getFilter(BlurFilter.class);
                if (filter != null) {
                    ((BlurFilter) filter).setCenter(blurX, blurY);
                }
            }

            @Override
            public void onSingleTap(int left, int top) {
                mOverlayView.startFocusAnim(left, top);
                if (!isCountDownFinish()) {
                    shortVideoModule.scheduleRecordStart(mCameraView, true);
                }
                mAeAfLockText.setVisibility(View.GONE);
                startFocus(left, top);
                mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
                mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
            }

            @Override
            public void onBlurRadiusChanged(int radius) {
                GpuFilter filter = mCameraView.getFilter(BlurFilter.class);
                if (filter != null) {
                    int base = Math.min(mCameraView.getWidth(), mCameraView.getHeight());
                    if (base > 0) {
                        float value = (float) radius / base;
                        mCameraView.setBlurRadius(value);
                        ((BlurFilter) filter).setRadius(value);
                    }
                }
            }
        });
        // Default blur radius as a fraction of the shorter side, the same unit used by
        // onBlurRadiusChanged.
        mCameraView.setBlurRadius(0.32f);
        // Sets up exposure, zoom, torch and ratio controls for the camera currently stored in
        // preferences; this also calls setupResolution.
        initControlView(CameraPreferences.getInstance().getCameraId());
        mShootBtn = mRootView.findViewById(R.id.video_shoot_btn);
        mShootBtn.setOnClickListener(this);
        // floating shutter
        mShutterBtn.setVisibility(View.VISIBLE);
        mShutterBtn.setMode(ShutterButton.ShutterMode.SHORT_VIDEO);
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_default);
        ImageViewCompat.setImageTintList(mShutterBtn, ColorUtils.createColorStateList(-647907, -856285923));
        activity.getFloatingShutterBtn().setVisibility(View.GONE);
    }

    /**
     * Camera switching is ignored while a switch or a capture is already in progress, before the
     * camera is open, when the device cannot switch, or when the camera view is stopped. Otherwise
     * the module resets its controls.
     */
    private void onCameraSwitch() {
        if (!CameraController.getInstance().isSwitching() && !mActivity.isCapturing()
                && CameraController.getInstance().isCameraOpened()
                && CameraController.getInstance().getCapabilities().canSwitchCamera && !mCameraView.isStop()) {
            mShortVideoModule.resetControlView();
        }
    }

    /**
     * At 0 or 180 degrees the timer sits at the bottom center. At 90 or 270 it is pinned to the
     * right or left edge. Its bottom margin is the screen center minus the preview center, and
     * with CENTER_VERTICAL a positive bottom margin lifts the view. Example: screen height 2000,
     * preview 200 to 1640, center 920, margin 80.
     */
    private void setRecordingTimeViewRotation(int rotation) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRecordingTimeView.getLayoutParams();
        if (rotation == 0 || rotation == 180) {
            layoutParams.bottomMargin = mRecordingBottomMargin;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else {
            layoutParams.bottomMargin = App.screenHeight / 2 -
                    (previewLayout.getTop() + previewLayout.getBottom()) / 2;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            if (rotation == 90) {
                layoutParams.gravity |= Gravity.RIGHT;
            } else {
                layoutParams.gravity |= Gravity.LEFT;
            }
        }

        mRecordingTimeView.setLayoutParams(layoutParams);
        mRecordingTimeView.setRotation(rotation);
    }

    /**
     * Shared by tap and long-press focus. It moves the blur center to the touch point, resets
     * exposure compensation and shows the exposure bar. The zoom bar is hidden only when no
     * countdown is running. If the controller declines to focus, the focus UI is finished at once
     * so it does not stay active.
     */
    private void startFocus(float x, float y) {
        mBlurView.setCenterPosition((int) x, (int) y);
        closeFilterPopup();
        mShortVideoDuration.setVisibility(View.INVISIBLE);
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        CameraController.getInstance().resetExposureCompensation();
        mExposureWrap.setVisibility(View.VISIBLE);
        mOverlayView.resetExposureValue();
        if (isCountDownFinish()) {
            zoomSeekBar.setVisibility(View.INVISIBLE);
        }

        if (!CameraController.getInstance().focusAt(true, x, y,
                mCameraView.getWidth(), mCameraView.getHeight())) {
            notifyFinishFocus();
        }
    }

    @Override
    public void cancelCountDown() {
        super.cancelCountDown();
        // After a countdown is cancelled, the duration label comes back; it was hidden in
        // startCountDown.
        mShortVideoDuration.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.short_video_module;
    }

    /**
     * Reverses showRecordUi: restores the normal controls, stops the timer and the shutter
     * progress, and hides the pause button if it was ever created.
     */
    public void hideRecordUi() {
        switchCameraBtn.setVisibility(View.VISIBLE);
        mFilterBtn.setVisibility(View.VISIBLE);
        moduleNameTextView.setVisibility(View.VISIBLE);
        // The duration label is shown only if neither the zoom bar nor the exposure bar is
        // currently visible.
        setShortVideoDurationViewVisibility();
        mRecordingTimeView.cancelCount();
        mRecordingTimeView.setAlpha(0f);
        mShootBtn.setVisibility(View.GONE);
        mGalleryBtn.setVisibility(View.VISIBLE);
        mTopBar.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.top_bar_recording).setVisibility(View.INVISIBLE);
        mShutterBtn.stopProgressAnimator();
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_default);
        mOverlayView.setShowFaceRect(true);
        if (mResumePauseBtn != null) {
            mResumePauseBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Configures controls for the given camera in a fixed order: exposure range, zoom, torch,
     * ratio button, then the preview layout. If a preview is already running, it is stopped on
     * this thread and restarted on an IO thread with the size that best matches the stored ratio.
     */
    public void initControlView(final String cameraId) {
        setUpExposure(cameraId);
        float maxSize = camera2Info.getMaxZoom(cameraId);
        // A maximum zoom of 1.0 or less means no zoom. Pinch zoom is then disabled in the overlay,
        // and the zoom bar is left unconfigured.
        if (maxSize > 1.0) {
            zoomSeekBar.postCallbacks(0);
            mZoomBtn.setText("1.0x");
            mOverlayView.setIsZoomSupport(true);
            zoomSeekBar.setMaxSpaces(maxSize);
        } else {
            mOverlayView.setIsZoomSupport(false);
        }

        // torch button
        View spaceTorch = mRootView.findViewById(R.id.torch_space);
        // Without flash support, the flash button, the torch button used while recording and their
        // spacer are all removed with GONE.
        if (camera2Info.isFlashSupported(cameraId)) {
            mFlashBtn.setVisibility(View.VISIBLE);
            mTorchBtnRecording.setVisibility(View.VISIBLE);
            spaceTorch.setVisibility(View.VISIBLE);
            mTorchBtnRecording.setOnClickListener(this);
            setupTorchButton(CameraPreferences.getInstance().getTorchState(cameraId));
        } else {
            mFlashBtn.setVisibility(View.GONE);
            spaceTorch.setVisibility(View.GONE);
            mTorchBtnRecording.setVisibility(View.GONE);
        }
        View imageSpace = mRootView.findViewById(R.id.resolution_space);
        // The ratio button appears only if the camera reports at least one supported ratio.
        if (camera2Info.getSupportedRatioCount(cameraId) > 0) {
            mResolutionBtn.setVisibility(View.VISIBLE);
            imageSpace.setVisibility(View.VISIBLE);
        } else {
            mResolutionBtn.setVisibility(View.GONE);
            imageSpace.setVisibility(View.GONE);
        }
        // 设置初始分辨率
        final float resolution = CameraPreferences.getInstance()
                .getShortVideoResolution(cameraId);
        setupResolution(resolution);
        if (CameraController.getInstance().isPreviewing()) {
            CameraController.getInstance().stopPreview();
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    Size size = CameraUtils.chooseBestSize(camera2Info.getSizes(cameraId), resolution);
                    CameraController.getInstance().startPreview(size.getWidth(), size.getHeight(), 0, 0);
                }
            });
        }
    }

    public boolean isTorchBtnShown() {
        return mFlashBtn.getVisibility() == View.VISIBLE;
    }

    /**
     * A single click handler for every button in this mode, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.top_bar_setting) {
            SettingActivity.open(mActivity, mShortVideoModule.getModuleNameRes());
        } else if (viewId == R.id.top_bar_flash || viewId == R.id.top_bar_torch_recording) {
            onClickTorch();
        } else if (viewId == R.id.top_bar_resolution) {
            // The resolution popup opens only if it has never been created or reports that it can
            // show.
            if (photoResolutionView == null || photoResolutionView.canShow()) {
                closeFilterPopup();
                onClickResolution(v, false);
            }
        } else if (viewId == R.id.top_bar_more) {
            onClickMore(v);
        } else if (viewId == R.id.video_shoot_btn) {
            // Plays the shoot animation over the preview area, then captures the current GPU frame
            // as a still while recording continues.
            mActivity.getShootView().setTop(previewLayout.getTop());
            mActivity.getShootView().setBottom(previewLayout.getBottom());
            mActivity.getShootView().startAnimator();
            mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
                @Override
                public void onShot(final IntBuffer intBuffer, final int width, final int height) {
                    ThreadPools.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            // Builds the image on an IO thread. The frame is flipped vertically,
                            // then mirrored horizontally unless the front-camera mirror preference
                            // is on, then rotated by the picture rotation before being saved as a
                            // JPEG.
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(intBuffer);
                            Matrix matrix = new Matrix();
                            matrix.setScale(1.0f, -1.0f);
                            if (!CameraPreferences.getInstance().isFrontCameraMirror()) {
                                matrix.postScale(-1.0f, 1.0f);
                            }
                            matrix.postRotate(CameraController.getInstance().getPictureRotation() % 360);
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(), matrix, false);
                            PhotoSaver.saveBitmapAsJpeg(newBitmap, mActivity, null, null);
                        }
                    });
                }
            });
        } else if (viewId == R.id.top_bar_timer) {
            onTimerClick();
        } else if (viewId == R.id.short_video_duration) {
            // Each tap cycles the limit: off goes to 15, and otherwise the value doubles until it
            // would exceed 60, when it becomes off. Starting from off: off, 15, 30, 60, 120 over
            // 60 so off.
            int value = CameraPreferences.getInstance().getShortVideoDuration();
            if (value == Integer.MAX_VALUE) {
                value = 15;
            } else {
                value *= 2;
                if (value > 60) {
                    value = Integer.MAX_VALUE;
                }
            }

            if (value == Integer.MAX_VALUE) {
                mShortVideoDuration.setText(R.string.short_video_duration_off);
            } else {
                mShortVideoDuration.setText(value + "s");
            }
            // The new limit is stored, pushed to the recording timer in milliseconds (again
            // skipping the multiply for off) and applied to the shutter button's progress display.
            CameraPreferences.getInstance().setShortVideoDuration(value);
            if (value == Integer.MAX_VALUE) {
                mRecordingTimeView.setMaxTime(Integer.MAX_VALUE);
            } else {
                mRecordingTimeView.setMaxTime(value * 1000);
            }
            mShutterBtn.updateShortVideoDuration();
        } else if (viewId == R.id.video_pause_resume_btn) {
            // The button's selected state records whether recording is paused. An unselected
            // button pauses the timer and the recording, and a selected one resumes both.
            if (!v.isSelected()) {
                mResumePauseBtn.setSelected(true);
                mRecordingTimeView.pauseCount();
                mCameraView.pauseRecord();
            } else {
                mResumePauseBtn.setSelected(false);
                mRecordingTimeView.continueCount();
                mCameraView.resumeRecord();
            }
        } else if (viewId == R.id.close_filter) {
            onCloseFilter();
        } else if (viewId == R.id.gallery_btn) {
            PreviewLauncher.openLastPhotoPreview(mActivity);
        } else if (viewId == R.id.switch_camera_btn) {
            onCameraSwitch();
        } else if (viewId == R.id.shutter_btn) {
            // A shutter press during a camera switch is ignored. Otherwise the module starts or
            // stops recording, and the activity records the click time.
            if (!CameraController.getInstance().isSwitching()) {
                mShortVideoModule.startOrStopRecording();
                mActivity.updateCLickShutterTime();
            }
        } else if (viewId == R.id.module_name) {
            mActivity.startModule(ModuleType.PHOTO);
        } else if (viewId == R.id.filter_btn) {
            popupFilter();
        } else if (viewId == R.id.video_resume_pause_btn) {
            if (!v.isSelected()) {
                mResumePauseBtn.setSelected(true);
                mRecordingTimeView.pauseCount();
                mCameraView.pauseRecord();
            } else {
                mResumePauseBtn.setSelected(false);
                mRecordingTimeView.continueCount();
                mCameraView.resumeRecord();
            }
        }
    }

    @Override
    public void onFilterViewVisibilityChanged(boolean visible) {
        // While the filter list is open, the duration label and the exposure bar are hidden. The
        // exposure runnable runs at once instead of being posted.
        if (visible) {
            mShortVideoDuration.setVisibility(View.INVISIBLE);
            hideExposureLayoutRunnable.run();
        } else {
            mShortVideoDuration.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFlingOpenFilter() {
        // A fling opens filters only when no countdown is running, the list is not already open
        // and no video is recording.
        if (isCountDownFinish() && !isFilterRecyclerViewVisible() && !mCameraView.isVideoStarting()) {
            popupFilter();
        }
    }

    @Override
    public void onFlingSwitchCamera() {
        if (!isCountDownFinish()) {
            return;
        }
        onCameraSwitch();
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        updateFilterList();
        mAeAfLockText.setText(R.string.ae_af_lock);
        // The "off" label is a localized string and must be reloaded. A numeric label such as
        // "30s" does not depend on the language.
        if (CameraPreferences.getInstance().getShortVideoDuration() == Integer.MAX_VALUE) {
            mShortVideoDuration.setText(R.string.short_video_duration_off);
        }
    }

    @Override
    public void onLockExposureStart() {
        // Restarts the 2000 ms exposure-bar hide timer.
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        // postponeDisappear
        mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
    }

    @Override
    public void onLongPress(float x, float y) {
        mAeAfLockText.setVisibility(View.VISIBLE);
        startFocus(x, y);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Camera changes are applied only for user drags. Programmatic setProgress calls, as in
        // onScale and onResetExposureValue, therefore do not feed back into the camera.
        if (seekBar == mExposureSeekBar) {
            if (fromUser) {
                // The bar holds ten steps per compensation unit, set up in setUpExposure. Integer
                // division drops the remainder, so progress 25 sends 2. The bar's theme changes
                // depending on whether the controller then reports zero compensation.
                CameraController.getInstance().setExposureCompensation(progress / 10);
                int exp = CameraController.getInstance().getExposureCompensation();
                mExposureSeekBar.updateTheme(exp == 0);
            }
        } else if (seekBar == zoomSeekBar) {
            if (fromUser) {
                // Maps progress 0..100 linearly from 1x to the maximum zoom. With a maximum of 5x
                // and progress 50: 1 + 0.5 * 4 = 3.0. The controller returns the zoom it actually
                // applied, and that value is shown to one decimal, such as "3.0x".
                float size = CameraController.getInstance().getCapabilities().getMaxZoom(CameraController.getInstance()
                        .getCameraId()) - 1.0F;
                float current = 1.0F + progress / 100.0F * size;
                current = CameraController.getInstance().setZoom(current);
                mZoomBtn.setText(Math.round(current * 10.0F) / 10.0F + "x");
            }
        } else if (seekBar == mVerticalSeekBar) {
            // 自定义的vignetteBar
            mCameraView.setVignetteParameter(progress);
            // The vignette is updated on every change, including programmatic ones. The level is
            // stored on the camera view and also set on the active VignetteFilter, if one is
            // present.
            GpuFilter filter = mCameraView.getFilter(VignetteFilter.class);
            if (filter != null) {
                ((VignetteFilter) filter).setValue(progress);
            }
        }
    }

    @Override
    public void onResetExposureValue() {
        // Resets the exposure bar to its midpoint. For a range of -2..2 the max is 40, so the
        // progress becomes 20.
        int max = mExposureSeekBar.getMax();
        mExposureSeekBar.setProgress(max / 2);
    }

    /**
     * Pinch zoom is ignored during a countdown. The controller applies the scale factor and
     * returns the new zoom, and the bar position is computed the inverse way from
     * onProgressChanged. For example, 3.0x with a 5x maximum gives (2 / 4) * 100 = 50.
     */
    @Override
    public void onScale(ScaleGestureDetector detector) {
        if (!isCountDownFinish()) {
            return;
        }
        float size = camera2Info.getMaxZoom(CameraController.getInstance().getCameraId());
        float currentSize = CameraController.getInstance().scaleZoom(detector.getScaleFactor());
        mZoomBtn.setText(Math.round(currentSize * 10f) / 10f + "x");
        zoomSeekBar.setProgress(
                (int) ((currentSize - 1.0F) / (size - 1.0F) * 100F));
    }

    /**
     * Starting a pinch closes the filter popup, cancels any pending zoom-bar hide, shows the zoom
     * bar and hides the exposure bar, because the two share space.
     */
    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {
        if (!isCountDownFinish()) {
            return;
        }
        closeFilterPopup();
        zoomSeekBar.removeCallbacks();
        zoomSeekBar.setVisibility(View.VISIBLE);
        mExposureWrap.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (!isCountDownFinish()) {
            return;
        }
        // Schedules the zoom bar to hide 2500 ms after the pinch ends.
        zoomSeekBar.postCallbacks(2500L);
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        if (closeFilterPopup()) {
            return;
        }
        if (CameraPreferences.getInstance().isTouchTakeShoot()) {
            if (isCountDownFinish()) {
                mShortVideoModule.startOrStopRecording();
            } else {
                mShortVideoModule.scheduleRecordStart(mCameraView, true);
            }
        } else {
            mOverlayView.startFocusAnim(x, y);
            mAeAfLockText.setVisibility(View.GONE);
            startFocus(x, y);
            mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
            mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While a finger is on the zoom bar, its auto-hide is cancelled; while on the exposure
        // bar, the exposure hide timer is paused.
        if (seekBar == zoomSeekBar) {
            zoomSeekBar.removeCallbacks();
            zoomSeekBar.setVisibility(View.VISIBLE);
            mExposureWrap.setVisibility(View.INVISIBLE);
        } else if (seekBar == mExposureSeekBar) {
            mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == zoomSeekBar) {
            // Releasing a bar re-arms its hide: 2500 ms for zoom, 2000 ms for exposure.
            zoomSeekBar.postCallbacks(2500);
        } else if (seekBar == mExposureSeekBar) {
            mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
            // If the exposure bar ended in its theme color, the theme is cleared 500 ms later and
            // the overlay stops its exposure display.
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
        }
    }

    @Override
    public void popupFilter() {
        // Both bars are hidden before the filter list opens so they do not overlap it.
        zoomSeekBar.setVisibility(View.INVISIBLE);
        mExposureWrap.setVisibility(View.INVISIBLE);
        super.popupFilter();
    }

    @Override
    protected void setFilter(final GpuFilter filter) {
        mCameraView.setFilter(filter);
        if (Thread.currentThread() == Looper.getMainLooper().getThread() && mFilterBtn != null) {
            mFilterBtn.setImageResource(filter == originalFilter ?
                    R.drawable.vector_filter : R.drawable.vector_filter_selected);
        } else {
            mCameraView.post(new Runnable() {
                @Override
                public void run() {
                    if (mFilterBtn != null) {
                        mFilterBtn.setImageResource(filter == originalFilter ?
                                R.drawable.vector_filter : R.drawable.vector_filter_selected);
                    }
                }
            });
        }
    }

    public void setShortVideoDurationViewVisibility() {
        if (zoomSeekBar.getVisibility() != View.VISIBLE
                && mExposureWrap.getVisibility() != View.VISIBLE) {
            mShortVideoDuration.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar spans (max - min) * 10 steps, so a camera range of -2..2 gives 40 steps. A
     * maximum of 0 or less is treated as no exposure support, and the exposure wrapper is removed.
     * Focus lock is cleared, and the overlay focus and the lock label are reset on the UI thread.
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
     * Sizes the preview for the chosen ratio and places every bottom control above the shutter
     * area. The ratio is compared as an exact float: 1.3333334f and 1.7777778f equal the float
     * values of 4f/3 and 16f/9. Any other value is treated as full screen, so its height equals
     * the screen's own aspect.
     */
    public void setupResolution(final float resolution) {
        final FrameLayout.LayoutParams previewParams = resetPreviewLayoutParams();
        int defaultHeight = mActivity.getShutterBtnDefaultHeight();
        float height;
        if (resolution == 1.0f) {
            height = 1.0f;
            mResolutionBtn.setImageResource(R.drawable.vector_resolution1x1);
            calculate1X1Rate(previewParams, defaultHeight);
        } else if (resolution == 1.3333334f) {
            height = 4.0f / 3;
            mResolutionBtn.setImageResource(R.drawable.vector_resolution4x3);
            calculate4X3Rate(previewParams, defaultHeight);
        } else if (resolution == 1.7777778f) {
            height = 16.0f / 9;
            mResolutionBtn.setImageResource(R.drawable.vector_resolution16x9);
            calculate16X9Rate(previewParams);
        } else {
            // full
            height = App.screenHeight / (float) App.screenWidth;
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_full);
        }
        // Any positive leftover space below the preview is added to the 24 dp base padding. The
        // exposure bar, zoom bar, zoom button, duration label and recording timer are then offset
        // from the same base.
        float disposableSapce = calculateRemainDisposableSpace(screenRate, defaultHeight);
        updateShutterLayout(disposableSapce);
        int bottomPadding = (int) (DensityUtils.dp2px(mActivity, 24f) + (disposableSapce > 0 ? disposableSapce : 0));
        previewParams.width = App.screenWidth;
        // Width is always the screen width, and height is that width times the ratio. A 1080 px
        // screen at 16:9 gives 1920 px.
        previewParams.height = (int) (App.screenWidth * height);
        // 更新露出条位置
        FrameLayout.LayoutParams exposureParams = (FrameLayout.LayoutParams) mExposureWrap.getLayoutParams();
        exposureParams.bottomMargin = defaultHeight + bottomPadding + DensityUtils.dp2px(mActivity, 12);
        mExposureWrap.setLayoutParams(exposureParams);
        FrameLayout.LayoutParams zoomParams = (FrameLayout.LayoutParams) zoomSeekBar.getLayoutParams();
        zoomParams.bottomMargin = defaultHeight + bottomPadding;
        zoomSeekBar.setLayoutParams(zoomParams);
        FrameLayout.LayoutParams zoomBtnParams = (FrameLayout.LayoutParams) mZoomBtn.getLayoutParams();
        zoomBtnParams.bottomMargin = defaultHeight + bottomPadding + DensityUtils.dp2px(mActivity, 56);
        mZoomBtn.setLayoutParams(zoomBtnParams);
        // Stored for setRecordingTimeViewRotation, and used by showRecordUi after a later ratio
        // change.
        mRecordingBottomMargin = defaultHeight + bottomPadding - DensityUtils.dp2px(mActivity, 40);
        FrameLayout.LayoutParams durationParams = (FrameLayout.LayoutParams) mShortVideoDuration.getLayoutParams();
        durationParams.bottomMargin = exposureParams.bottomMargin;
        mShortVideoDuration.setLayoutParams(durationParams);
        setShortVideoDurationViewVisibility();
        mBlurView.setVisibility(CameraPreferences.getInstance().isBlurEnabled() ? View.VISIBLE : View.INVISIBLE);
        // Takes a snapshot before applying the new layout. If the camera view is visible, it is
        // hidden and the frame is passed to the activity as a blur bitmap; otherwise null is
        // passed. Layout changes then happen on the UI thread.
        mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer intBuffer, final int width, final int height) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        if (mCameraView.getAlpha() != 0) {
                            mCameraView.setAlpha(0f);
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(intBuffer);
                        }
                        mActivity.setBlurBitmap(bitmap, previewParams, true);
                        previewLayout.setLayoutParams(previewParams);
                        mCameraView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The lock label goes 6 dp below the status bar when the preview
                                // top is above the status bar or more than 1.5 label heights below
                                // it. Otherwise it goes 12 dp below the preview top.
                                int layoutTop = previewLayout.getTop();
                                int topMargin = ScreenUtils.getStatusBarHeight(mActivity);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAeAfLockText.getLayoutParams();
                                if (layoutTop < topMargin ||
                                        layoutTop > topMargin + mAeAfLockText.getHeight() * 1.5f) {
                                    params.topMargin = topMargin + DensityUtils.dp2px(mActivity, 6);
                                } else {
                                    params.topMargin = layoutTop + DensityUtils.dp2px(mActivity, 12);
                                }
                                mAeAfLockText.setLayoutParams(params);
                                mAeAfLockText.setAlpha(1);
                            }
                        });
                        // After 700 ms the filter group is rebuilt for the new size and the camera
                        // view is made visible again, ending the blurred placeholder.
                        mCameraView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCameraView.updateGroupFilter();
                                mCameraView.setAlpha(1.0f);
                            }
                        }, 700);
                    }
                });
            }
        });
    }

    /**
     * Switches to recording controls. The pause button is shown only when the timer's isMaxTime
     * check passes; it is found in the activity and given its click listener once, then reset to
     * unselected. Finally the timer layout is reapplied for its current rotation.
     */
    public void showRecordUi() {
        switchCameraBtn.setVisibility(View.INVISIBLE);
        mFilterBtn.setVisibility(View.INVISIBLE);
        moduleNameTextView.setVisibility(View.INVISIBLE);
        mShortVideoDuration.setVisibility(View.INVISIBLE);
        mRecordingTimeView.startCount();
        mRecordingTimeView.setAlpha(1f);
        mShootBtn.setVisibility(View.VISIBLE);
        mGalleryBtn.setVisibility(View.GONE);
        mTopBar.setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.top_bar_recording).setVisibility(View.VISIBLE);
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_recording);
        mOverlayView.setShowFaceRect(false);
        closeFilterPopup();
        if (mRecordingTimeView.isMaxTime()) {
            if (mResumePauseBtn == null) {
                mResumePauseBtn = mActivity.findViewById(R.id.video_pause_resume_btn);
                mResumePauseBtn.setOnClickListener(this);
            }
            mResumePauseBtn.setVisibility(View.VISIBLE);
            mResumePauseBtn.setSelected(false);
        }
        setRecordingTimeViewRotation((int) mRecordingTimeView.getRotation());
    }

    @Override
    public void startCountDown(int countDownValue) {
        super.startCountDown(countDownValue);
        closeFilterPopup();
        mShortVideoDuration.setVisibility(View.INVISIBLE);
    }

    @Override
    public void uiRotate(int rotation, boolean animation) {
        // The duration label is checked for null before rotating, and the recording timer layout
        // is recomputed for the new orientation.
        super.uiRotate(rotation, animation);
        mTorchBtnRecording.uiRotate(rotation, animation);
        mZoomBtn.uiRotate(rotation, animation);
        if (mShortVideoDuration != null) {
            mShortVideoDuration.uiRotate(rotation, animation);
        }
        setRecordingTimeViewRotation(rotation);
    }

    /**
     * Applies the blur preference. Enabling it also resets both the blur view and the camera
     * view's blur state.
     */
    public void updateBlur() {
        boolean enabled = CameraPreferences.getInstance().isBlurEnabled();
        mBlurView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            mBlurView.reset();
            mCameraView.resetBlur();
        }
    }

    public void updateFilter() {
        mCameraView.updateGroupFilter();
    }

    /**
     * Turning the vignette on shows its bar and restores the level to 80. Turning it off only
     * hides the bar and does not change the camera view's vignette level.
     */
    public void updateVignette() {
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        } else {
            mVerticalSeekBar.setVisibility(View.GONE);
        }
    }
}
