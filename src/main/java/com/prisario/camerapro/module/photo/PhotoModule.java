/*
 * Runs the photo mode of the camera: it connects the shared camera controller's events to a
 * PhotoUI, and turns shutter requests into single shots, collage captures or bursts.
 * requestCapture is the main entry point. It checks in turn that the activity is resumed, that
 * there is storage for a timed burst, whether a burst is running (which it stops), a short
 * debounce window and the self-timer, and only then calls capture. capture hands the work to
 * BurstCapture, PictureComposer or takePhoto. Frames that the controller delivers are passed back
 * to the activity to save, together with the centre, blur, vignette, watermark and clip data read
 * from the UI. Two flags read from preferences are cached, refreshed in onSettingChanged and sent
 * with each orientation change to the UI.
 */
package com.prisario.camerapro.module.photo;

import app.camera.CameraPreferences;
import app.camera.ImageFileWriter;
import app.camera.ThreadPools;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.camera2.CameraCallback;
import app.camera2.CameraCapabilities;
import app.camera2.CameraController;
import app.camera2.CameraEventListener;
import app.camera2.CameraUtils;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SleepActivity;
import com.prisario.camerapro.control.BurstCapture;
import com.prisario.camerapro.control.PictureComposer;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.module.CameraModule;
import com.prisario.camerapro.views.CameraOverlayView;
import com.lb.library.ToastUtils;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.base.MagicBaseView;
import com.lb.library.AndroidUtil;

import java.nio.IntBuffer;

import filter.GpuFilter;
import photo.selfie.beauty.candy.camera.R;
import model.ViewLayoutInfo;

/**
 * Acts at once as the activity's module, the overlay's countdown listener and the camera callback,
 * so lifecycle, timer and capture events all arrive at this one object.
 */
public class PhotoModule implements CameraModule, CameraOverlayView.CountDownFinishedListener, CameraCallback {
    private PhotoUI ui;
    private CameraActivity activity;
    /**
     * Holds CameraPreferences.isStraighten(). It is reloaded only when a straightenChanged setting
     * arrives and is passed as the second flag to ui.onOrientationChanged.
     */
    private boolean mirrorEnabled;
    /**
     * Holds CameraPreferences.isAutoLevel(). It is reloaded only on autoLevelChanged and is passed
     * as the third flag to ui.onOrientationChanged.
     */
    private boolean flipEnabled;
    /**
     * Takes the collage captures and is reset whenever the collage setting changes.
     */
    private final PictureComposer shutterControl;
    public BurstCapture captureControl;
    /**
     * Wall-clock milliseconds of the last request that passed the debounce in requestCapture. It
     * starts at 0, so the first request always passes.
     */
    private long lastShotTime;

    public PhotoModule(final CameraActivity cameraActivity, ViewGroup viewGroup) {
        this.activity = cameraActivity;
        mirrorEnabled = CameraPreferences.getInstance().isStraighten();
        flipEnabled = CameraPreferences.getInstance().isAutoLevel();
        this.ui = new PhotoUI(cameraActivity, this, viewGroup);
        // The composer is given the UI's camera and overlay views, so it has to be built after ui.
        shutterControl = new PictureComposer(activity, ui.getCameraView(), ui.getOverlayView());
        // The listener is set on the imported camera2 controller singleton. This is a different
        // class from the com.prisario control CameraController used for voice triggers further
        // down.
        CameraController.getInstance().setEventListener(new CameraEventListener() {

            @Override
            public void onFocusChanged(boolean focused, Rect rect, int mode) {
                PhotoModule.this.ui.onFaceParameterChanged(focused, rect, mode);
            }

            @Override
            public void onFlashStateChanged(boolean on) {
                // The flash state value is not used. The callback only posts a focus-finished
                // notice to the UI thread.
                cameraActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoModule.this.ui.notifyFinishFocus();
                    }
                });
            }

            @Override
            public void onFacesDetected(Face[] faces) {
                PhotoModule.this.ui.onFaceDetect(faces);
            }

