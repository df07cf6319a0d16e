/*
 * Runs a short-video recording mode. Camera events from the shared CameraController are forwarded
 * to ShortVideoUI, and shutter input becomes start or stop requests for the recording owned by the
 * PhotoCameraView. startOrStopRecording applies a debounce, a free-space check and an audio
 * permission check, then either stops an active recording, starts a timer countdown or schedules a
 * start. Starts go through scheduleRecordStart, which plays the toggle sound and posts the real
 * startRecord 80 ms later. The posted task is kept in pendingRecordTask so onShutterClick can
 * withdraw it before it runs.
 */
package com.prisario.camerapro.module.shortvideo;

import app.camera.CameraPreferences;
import app.camera.ImageFileWriter;
import app.camera.PhotoUtils;
import app.camera.ShutterSoundPlayer;
import app.camera.ThreadPools;

import app.camera2.CameraCallback;
import app.camera2.CameraCapabilities;
import app.camera2.CameraController;
import app.camera2.CameraEventListener;
import app.camera2.CameraUtils;

import app.effect.FilterManager;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SleepActivity;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.module.CameraModule;
import com.prisario.camerapro.views.CameraOverlayView;
import com.lb.library.ToastUtils;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.lb.library.AndroidUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import java.nio.IntBuffer;

import photo.selfie.beauty.candy.camera.R;

import filter.GpuFilter;
import model.ViewLayoutInfo;

/**
 * Acts as camera module, camera callback and countdown listener, so a finished countdown here
 * leads straight into a delayed record start.
 */
public class ShortVideoCameraModule implements CameraModule, CameraCallback, CameraOverlayView.CountDownFinishedListener {
    private ShortVideoUI shortVideoUI;
    private CameraActivity activity;
    /**
     * Time of the last accepted record toggle; requests within 500 ms of it are ignored.
     */
    private long lastRecordStartTime;
    /**
     * Copy of the straighten preference, used as the landscape flag. The portrait flag passed with
     * it is false in every call in this mode.
     */
    private boolean reverseLandscape;
    /**
     * The last task posted by scheduleRecordStart. It is not reset after it runs, and removing a
     * task that already ran has no effect.
     */
    private Runnable pendingRecordTask;

