/*
 * Drives the video-mode camera screen, wiring the camera view, overlay gestures, zoom and exposure
 * seek bars and top-bar buttons to CameraController and VideoModule. initControlView configures
 * exposure, zoom, flash or torch and resolution for a camera id. setupResolution computes the
 * preview layout and then snapshots the preview through ShotCallback, so that ShotPreviewTask can
 * show it blurred, apply the layout and fade the preview back in. showRecordUi and hideRecordUi
 * swap the idle and recording controls. Gestures focus, show the AE/AF lock label, zoom or shoot,
 * and the exposure panel is hidden by a shared runnable posted on mExposureWrap.
 */
package com.prisario.camerapro.module.video;

import app.camera.CameraPreferences;
import app.camera.PhotoSaver;
import app.camera.PreviewLauncher;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import app.effect.FilterManager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.module.CommonUI;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.ExposureSeekBar;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.VideoTimeView;
import com.prisario.camerapro.views.ZoomSeekBar;
import com.prisario.camerapro.views.rotate.RotateTextView;
import com.prisario.photoeditor.view.gesture.ScaleGestureDetector;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;

import java.nio.IntBuffer;

import photo.selfie.beauty.candy.camera.R;

public class VideoUI extends CommonUI
        implements SeekBar.OnSeekBarChangeListener, CameraOverlayView.GestureListener,
        CameraOverlayView.FocusListener {
    private VideoModule mVideoModule;
    private final View mSwitchPhotoBtn;
    View mShootBtn;
    ZoomSeekBar zoomSeekBar;
    RotateTextView mZoomBtn;
    ExposureSeekBar mExposureSeekBar;
    final TextView mAeAfLockText;
    /**
     * Bottom margin of the recording timer in portrait, computed in setupResolution as the
     * exposure panel margin minus 40dp.
     */
    private int mRecordingBottomMargin;
    private VideoTimeView mRecordingTimeView;
    /**
     * Looked up lazily in showRecordUi and only on API 24+, so it stays null otherwise;
     * hideRecordUi checks for that.
     */
    AppCompatImageView mResumePauseBtn;
    /**
     * Shared hide action for the exposure panel; it is cancelled by focus, lock and drag events
     * and reposted with a 2000 ms delay.
     */
    private Runnable hideExposureLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            mExposureWrap.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Wires listeners, configures the shutter for video and hides the floating shutter.
     * initControlView must run after the seek bars, zoom button and lock label are looked up,
     * since it reads all of them.
     */
    public VideoUI(CameraActivity activity, VideoModule module, ViewGroup group) {
        super(activity, group);
        mVideoModule = module;
        mActivity = activity;
        mCameraView.setCameraListener(module);
        mCameraView.setFilter(FilterManager.getInstance().getCurrentFilter());
        String cameraId = CameraPreferences.getInstance().getCameraId();
        mAeAfLockText = mRootView.findViewById(R.id.ae_af_lock_text);
        zoomSeekBar = mRootView.findViewById(R.id.zoom_seekbar);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        mExposureSeekBar = mRootView.findViewById(R.id.exposure_seek_bar);
        mExposureSeekBar.setThumb(VectorDrawableCompat.create(activity.getResources(),
                R.drawable.vector_exposure_bar_thumb, null));
        mExposureSeekBar.setOnSeekBarChangeListener(this);
        mOverlayView.setGestureListener(this);
        mOverlayView.setFocusListener(this);
        mOverlayView.setOnCountDownFinishedListener(module);
        mZoomBtn = mRootView.findViewById(R.id.zoom_btn);
        zoomSeekBar.bindText(mZoomBtn);
        mRecordingTimeView = mRootView.findViewById(R.id.recording_time_view);
        // With Integer.MAX_VALUE as the maximum, the timer has no practical cap.
        mRecordingTimeView.setMaxTime(Integer.MAX_VALUE);
        // Kept transparent until the first layout pass: ShotPreviewTask then skips the snapshot,
        // and CameraFadeInTask later restores alpha 1.
        mCameraView.setAlpha(0);
        initControlView(cameraId);
        mShootBtn = mRootView.findViewById(R.id.video_shoot_btn);
        mShootBtn.setOnClickListener(this);
        mShutterBtn.setVisibility(View.VISIBLE);
        mShutterBtn.setMode(ShutterButton.ShutterMode.VIDEO);
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_default);
        ImageViewCompat.setImageTintList(mShutterBtn, ColorUtils.createColorStateList(
                0xFFF61D1D, 0xCCF61D1D));
        mSwitchPhotoBtn = mRootView.findViewById(R.id.switch_photo_btn);
        mSwitchPhotoBtn.setOnClickListener(this);
        activity.getFloatingShutterBtn().setVisibility(View.GONE);
    }


    /**
     * Ignored unless the controller is idle, no capture is running, the camera is ready and
     * switchable, and the view is not stopped; the switch itself is delegated to
     * VideoModule.loadControlView.
     */
    private void onCameraSwitch() {
        if (!CameraController.getInstance().isBusy() && !mActivity.isCapturing()
                && CameraController.getInstance().isCameraReady()
                && CameraController.getInstance().getCapabilities().canSwitchCamera
                && !mCameraView.isStop()) {
            mVideoModule.loadControlView();
        }
    }

    /**
     * Portrait rotations (0 and 180) keep the timer bottom-centred at mRecordingBottomMargin.
     * Other rotations centre it vertically on the preview, on the right for 90 and on the left for
     * anything else.
     */
    private void setRecordingTimeViewRotation(int rotation) {
        int gravity;
        FrameLayout.LayoutParams layoutParams;
        layoutParams = (FrameLayout.LayoutParams) mRecordingTimeView.getLayoutParams();
        if (rotation == 0 || rotation == 180) {
            layoutParams.bottomMargin = mRecordingBottomMargin;
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            // With CENTER_VERTICAL gravity, a bottom margin lifts the view from the screen centre;
            // e.g. screen 2000 and preview 200..1400 give a margin of 1000 - 800 = 200, landing on
            // the preview centre at 800.
            layoutParams.bottomMargin =
                    App.screenHeight / 2 - (previewLayout.getTop() + previewLayout.getBottom())
                    / 2;
            gravity = Gravity.CENTER_VERTICAL;
            if (rotation == 90) {
                gravity |= Gravity.RIGHT;
            } else {
                gravity |= Gravity.LEFT;
            }
        }
        layoutParams.gravity = gravity;
        mRecordingTimeView.setLayoutParams(layoutParams);
        mRecordingTimeView.setRotation(rotation);
    }

    /**
     * Resets exposure and focus, keeps the exposure panel visible and hides the zoom bar before
     * focusing at the given view coordinates.
     */
    private void startFocus(float x, float y) {
        mOverlayView.resetExposureValue();
        CameraController.getInstance().resetFocus();
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.setVisibility(View.VISIBLE);
        zoomSeekBar.setVisibility(View.INVISIBLE);
        // If focusAt reports false, the focus state is ended right away through notifyFinishFocus.
        if (!CameraController.getInstance().focusAt(true, x, y, mCameraView.getWidth(),
                mCameraView.getHeight())) {
            notifyFinishFocus();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_module;
    }

    public long getVideoRecorderDuration() {
        return mRecordingTimeView.getDuration();
    }

    /**
     * Restores the idle controls that showRecordUi hid and stops the timer; the pause button may
     * be null because it is only looked up on API 24+.
     */
    public void hideRecordUi() {
        moduleNameTextView.setVisibility(View.VISIBLE);
        mSwitchPhotoBtn.setVisibility(View.VISIBLE);
        switchCameraBtn.setVisibility(View.VISIBLE);
        mRecordingTimeView.cancelCount();
        mRecordingTimeView.setAlpha(0);
        mShootBtn.setVisibility(View.GONE);
        mGalleryBtn.setVisibility(View.VISIBLE);
        mTopBar.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.top_bar_recording).setVisibility(View.INVISIBLE);
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_default);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null != mResumePauseBtn) {
                mResumePauseBtn.setVisibility(View.INVISIBLE);
            }
        }
        mOverlayView.setShowFaceRect(true);
    }

    /**
     * Configures zoom, flash and torch, exposure and resolution for the given camera id, then
     * restarts a running preview at that camera's video size.
     */
    public void initControlView(String cameraId) {
        setUpExposure(cameraId);
        float maxSpace = camera2Info.getMaxZoom(cameraId);
        // Zoom is enabled only when the maximum exceeds 1, and the bar then restarts at 1.0x.
        if (maxSpace > 1.0) {
            zoomSeekBar.postCallbacks(0);
            mZoomBtn.setText("1.0x");
            mOverlayView.setIsZoomSupport(true);
            zoomSeekBar.setMaxSpaces(maxSpace);
        } else {
            mOverlayView.setIsZoomSupport(false);
        }
        View topBarTorchSpace = mRootView.findViewById(R.id.top_bar_torch_space);
        if (camera2Info.isFlashSupported(cameraId)) {
            mFlashBtn.setVisibility(View.VISIBLE);
            topBarTorchSpace.setVisibility(View.VISIBLE);
            mTorchBtnRecording.setVisibility(View.VISIBLE);
            mTorchBtnRecording.setOnClickListener(this);
            setupTorchButton(CameraPreferences.getInstance().getTorchState(cameraId));
        } else {
            mFlashBtn.setVisibility(View.GONE);
            topBarTorchSpace.setVisibility(View.GONE);
            mTorchBtnRecording.setVisibility(View.GONE);
        }
        Size videoSize = CameraPreferences.getInstance().getVideoSize(cameraId);
        setupResolutionBtnIcon(videoSize);
        // The ratio is width over height: 1920x1080 gives 1.7777778f and 640x480 gives 1.3333334f,
        // the exact floats that setupResolution compares against.
        setupResolution(videoSize.getWidth() / (float) videoSize.getHeight());
        if (CameraController.getInstance().isPreviewing()) {
            // stopPreview runs on the calling thread, while the restart at the new size is queued
            // on the IO pool.
            CameraController.getInstance().stopPreview();
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    CameraController.getInstance().startPreview(videoSize.getWidth(), videoSize
                            .getHeight(), 0, 0);
                }
            });
        }
    }

    public boolean isTorchBtnShown() {
        return mTorchBtnRecording.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        // Both the flash button and the recording torch button toggle the torch.
        if (id == R.id.top_bar_flash || id == R.id.top_bar_torch_recording) {
            onClickTorch();
        } else if (id == R.id.video_shoot_btn) {
            // Aligns the shoot animation with the preview's current vertical bounds.
            mActivity.getShootView().setTop(previewLayout.getTop());
            mActivity.getShootView().setBottom(previewLayout.getBottom());
            mActivity.getShootView().startAnimator();
            // Captures a still from the preview while filming; the bitmap is built, transformed
            // and saved as JPEG on the IO pool.
            mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
                @Override
                public void onShot(final IntBuffer buffer, final int width, final int height) {
                    ThreadPools.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(buffer);
                            Matrix matrix = new Matrix();
                            // Flips the frame vertically, adds a horizontal flip unless the
                            // front-camera mirror preference is set, then rotates by the picture
                            // rotation modulo 360; the transformed copy is what gets saved.
                            matrix.setScale(1.0f, -1.0f);
                            boolean saveFrontCameraMirror =
                                    CameraPreferences.getInstance().isFrontCameraMirror();
                            if (!saveFrontCameraMirror) {
                                matrix.postScale(-1.0f, 1.0f);
                            }
                            matrix.postRotate(
                                    (float) (CameraController.getInstance().getPictureRotation() % 360));
                            Bitmap stretched = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(), matrix, false);
                            PhotoSaver.saveBitmapAsJpeg(stretched, mActivity, null, null);
                        }
                    });
                }
            });

        } else if (id == R.id.video_pause_resume_btn) {
            // Selected means paused: the first tap pauses the timer and the recording, and the
            // next tap resumes both. Recorder pause and resume run only on API 24+, while the
            // timer toggles on every level.
            if (!view.isSelected()) {
                mResumePauseBtn.setSelected(true);
                mRecordingTimeView.pauseCount();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CameraController.getInstance().pauseRecording();
                }
            } else {
                mResumePauseBtn.setSelected(false);
                mRecordingTimeView.continueCount();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CameraController.getInstance().resumeRecording();
                }
            }
        } else if (id == R.id.top_bar_setting) {
            SettingActivity.open(mActivity, mVideoModule.getModuleNameRes());
        } else if (id == R.id.top_bar_more) {
            onClickMore(view);
        } else if (id == R.id.top_bar_timer) {
            onTimerClick();
        } else if (id == R.id.top_bar_resolution) {
            onClickResolution(view, true);
        } else if (id == R.id.gallery_btn) {
            PreviewLauncher.openLastPhotoPreview(mActivity);
        } else if (id == R.id.switch_photo_btn) {
            mActivity.startModule(ModuleType.PHOTO);
        } else if (id == R.id.switch_camera_btn) {
            onCameraSwitch();
        } else if (id == R.id.shutter_btn) {
            // A busy controller swallows shutter presses.
            if (CameraController.getInstance().isBusy()) {
                return;
            }
            mVideoModule.onShutterPressed();
            mActivity.updateCLickShutterTime();
        }
    }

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
        mAeAfLockText.setText(R.string.ae_af_lock);
    }

    /**
     * Restarts the 2000 ms hide countdown for the exposure panel.
     */
    @Override
    public void onLockExposureStart() {
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
    }

    /**
     * A long press shows the AE/AF lock label before focusing; a single tap hides it.
     */
    @Override
    public void onLongPress(float x, float y) {
        mAeAfLockText.setVisibility(View.VISIBLE);
        startFocus(x, y);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == mExposureSeekBar) {
            if (fromUser) {
                // Integer division drops tenths, so progress 25 sends 2. updateTheme gets true
                // exactly when the compensation reads back as 0.
                CameraController.getInstance().setExposureCompensation(progress / 10);
                int exposureEV = CameraController.getInstance().getExposureCompensation();
                mExposureSeekBar.updateTheme(exposureEV == 0);
            }
        } else if (seekBar == zoomSeekBar && fromUser) {
            // Maps 0..100 linearly onto 1..max zoom, e.g. progress 50 with max 8 gives 1 + 0.5 * 7
            // = 4.5. The label shows the zoom the controller actually applied, rounded to one
            // decimal.
            float oldZoom = 1 + (progress / 100.0f) * (CameraController.getInstance().getCapabilities()
                    .getMaxZoom(CameraController.getInstance().getCameraId()) - 1);
            float newZoom = CameraController.getInstance().setZoom(oldZoom);
            mZoomBtn.setText(Math.round(newZoom * 10) / 10F + "x");
        }
    }

    @Override
    public void onResetExposureValue() {
        // Centres the thumb, e.g. max 240 gives 120.
        int max = mExposureSeekBar.getMax();
        mExposureSeekBar.setProgress(max / 2);
    }

    /**
     * Scales zoom by the pinch factor, then maps the applied zoom back to 0..100 for the bar, e.g.
     * 4.5 with max 8 gives (3.5 / 7) * 100 = 50.
     */
    @Override
    public void onScale(ScaleGestureDetector detector) {
        float maxSpace = camera2Info.getMaxZoom(CameraController.getInstance().getCameraId());
        float newZoom = CameraController.getInstance().scaleZoom(detector.getScaleFactor());
        mZoomBtn.setText(Math.round(newZoom * 10) / 10F + "x");
        zoomSeekBar.setProgress((int) ((newZoom - 1) / (maxSpace - 1) * 100));
    }

    /**
     * Pinching cancels pending zoom bar callbacks, shows the zoom bar and hides the exposure
     * panel.
     */
    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {
        zoomSeekBar.removeCallbacks();
        zoomSeekBar.setVisibility(View.VISIBLE);
        mExposureWrap.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Schedules the zoom bar's callbacks 2500 ms after the pinch ends, the same delay the seek
        // bar drag path uses.
        zoomSeekBar.postCallbacks(2500);
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        // With tap-to-shoot on, a tap never focuses. It presses the shutter when the countdown is
        // done; otherwise it cancels the countdown and starts recording directly.
        if (CameraPreferences.getInstance().isTouchTakeShoot()) {
            if (isCountDownFinish()) {
                mVideoModule.onShutterPressed();
            } else {
                cancelCountDown();
                mVideoModule.startRecording();
            }
            return;
        }
        // A regular tap animates focus at the point, clears the AE/AF lock label and focuses
        // there.
        mOverlayView.startFocusAnim(x, y);
        mAeAfLockText.setVisibility(View.INVISIBLE);
        startFocus(x, y);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the exposure bar is dragged, the panel does not auto-hide; dragging zoom shows the
        // zoom bar and hides the exposure panel.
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
            // Hides the exposure panel 2000 ms after release. If the bar is in its theme state, it
            // is reverted after 500 ms and the overlay's exposure mode is stopped.
            mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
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
     * Exposure counts as supported only when the maximum compensation is positive. The bar then
     * gets ten steps per unit of the full range, e.g. -12..12 gives max 240.
     */
    public void setUpExposure(String cameraId) {
        int exposureCompensationRange = camera2Info.getMaxExposureCompensation(cameraId);
        int exposureCompensationMin = camera2Info.getMinExposureCompensation(cameraId);
        boolean supportExposure = exposureCompensationRange > 0;
        mOverlayView.supportExposure(supportExposure);
        if (supportExposure) {
            mExposureSeekBar.setMax((exposureCompensationRange - exposureCompensationMin) * 10);
            mOverlayView.resetExposureValue();
        } else {
            mExposureWrap.setVisibility(View.GONE);
        }
        // Focus lock is always cleared. Cancelling the focus UI and hiding the lock label go
        // through runOnUiThread, which runs immediately when already on the UI thread.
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
     * Sizes and places the preview for a width/height ratio and positions the exposure panel, zoom
     * bar, zoom button and recording timer above the bottom bar; ShotPreviewTask applies the
     * preview params later.
     */
    public void setupResolution(float videoRatio) {
        FrameLayout.LayoutParams previewLayoutParams = resetPreviewLayoutParams();
        int bottomBottomBarHeight = mActivity.getShutterBtnDefaultHeight();
        float remainSpace = calculateRemainDisposableSpace(
                screenRate, bottomBottomBarHeight);
        updateShutterLayout(remainSpace);
        // Controls sit 24dp above the bottom bar plus any positive remaining space; negative
        // remaining space counts as 0.
        int localControlViewBottomMargin =
                (int) (DensityUtils.dp2px(mActivity, 24) + (remainSpace > 0 ? remainSpace : 0));
        previewLayoutParams.width = App.screenWidth;
        // The preview fills the screen width, and its height is width times ratio, e.g. 1080 wide
        // at 16:9 gives 1920.
        previewLayoutParams.height = (int) (previewLayoutParams.width * videoRatio);
        FrameLayout.LayoutParams exposureLayoutLayoutParams =
                (FrameLayout.LayoutParams) mExposureWrap.getLayoutParams();
        exposureLayoutLayoutParams.bottomMargin =
                localControlViewBottomMargin + bottomBottomBarHeight;
        mExposureWrap.setLayoutParams(exposureLayoutLayoutParams);
        FrameLayout.LayoutParams zoomBarLayoutParams =
                (FrameLayout.LayoutParams) zoomSeekBar.getLayoutParams();
        zoomBarLayoutParams.bottomMargin = exposureLayoutLayoutParams.bottomMargin;
        zoomSeekBar.setLayoutParams(zoomBarLayoutParams);
        FrameLayout.LayoutParams zoomBtnLayoutParams =
                (FrameLayout.LayoutParams) mZoomBtn.getLayoutParams();
        zoomBtnLayoutParams.bottomMargin =
                exposureLayoutLayoutParams.bottomMargin + DensityUtils.dp2px(mActivity, 56);
        mZoomBtn.setLayoutParams(zoomBtnLayoutParams);
        // In portrait, the recording timer sits 40dp lower than the exposure panel.
        mRecordingBottomMargin =
                exposureLayoutLayoutParams.bottomMargin - DensityUtils.dp2px(mActivity, 40);
        previewLayoutParams.bottomMargin = 0;
        int shutterTopMargin = ScreenUtils.getStatusBarHeight(mActivity);
        // This is an exact float comparison, so only the ratios produced from 16:9 and 4:3 sizes
        // reach these two branches.
        if (videoRatio == 1.7777778f) {
            calculate16X9Rate(previewLayoutParams);
        } else if (videoRatio == 1.3333334f) {
            calculate4X3Rate(previewLayoutParams, bottomBottomBarHeight);
        } else {
            // Other ratios: place the preview at the top or bottom depending on the free space
            float previewHeight = App.screenWidth * 1.5f;
            // Placement here always assumes a preview 1.5 times the width. Example: screen
            // 1000x2000, bar 300, remaining 100, status bar 60 gives tempSpace = 2000 - 300 - 50 -
            // 60 = 1590 > 1500, so the preview is top-aligned.
            int tempSpace = (int) (App.screenHeight - bottomBottomBarHeight - remainSpace / 2 -
                    shutterTopMargin);
            int thirdDp;
            if (tempSpace > previewHeight) {
                previewLayoutParams.gravity = Gravity.TOP;
                thirdDp = DensityUtils.dp2px(mActivity, 4);
                if (remainSpace > (float) thirdDp) {
                    float extraSpace = tempSpace - previewHeight;
                    if (extraSpace > thirdDp) {
                        // Continuing the example with 4dp = 12px: extra 90 > 12, so topMargin = 60
                        // + 90 / 3 = 90.
                        previewLayoutParams.topMargin = (int)
                                (((float) shutterTopMargin + extraSpace / 3.0f));
                    } else {
                        previewLayoutParams.topMargin = shutterTopMargin - thirdDp;
                    }
                } else {
                    previewLayoutParams.topMargin = shutterTopMargin;
                }
            } else if (((int) (App.screenHeight - bottomBottomBarHeight -
                    remainSpace - DensityUtils.dp2px(mActivity, 56))) >
                    previewHeight) {
                previewLayoutParams.gravity = Gravity.TOP;
                previewLayoutParams.topMargin = 0;
            } else {
                // Otherwise the preview is bottom-aligned above the navigation bar. It gains a
                // quarter of the remaining space when it still fits within the screen minus the
                // status bar, the navigation bar and half the remaining space.
                int bottomMargin = ScreenUtils.getNavigationBarHeight(mActivity);
                tempSpace = App.screenHeight - shutterTopMargin;
                if (remainSpace > 0) {
                    tempSpace = (int) (tempSpace - remainSpace / 2 - bottomMargin);
                } else {
                    tempSpace -= bottomMargin;
                }
                previewLayoutParams.gravity = Gravity.BOTTOM;
                if (tempSpace > previewHeight && remainSpace > 0) {
                    thirdDp = (int) (bottomMargin + remainSpace / 4.0f);
                    previewLayoutParams.bottomMargin = thirdDp;
                } else {
                    previewLayoutParams.bottomMargin = bottomMargin;
                }
            }
        }
        // Snapshot the preview so it can be shown blurred while the layout changes
        mCameraView.takeShot(new ShotCallback(this, previewLayoutParams, shutterTopMargin));
    }

    /**
     * Heights above 1088 map to 4K, 1080 or 1088 to 1080p, and 720 to 720p; 480 maps to VGA when
     * 640 wide and to 480p otherwise. Any other height leaves the icon unchanged.
     */
    public void setupResolutionBtnIcon(Size videoSize) {
        int currentHeight = videoSize.getHeight();
        if (currentHeight > 1088) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_4k);
        } else if (currentHeight == 1088 || currentHeight == 1080) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_1080_p);
        } else if (currentHeight == 720) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_720p);
        } else if (currentHeight == 480) {
            if (videoSize.getWidth() == 640) {
                mResolutionBtn.setImageResource(R.drawable.vector_resolution_vga);
            } else {
                mResolutionBtn.setImageResource(R.drawable.vector_resolution_480p);
            }
        }
    }

    /**
     * Swaps in the recording controls and starts the timer; the pause button is looked up once and
     * reset to unselected, which means recording.
     */
    public void showRecordUi() {
        moduleNameTextView.setVisibility(View.INVISIBLE);
        mSwitchPhotoBtn.setVisibility(View.INVISIBLE);
        switchCameraBtn.setVisibility(View.INVISIBLE);
        mRecordingTimeView.startCount();
        mRecordingTimeView.setAlpha(1);
        mShootBtn.setVisibility(View.VISIBLE);
        mGalleryBtn.setVisibility(View.GONE);
        mTopBar.setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.top_bar_recording).setVisibility(View.VISIBLE);
        mShutterBtn.setImageResource(R.drawable.vector_shutter_video_recording);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null == mResumePauseBtn) {
                mResumePauseBtn = mRootView.findViewById(R.id.video_pause_resume_btn);
                mResumePauseBtn.setOnClickListener(this);
            }
            mResumePauseBtn.setVisibility(View.VISIBLE);
            mResumePauseBtn.setSelected(false);
        }
        mOverlayView.setShowFaceRect(false);
        // Reapplies the timer layout for its current rotation so the margins match the
        // orientation.
        setRecordingTimeViewRotation((int) mRecordingTimeView.getRotation());

    }

    @Override
    public void uiRotate(int rotation, boolean animation) {
        // Forwards the rotation to the base UI and the rotating buttons, then lays out the
        // recording timer again.
        super.uiRotate(rotation, animation);
        mTorchBtnRecording.uiRotate(rotation, animation);
        mZoomBtn.uiRotate(rotation, animation);
        setRecordingTimeViewRotation(rotation);
    }
}