            @Override
            public void onCaptureComplete() {
                cameraActivity.onCaptureStarted(PhotoModule.this.ui.getPreviewLayout());
            }

            @Override
            public void onPreviewFrame(byte[] imageData, int orientation, int sensorOrientation) {
                // The front flash screen is switched off on the UI thread, while the save below
                // starts straight away on the thread that delivered the frame.
                cameraActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoModule.this.ui.frontFlash(false, CameraController.getInstance().getCameraId(), activity.isDim());
                    }
                });
                MagicBaseView cameraView = PhotoModule.this.ui.getCameraView();
                // The image is saved with the preview's current centre, blur radius, vignette,
                // watermark bitmap and auto-level clip data, so the file matches what the preview
                // showed.
                cameraActivity.savePicture(imageData, orientation, sensorOrientation, false, cameraView.getCenterX(), cameraView.getCenterY(),
                        cameraView.getBlurRadius(), cameraView.getVignetteProgress(), -1,
                        PhotoModule.this.ui.getWaterMarkLayout().getBitmap(),
                        PhotoModule.this.ui.getOverlayView().getAutoLevelClipData(false));
            }
        });
        captureControl = new BurstCapture(cameraActivity, ui);
        // The UI controls are hidden for as long as a burst runs and shown again when it ends.
        captureControl.setListener(new BurstCapture.BurstListener() {
            @Override
            public void onBurstStarted() {
                ui.hiddenViews();
            }

            @Override
            public void onBurstFinished() {
                ui.showViews();
            }
        });
    }

    public BurstCapture getCaptureControl() {
        return captureControl;
    }

    @Override
    public int getModuleNameRes() {
        return R.string.camera_module_photo;
    }

    @Override
    public void onPause() {
        this.ui.onPause();
    }

    @Override
    public GpuFilter getCameraSettings() {
        return ui.getCurrentFilter();
    }

    @Override
    public void close() {
        // Any shot, burst, voice trigger or countdown is stopped through onShutterClick before the
        // camera is closed and the UI paused.
        onShutterClick();
        CameraController.getInstance().closeCamera();
        onPause();
    }

    @Override
    public ViewLayoutInfo getModuleParams() {
        // The cast requires the camera view to sit in a FrameLayout. Any other parent makes this
        // throw ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ui.getCameraView().getLayoutParams();
        return new ViewLayoutInfo(layoutParams.topMargin, layoutParams.gravity, layoutParams.height, layoutParams.width);
    }

    @Override
    public void onResume() {
        // Resuming the module requests a capture. requestCapture returns at once if the activity
        // reports that it is not resumed.
        requestCapture();
    }

    public void requestCapture() {
        if (!activity.isResume()) {
            return;
        }
        // Any picture mode other than the first entry of pictureModes counts as a collage.
        boolean isCollage = activity.getPictureMode() != CameraActivity.pictureModes[0];
        // Sets the minimum gap between accepted taps. A collage uses 300 ms, review mode 1000 ms
        // and otherwise 500 ms; for example, a tap 400 ms after a plain shot with review off is
        // ignored because 400 < 500.
        int delay = isCollage ? 300 : activity.isReviewPicture() ? 1000 : 500;
        // Timed burst needs about 20 MB of free storage
        if (CameraPreferences.getInstance().isTimeBurst() && ImageFileWriter.getAvailableSpace() <= 20000000) {
            ToastUtils.show(activity, R.string.camera_not_enough_space_for_burst);
            return;
        }

        // A tap during a burst only stops the burst. It does not update lastShotTime and takes no
        // new picture.
        if (captureControl.isBusy()) {
            captureControl.stopBurst();
            return;
        }
        // Math.abs makes the check compare distance, so a clock moved backwards still measures
        // elapsed time and never gives a negative gap.
        if (Math.abs(lastShotTime - System.currentTimeMillis()) >= delay) {
            ui.dismissPopup();
            lastShotTime = System.currentTimeMillis();
            int timerSeconds = CameraPreferences.getInstance().getTimerSeconds();
            if (timerSeconds > 0) {
                // With a timer set, the first tap starts the countdown and the picture comes later
                // from onCountDownFinished. A tap while the countdown is running cancels it and
                // captures at once.
                if (ui.isCountDownFinish()) {
                    ui.startCountDown(timerSeconds);
                    return;
                }
                ui.cancelCountDown();
            }
            capture(isCollage);
        }
    }

    @Override
    public void onCreate() {
        // SleepActivity is launched without a transition animation, but only when no burst is
        // running.
        if (!captureControl.isBusy()) {
            AndroidUtil.start(activity, SleepActivity.class);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onStart() {
        ui.mZoomBtn.setText("1.0x");
        if (CameraPreferences.getInstance().isVoiceControlEnabled(activity)) {
            ui.getShutterBtn().setMode(ShutterButton.ShutterMode.VOICE_PHOTO);
            ui.getShutterBtn().startVoiceAnimator();
            activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.VOICE_PHOTO);
            activity.getFloatingShutterBtn().startVoiceAnimator();
            // In voice mode the sensor is started on the serial pool rather than the UI thread. A
            // trigger is ignored while the camera2 controller is taking a picture, otherwise it
            // runs the normal requestCapture path and updates the activity's shutter time.
            ThreadPools.executeSerial(new Runnable() {
                @Override
                public void run() {
                    com.prisario.camerapro.control.CameraController.getInstance().startSensor(new com.prisario.camerapro.control.CameraController.TriggerListener() {
                        @Override
                        public void onTrigger() {
                            if (!CameraController.getInstance().isTakingPicture()) {
                                requestCapture();
                                activity.updateCLickShutterTime();
                            }
                        }
                    });
                }
            });
            // Returning here leaves both shutter buttons in VOICE_PHOTO mode and skips the PHOTO
            // setup below.
            return;
        }
        ui.getShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
        activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
    }

    @Override
    public void onSettingChanged(SettingChangedValues settingChangedValues) {
        if (settingChangedValues.aspectRatioChanged) {
            Size photoSize = CameraPreferences.getInstance().getPhotoSize(CameraController.getInstance().getCameraId(), false);
            // Passes the width/height ratio of the stored photo size; for example, 4000x3000 gives
            // 1.333.
            ui.setupResolution((float) photoSize.getWidth() / photoSize.getHeight());
        }

        if (settingChangedValues.gridLineChanged) {
            ui.updateGridLine();
        }

        if (settingChangedValues.faceDetectChanged) {
            ui.onFaceDetect(null);
        }

        if (settingChangedValues.filterChanged) {
            ui.updateFilter();
        }

        if (settingChangedValues.straightenChanged) {
            mirrorEnabled = CameraPreferences.getInstance().isStraighten();
            // Each of the two flag changes resends both flags with the activity's last
            // orientation, so the UI always gets the current pair.
            ui.onOrientationChanged(activity.getLastOrientation(), mirrorEnabled, flipEnabled);
        }

        if (settingChangedValues.autoLevelChanged) {
            flipEnabled = CameraPreferences.getInstance().isAutoLevel();
            ui.onOrientationChanged(activity.getLastOrientation(), mirrorEnabled, flipEnabled);
        }

        if (settingChangedValues.collageChanged) {
            // A new collage layout discards the partly built composition and goes back to slot 0.
            shutterControl.reset();
            ui.setWhichCollage(0);
        }

        if (settingChangedValues.timerChanged) {
            ui.setTimerBtn();
        }

        if (settingChangedValues.overlayChanged) {
            ui.getOverlayView().invalidate();
        }

        if (settingChangedValues.pictureSizeChanged) {
            String cameraId = CameraController.getInstance().getCameraId();
            // A new picture size restarts the preview through updateResolution, which blocks
            // preview while it runs.
            updateResolution(CameraPreferences.getInstance().getPhotoSize(cameraId, false), cameraId);
        }

        if (settingChangedValues.languageChanged) {
            ui.onLanguageChanged();
        }
        // The shutter function is refreshed for either flag, but the floating-button handler runs
        // only when the floating setting itself changed.
        if (settingChangedValues.shutterFunctionChanged || settingChangedValues.floatingShutterChanged) {
            ui.updateShutterBtnFunction();
            if (settingChangedValues.floatingShutterChanged) {
                ui.onFloatingShutterButtonChanged();
            }
        }
        if (settingChangedValues.timeBurstChanged) {
            ui.updateBurstView();
        }
        if (settingChangedValues.vibrationChanged) {
            boolean vibrationFeedback = CameraPreferences.getInstance().isVibrationFeedback();
            ui.getShutterBtn().setVibrationFeedback(vibrationFeedback);
            activity.getFloatingShutterBtn().setVibrationFeedback(vibrationFeedback);
        }
        if (settingChangedValues.vignetteChanged) {
            ui.updateVignette();
        }

        if (settingChangedValues.blurChanged) {
            ui.updateBlur();
        }
    }

    @Override
    public void onCountDownFinished() {
        ui.cancelCountDown();
        // The collage decision is recomputed from the current picture mode rather than the mode at
        // the moment of the tap.
        capture(activity.getPictureMode() != CameraActivity.pictureModes[0]);
    }

    public void capture(boolean isCollage) {
        // A timed-burst preference turns every capture into a burst, with the watermark control
        // hidden first. An interval of 0 starts a continuous burst with no view, and any other
        // interval starts the timed one.
        if (CameraPreferences.getInstance().isTimeBurst()) {
            ui.getWatermarkControl().hidden();
            if (CameraPreferences.getInstance().getTimeBurstInterval() == 0) {
                captureControl.startBurst(null, true);
            } else {
                captureControl.startTimedBurst();
            }
            return;
        }
        dispatchCapture(isCollage);
    }

    /**
     * Skips the burst check in capture, so a caller here always gets one collage step or one
     * photo.
     */
    public void dispatchCapture(boolean isCollage) {
        if (isCollage) {
            shutterControl.capture();
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        // Give the front flash screen time to light up before capturing
        if (ui.frontFlash(true, CameraController.getInstance().getCameraId(), activity.isDim())) {
            ui.getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CameraController.getInstance().takePicture();
                }
            }, 150);
            return;
        }
        CameraController.getInstance().takePicture();
    }

    @Override
    public void onPreviewStarted() {
        this.ui.getCameraView().initCamera();
    }

    @Override
    public void onStop() {
        ui.dismissTips();
    }

    @Override
    public void onDestroy() {
        this.ui.getCameraView().openCamera();
    }


    @Override
    public void onShutterClick() {
        // Cancels any pending camera capture and burst first, then removes the snap view, so
        // nothing from an old request finishes afterwards.
        CameraController.getInstance().cancelCapture();
        captureControl.stopBurst();
        ui.removeSnap();
        if (CameraPreferences.getInstance().isVoiceControlEnabled(activity)) {
            // Clears the trigger callback that onStart registered on the control controller, which
            // stops voice or sensor triggers from starting new captures.
            com.prisario.camerapro.control.CameraController.getInstance().clearCallback();
            ui.getShutterBtn().stopVoiceAnimator();
            activity.getFloatingShutterBtn().stopVoiceAnimator();
        }
        // The countdown is cancelled only when one is actually running.
        if (!ui.isCountDownFinish()) {
            ui.cancelCountDown();
        }
    }

    @Override
    public void setFocusMode(String cameraId) {
        // Changing focus mode only re-applies flash and exposure for the given camera.
        applyExposure(cameraId);
    }

    @Override
    public void updateLevelSpirit(float angleX, float angleY) {
        this.ui.updateLevelSpirit(angleX, angleY);
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are handled in a fixed order: running burst, watermark control, popup,
        // filter panel, countdown, then filter popup. The first one that consumes the press
        // returns true.
        if (captureControl.isBusy()) {
            captureControl.stopBurst();
            return true;
        } else if (ui.getWatermarkControl().hidden()) {
            return true;
        } else {
            if (this.ui.dismissPopup()) {
                return true;
            }
            if (this.ui.onCloseFilter()) {
                return true;
            }
            if (!ui.isCountDownFinish()) {
                ui.cancelCountDown();
                return true;
            }
            return this.ui.closeFilterPopup();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An orientation of -1 is sent with both flags forced off instead of the cached values.
        if (orientation == -1) {
            ui.onOrientationChanged(orientation, false, false);
        } else {
            ui.onOrientationChanged(orientation, mirrorEnabled, flipEnabled);
        }
    }

    @Override
    public void onCountDownTick() {
        // Each countdown tick marks the control controller as triggered.
        com.prisario.camerapro.control.CameraController.getInstance().markTriggered();
    }

    @Override
    public void uiRotate(int rotation, boolean animate) {
        this.ui.uiRotate(rotation, animate);
    }

    @Override
    public void postToUiThread(final Runnable runnable) {
        // The runnable runs only after the GL view has delivered a frame. The frame becomes an
        // ARGB_8888 bitmap that the activity shows as a blur cover, and the live view is made
        // fully transparent before the runnable runs.
        final PhotoCameraView cameraView = this.ui.getCameraView();
        cameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer buffer, final int width, final int height) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        // copyPixelsFromBuffer throws if the buffer holds fewer than width ×
                        // height × 4 bytes, so the shot's size must match the buffer.
                        bitmap.copyPixelsFromBuffer(buffer);
                        activity.setBlurBitmap(bitmap, (FrameLayout.LayoutParams) cameraView.getLayoutParams(), true);
                        cameraView.setAlpha(0.0f);
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
            }
        });
    }

    public PhotoUI getPhotoUI() {
        return this.ui;
    }

    public void captureFromView(View view) {
        // Unlike requestCapture, this path checks for about 20 MB of free storage whatever the
        // time-burst preference is, then starts a burst tied to the given view with false.
        if (ImageFileWriter.getAvailableSpace() <= 20000000) {
            ToastUtils.show(activity, R.string.camera_not_enough_space_for_burst);
            return;
        }
        ui.getWatermarkControl().hidden();
        captureControl.startBurst(view, false);
    }

    /**
     * In collage mode the flash is forced off. Otherwise the saved flash state is re-applied only
     * when the camera has a flash. Exposure UI is always updated on the UI thread.
     */
    public void applyExposure(String cameraId) {
        if (activity.getPictureMode() != CameraActivity.pictureModes[0]) {
            CameraController.getInstance().setFlashMode("FLASH_VALUE_OFF", false);
        } else if (CameraController.getInstance().getCapabilities().hasFlash(cameraId)) {
            CameraController.getInstance().setFlashMode(CameraPreferences.getInstance().getFlashState(cameraId), false);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ui.setUpExposure(cameraId);
            }
        });
    }

    public void reloadControlView() {
        // Does nothing if the next camera has no stored photo size. The switch runs on the IO pool
        // and the control view is rebuilt on the UI thread with the new camera id, while the
        // filter popup closes at once, before the switch finishes.
        if (CameraPreferences.getInstance().getPhotoSize(CameraController.getInstance().getNextCameraId(), false) == null) {
            return;
        }
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                CameraController.getInstance().switchCamera();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ui.initControlView(CameraController.getInstance().getCameraId());
                    }
                });
            }
        });
        ui.closeFilterPopup();
    }

    public void updateResolution(Size photoSize, String id) {
        CameraCapabilities cameraParameters = CameraController.getInstance().getCapabilities();
        // For example, 4000x3000 gives 1.333. The UI is resized first, then preview is stopped,
        // restarted with the supported size closest to that ratio for camera id, and given the
        // full photo size for capture.
        float ratio = (float) photoSize.getWidth() / photoSize.getHeight();
        ui.setupResolution(ratio);
        CameraController.getInstance().stopPreview();
        Size previewSize = CameraUtils.chooseBestSize(cameraParameters.getSupportedSizes(id), ratio);
        CameraController.getInstance().startPreview(previewSize.getWidth(), previewSize.getHeight(), photoSize.getWidth(), photoSize.getHeight());
    }
}