    public ShortVideoCameraModule(CameraActivity activity, ViewGroup parent) {
        this.activity = activity;
        reverseLandscape = CameraPreferences.getInstance().isStraighten();
        shortVideoUI = new ShortVideoUI(activity, this, parent);
        // Only face, focus and flash events are handled. The capture and preview-frame callbacks
        // are empty, so this mode saves no still frames.
        CameraController.getInstance().setEventListener(new CameraEventListener() {
            @Override
            public void onCaptureComplete() {
            }

            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
            }

            @Override
            public void onFacesDetected(Face[] faces) {
                shortVideoUI.onFaceDetect(faces);
            }

            @Override
            public void onFocusChanged(boolean focused, Rect region, int mode) {
                shortVideoUI.onFaceParameterChanged(focused, region, mode);
            }

            @Override
            public void onFlashStateChanged(boolean fired) {
                // A fired flash changes no stored state here; the focus UI refresh is posted to
                // the UI thread either way.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shortVideoUI.notifyFinishFocus();
                    }
                });
            }
        });
    }

    @Override
    public int getModuleNameRes() {
        return R.string.camera_module_short_video;
    }

    @Override
    public void onPause() {
        shortVideoUI.onPause();
    }

    @Override
    public GpuFilter getCameraSettings() {
        return FilterManager.getInstance().getCurrentFilter();
    }

    @Override
    public void close() {
        // Uses onShutterClick as cleanup: it withdraws a pending start, cancels a countdown and
        // stops a running recording before the camera closes.
        onShutterClick();
        CameraController.getInstance().closeCamera();
        onPause();
    }

    @Override
    public ViewLayoutInfo getModuleParams() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shortVideoUI.getCameraView().getLayoutParams();
        return new ViewLayoutInfo(params.topMargin, params.gravity, params.height, params.width);
    }

    @Override
    public void onResume() {
        // Resuming toggles recording through the same path as the shutter, including the debounce,
        // space and permission checks.
        startOrStopRecording();
    }

    @Override
    public void onCreate() {
        // SleepActivity is started only when no recording is active.
        if (isRecording()) {
            return;
        }
        AndroidUtil.start(activity, SleepActivity.class);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        shortVideoUI.mZoomBtn.setText("1.0x");
    }

    @Override
    public void onSettingChanged(SettingChangedValues values) {
        if (values.aspectRatioChanged) {
            shortVideoUI.setupResolution(CameraPreferences.getInstance().getShortVideoResolution(CameraController.getInstance().getCameraId()));
        }
        if (values.gridLineChanged) {
            shortVideoUI.updateGridLine();
        }
        if (values.faceDetectChanged) {
            shortVideoUI.onFaceDetect(null);
        }
        if (values.filterChanged) {
            shortVideoUI.updateFilter();
        }
        if (values.straightenChanged) {
            reverseLandscape = CameraPreferences.getInstance().isStraighten();
            shortVideoUI.onOrientationChanged(activity.getLastOrientation(), reverseLandscape, false);
        }
        if (values.resolutionChanged) {
            // All supported sizes and the stored ratio go to applyResolution, which restarts the
            // preview.
            String cameraId = CameraController.getInstance().getCameraId();
            CameraCapabilities capabilities = CameraController.getInstance().getCapabilities();
            Size[] supportedSizes = capabilities.getSupportedSizes(cameraId);
            float videoRatio = CameraPreferences.getInstance().getShortVideoResolution(cameraId);
            applyResolution(supportedSizes, videoRatio);
        }
        if (values.languageChanged) {
            shortVideoUI.onLanguageChanged();
        }
        if (values.vibrationChanged) {
            boolean vibrationFeedback = CameraPreferences.getInstance().isVibrationFeedback();
            shortVideoUI.getShutterBtn().setVibrationFeedback(vibrationFeedback);
            activity.getFloatingShutterBtn().setVibrationFeedback(vibrationFeedback);
        }
        if (values.vignetteChanged) {
            shortVideoUI.updateVignette();
        }
        if (values.blurChanged) {
            shortVideoUI.updateBlur();
        }
    }

    @Override
    public void onCountDownFinished() {
        scheduleRecordStart(shortVideoUI.getCameraView(), true);
    }

    @Override
    public void onCountDownTick() {

    }

    @Override
    public void onPreviewStarted() {
        shortVideoUI.getCameraView().initCamera();
    }

    @Override
    public void onStop() {
        shortVideoUI.dismissTips();
    }

    @Override
    public void onDestroy() {
        // Stops the trigger sensor and returns the floating shutter to photo mode when the module
        // is destroyed.
        com.prisario.camerapro.control.CameraController.getInstance().stopSensor(false);
        shortVideoUI.getCameraView().openCamera();
        activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
    }

    @Override
    public void onShutterClick() {
        CameraController.getInstance().cancelCapture();
        if (!shortVideoUI.isCountDownFinish()) {
            shortVideoUI.cancelCountDown();
        }
        PhotoCameraView view = shortVideoUI.getCameraView();
        if (pendingRecordTask != null) {
            view.removeCallbacks(pendingRecordTask);
        }
        if (view.isVideoStarting()) {
            stopRecording(view);
        }
    }

    @Override
    public void setFocusMode(String mode) {
        setExposureFromText(mode);
    }

    @Override
    public void updateLevelSpirit(float roll, float pitch) {
        shortVideoUI.updateLevelSpirit(roll, pitch);
    }

    @Override
    public boolean onBackPressed() {
        if (shortVideoUI.dismissPopup()) {
            return true;
        }
        if (shortVideoUI.onCloseFilter()) {
            return true;
        }
        if (!shortVideoUI.isCountDownFinish()) {
            shortVideoUI.cancelCountDown();
            return true;
        }
        PhotoCameraView cameraView = shortVideoUI.getCameraView();
        if (cameraView.isVideoStarting()) {
            stopRecording(cameraView);
            return true;
        }
        return shortVideoUI.closeFilterPopup();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An unknown orientation is passed with both reverse flags off.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            shortVideoUI.onOrientationChanged(orientation, false, false);
        else
            shortVideoUI.onOrientationChanged(orientation, reverseLandscape, false);
    }

    @Override
    public void uiRotate(int orientation, boolean animation) {
        shortVideoUI.uiRotate(orientation, animation);
    }

    @Override
    public void postToUiThread(Runnable callback) {
        final PhotoCameraView cameraView = shortVideoUI.getCameraView();
        cameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(IntBuffer buffer, final int width, final int height) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        photo.copyPixelsFromBuffer(buffer);
                        activity.setBlurBitmap(photo, (FrameLayout.LayoutParams) cameraView.getLayoutParams(), true);
                        cameraView.setAlpha(0);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }

    public boolean isRecording() {
        return shortVideoUI.getCameraView().isVideoStarting();
    }

    public void setExposureFromText(final String mode) {
        // The torch state for the mode is sent only when the torch button is shown, and on the
        // calling thread. setUpExposure is posted to the UI thread, so this may be called from any
        // thread.
        if (shortVideoUI.isTorchBtnShown()) {
            String state = CameraPreferences.getInstance().getTorchState(mode);
            CameraController.getInstance().setFlashMode(state, true);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shortVideoUI.setUpExposure(mode);
            }
        });
    }

    public void resetControlView() {
        // Ignored while recording. Otherwise the camera switch runs on the IO pool and the control
        // view is rebuilt on the UI thread after it, while the filter popup is closed right away,
        // before the switch finishes.
        if (!shortVideoUI.getCameraView().isVideoStarting()) {
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    CameraController.getInstance().switchCamera();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shortVideoUI.initControlView(CameraController.getInstance().getCameraId());
                        }
                    });
                }
            });
            shortVideoUI.closeFilterPopup();
        }
    }

    public void applyResolution(Size[] previewSize, float videoSize) {
        // The UI is set to the ratio before the preview restarts at the size chooseBestSize picks
        // for it, with 0x0 passed as the capture size. A ratio of 16/9 is 1.778.
        shortVideoUI.setupResolution(videoSize);
        CameraController.getInstance().stopPreview();
        Size bestSize = CameraUtils.chooseBestSize(previewSize, videoSize);
        CameraController.getInstance().startPreview(bestSize.getWidth(), bestSize.getHeight(), 0, 0);
    }

    public void stopRecording(PhotoCameraView view) {
        // The stop sound plays and the record UI is hidden before the view stops recording.
        ShutterSoundPlayer.getInstance().playVideoToggle(false);
        shortVideoUI.hideRecordUi();
        view.stopRecord();
    }

    public void startOrStopRecording() {
        // The checks run in order. A free-space value of 50,000,000 or less is refused with a
        // toast; 49,000,000, for example, fails. Without the audio permission, it is requested
        // with request code 1 and a custom dialog, and the call returns.
        if (Math.abs(lastRecordStartTime - System.currentTimeMillis()) < 500) {
            return;
        }
        long left = ImageFileWriter.getAvailableSpace();
        if (left <= 50000000) {
            ToastUtils.show(activity, R.string.camera_not_enough_space_for_video);
            return;
        }
        shortVideoUI.dismissPopup();
        if (!PermissionManager.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            CommenMaterialDialog.DialogParams dialog = PhotoUtils.newMaterialDialog(activity);
            dialog.message = activity.getString(R.string.m_permissions_audio_ask);
            PermissionRequest.Builder request = new PermissionRequest.Builder(activity, 1, Manifest.permission.RECORD_AUDIO);
            request.setDialogParams(dialog);
            PermissionManager.requestPermissions(request.build());
            return;
        }
        // The time is recorded only after every check passes, so refused requests do not open a
        // new 500 ms window.
        lastRecordStartTime = System.currentTimeMillis();
        final PhotoCameraView view = shortVideoUI.getCameraView();
        // A running countdown is cut short by scheduling the start at once. Otherwise an active
        // recording is stopped, or a timer above 0 starts a countdown that ends in
        // onCountDownFinished.
        if (!shortVideoUI.isCountDownFinish()) {
            scheduleRecordStart(view, true);
        } else if (view.isVideoStarting()) {
            stopRecording(view);
        } else {
            int delay = CameraPreferences.getInstance().getTimerSeconds();
            if (delay > 0) {
                shortVideoUI.startCountDown(delay);
                return;
            }
            scheduleRecordStart(view, false);
        }
    }

    public void scheduleRecordStart(final PhotoCameraView view, final boolean cancelCountDown) {
        // The start sound plays immediately, but startRecord runs 80 ms later on the view's queue.
        // The task is assigned to pendingRecordTask before posting so onShutterClick can remove
        // it. The record UI and progress animation appear only when startRecord returns true.
        ShutterSoundPlayer.getInstance().playVideoToggle(true);
        view.postDelayed(pendingRecordTask = new Runnable() {
            @Override
            public void run() {
                if (cancelCountDown) {
                    shortVideoUI.cancelCountDown();
                }
                if (view.startRecord()) {
                    shortVideoUI.showRecordUi();
                    shortVideoUI.getShutterBtn().startProgressAnimator();
                }
            }
        }, 80);
    }

}
