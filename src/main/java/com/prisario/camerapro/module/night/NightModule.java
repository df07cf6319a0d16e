/*
 * Runs a camera mode that takes stills with an optional manual ISO and shutter time. It routes the
 * shared CameraController's event callbacks to a NightUI view and to the activity's picture-saving
 * path. Exposure state lives in exposureSeconds and isoValue, and applyExposure pushes it to the
 * controller whenever either value changes or the flash is reset. Captures go through
 * triggerCapture, which debounces repeated triggers and can start a countdown whose completion
 * calls takePicture. Settings changes are handled flag by flag, each touching only the UI or
 * controller parts it concerns.
 */
package com.prisario.camerapro.module.night;

import app.camera.CameraPreferences;
import app.camera.ThreadPools;
import app.camera2.CameraCallback;
import app.camera2.CameraCapabilities;
import app.camera2.CameraController;
import app.camera2.CameraEventListener;
import app.camera2.CameraUtils;
import app.effect.FilterManager;
import filter.GpuFilter;
import model.ViewLayoutInfo;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SleepActivity;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.module.CameraModule;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.base.MagicBaseView;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

import java.nio.IntBuffer;

import photo.selfie.beauty.candy.camera.R;

/**
 * One instance serves as the module, the countdown listener and the camera callback, and NightUI
 * receives this same instance when it is built.
 */
public class NightModule implements CameraModule, CameraOverlayView.CountDownFinishedListener, CameraCallback {
    private CameraActivity activity;

    /**
     * Null means no shutter time is set; when only ISO is set, applyExposure passes 0 nanoseconds
     * for the time.
     */
    private Float exposureSeconds; // 快门速度
    /**
     * Kept as text; null or anything that does not parse as an int counts as ISO -1, meaning ISO
     * is not used.
     */
    private String isoValue; // iso
    private NightUI nightView;
    /**
     * Wall-clock milliseconds of the last accepted trigger, used by triggerCapture's debounce.
     */
    private long lastCaptureTime;

    /**
     * Read once at construction; getCameraSettings returns this same reference afterwards.
     */
    private GpuFilter cameraConfig;

    /**
     * mirrored comes from isStraighten and flipped from isAutoLevel; both are passed to the view
     * on every orientation update.
     */
    private boolean mirrored;
    private boolean flipped;

    public NightModule(final CameraActivity cameraActivity, ViewGroup viewGroup) {
        this.activity = cameraActivity;
        cameraConfig = FilterManager.getInstance().getCurrentFilter();
        mirrored = CameraPreferences.getInstance().isStraighten();
        flipped = CameraPreferences.getInstance().isAutoLevel();
        nightView = new NightUI(cameraActivity, this, viewGroup);
        // Only the flash-state callback is posted to the UI thread; the other callbacks reach the
        // view directly on whatever thread invokes them.
        CameraController.getInstance().setEventListener(new CameraEventListener() {

            @Override
            public void onFacesDetected(Face[] faces) {
                nightView.onFaceDetect(faces);
            }

            @Override
            public void onFocusChanged(boolean available, Rect rect, int faceCount) {
                nightView.onFaceParameterChanged(available, rect, faceCount);
            }

            @Override
            public void onFlashStateChanged(boolean flash) {
                cameraActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nightView.notifyFinishFocus();
                    }
                });
            }

            @Override
            public void onPreviewFrame(final byte[] bytes, int width, int height) {
                MagicBaseView cameraView = nightView.getCameraView();
                // The view's center, blur radius and vignette progress and the overlay's clip data
                // are read at the moment each frame arrives and saved with it.
                activity.savePicture(
                        bytes,
                        width,
                        height,
                        false,
                        cameraView.getCenterX(),
                        cameraView.getCenterY(),
                        cameraView.getBlurRadius(),
                        cameraView.getVignetteProgress(),
                        -1,
                        null,
                        nightView.getOverlayView().getAutoLevelClipData(false));
            }

            @Override
            public void onCaptureComplete() {
                cameraActivity.onCaptureStarted(nightView.getPreviewLayout());
            }
        });
    }

    /**
     * 应用曝光等参数，iso正数生效，负数不使用iso，快门时间为空则不设置
     */
    private void applyExposure() {
        // Starts at -1 so a null or non-numeric isoValue falls back to ISO not used; the
        // NumberFormatException from parseInt is swallowed.
        int iso = -1;
        try {
            iso = Integer.parseInt(isoValue);
        } catch (Exception ignored) {
        }
        // Examples: ISO "400" with no time gives setManualExposure(400, 0); ISO null with 0.5f
        // seconds gives (-1, 500000000); both unset switches to auto exposure.
        if (iso < 0 && exposureSeconds == null) {
            CameraController.getInstance().setAutoExposure();
        } else {
            // Seconds become nanoseconds by float multiplication truncated to long, so 1/30 s
            // becomes about 33333333.
            CameraController.getInstance().setManualExposure(iso, exposureSeconds == null ? 0 : (long) (1000000000 * exposureSeconds));
        }
    }

    /**
     * 设置iso
     */
    void setIsoValue(String iso) {
        isoValue = iso;
        applyExposure();
    }

    @Override
    public int getModuleNameRes() {
        return R.string.camera_module_night;
    }

    @Override
    public void onPause() {
        nightView.hideSelectView();
    }

    @Override
    public GpuFilter getCameraSettings() {
        return cameraConfig;
    }

    @Override
    public void close() {
        // Stops any pending capture, countdown and voice listening before the camera is closed.
        onShutterClick();
        CameraController.getInstance().closeCamera();
        onPause();
    }

    @Override
    public ViewLayoutInfo getModuleParams() {
        // The cast requires the camera view to sit in a FrameLayout; other layout params would
        // throw ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nightView.getCameraView().getLayoutParams();
        return new ViewLayoutInfo(layoutParams.topMargin, layoutParams.gravity, layoutParams.height, layoutParams.width);
    }

    @Override
    public void onResume() {
        triggerCapture();
    }

    @Override
    public void onCreate() {
        // Starts SleepActivity with both transition animations set to none.
        AndroidUtil.start(activity, SleepActivity.class);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        nightView.mZoomBtn.setText("1.0x");
        // With voice control on, both shutter buttons animate and the sensor is started on the
        // serial pool; each trigger is ignored while a picture is already being taken.
        if (CameraPreferences.getInstance().isVoiceControlEnabled(activity)) {
            nightView.getShutterBtn().setMode(ShutterButton.ShutterMode.VOICE_PHOTO);
            nightView.getShutterBtn().startVoiceAnimator();
            activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.VOICE_PHOTO);
            activity.getFloatingShutterBtn().startVoiceAnimator();
            ThreadPools.executeSerial(new Runnable() {
                @Override
                public void run() {
                    // This is the CameraController from the control package, separate from the
                    // app.camera2 controller used elsewhere in this class.
                    com.prisario.camerapro.control.CameraController.getInstance().startSensor(new com.prisario.camerapro.control.CameraController.TriggerListener() {
                        @Override
                        public void onTrigger() {
                            if (!CameraController.getInstance().isTakingPicture()) {
                                triggerCapture();
                                activity.updateCLickShutterTime();
                            }
                        }
                    });
                }
            });
        } else {
            nightView.getShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
            activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
        }
    }

    @Override
    public void onSettingChanged(SettingChangedValues changedValues) {
        // The ratio is width over height, so a 4000x3000 photo size gives 1.333.
        if (changedValues.aspectRatioChanged) {
            Size size = CameraPreferences.getInstance().getPhotoSize(CameraController.getInstance().getCameraId(), false);
            nightView.setupResolution((float) size.getWidth() / size.getHeight());
        }
        if (changedValues.gridLineChanged) {
            nightView.updateGridLine();
        }
        if (changedValues.faceDetectChanged) {
            nightView.onFaceDetect(null);
        }
        // Either flag change re-reads its preference and re-lays out the UI using the activity's
        // last known orientation.
        if (changedValues.straightenChanged) {
            mirrored = CameraPreferences.getInstance().isStraighten();
            nightView.onOrientationChanged(activity.getLastOrientation(), mirrored, flipped);
        }
        if (changedValues.autoLevelChanged) {
            flipped = CameraPreferences.getInstance().isAutoLevel();
            nightView.onOrientationChanged(activity.getLastOrientation(), mirrored, flipped);
        }
        if (changedValues.timerChanged) {
            nightView.setTimerBtn();
        }
        if (changedValues.pictureSizeChanged) {
            final String cid = CameraController.getInstance().getCameraId();
            final Size size = CameraPreferences.getInstance().getPhotoSize(cid, false);
            applyResolution(size, cid);
        }
        // A floating-shutter change runs updateShutterBtnFunction first and then
        // onFloatingShutterButtonChanged.
        if (changedValues.shutterFunctionChanged || changedValues.floatingShutterChanged) {
            nightView.updateShutterBtnFunction();
            if (changedValues.floatingShutterChanged) {
                nightView.onFloatingShutterButtonChanged();
            }
        }
        if (changedValues.vibrationChanged) {
            boolean enable = CameraPreferences.getInstance().isVibrationFeedback();
            nightView.getShutterBtn().setVibrationFeedback(enable);
            activity.getFloatingShutterBtn().setVibrationFeedback(enable);
        }
        if (changedValues.vignetteChanged) {
            nightView.updateVignette();
        }
        if (changedValues.blurChanged) {
            nightView.updateBlur();
        }
        if (changedValues.languageChanged) {
            nightView.onLanguageChanged();
        }
    }

    @Override
    public void onCountDownFinished() {
        // The countdown is cleared before the capture request.
        nightView.cancelCountDown();
        CameraController.getInstance().takePicture();
    }

    @Override
    public void onPreviewStarted() {
        nightView.getCameraView().initCamera();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        nightView.getCameraView().openCamera();
    }

    @Override
    public void onShutterClick() {
        // Cancels instead of capturing: it drops the in-flight capture and the snap view, stops
        // voice listening if enabled, and ends a running countdown.
        CameraController.getInstance().cancelCapture();
        nightView.removeSnap();
        if (CameraPreferences.getInstance().isVoiceControlEnabled(activity)) {
            com.prisario.camerapro.control.CameraController.getInstance().clearCallback();
            nightView.getShutterBtn().stopVoiceAnimator();
            activity.getFloatingShutterBtn().stopVoiceAnimator();
        }
        if (!nightView.isCountDownFinish()) {
            nightView.cancelCountDown();
        }
    }

    @Override
    public void setFocusMode(String focusMode) {
        // The focus mode argument is ignored; flash is forced off and exposure is reapplied.
        applyFlashOff(focusMode);
    }

    @Override
    public void updateLevelSpirit(float pitch, float roll) {
        nightView.updateLevelSpirit(pitch, roll);
    }

    @Override
    public boolean onBackPressed() {
        // Each check consumes the back press in order: popup, selection view, then a running
        // countdown; false leaves the press to the caller.
        if (nightView.dismissPopup()) {
            return true;
        }

        if (nightView.hideSelectView()) {
            return true;
        }

        if (!nightView.isCountDownFinish()) {
            nightView.cancelCountDown();
            return true;
        }

        return false;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An unknown orientation is forwarded with both flags false.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            nightView.onOrientationChanged(orientation, false, false);
        } else {
            nightView.onOrientationChanged(orientation, mirrored, flipped);
        }
    }

    @Override
    public void onCountDownTick() {
        // Each countdown tick stops the voice sensor.
        com.prisario.camerapro.control.CameraController.getInstance().stopSensor();
    }

    @Override
    public void uiRotate(int rotation, boolean animation) {
        nightView.uiRotate(rotation, animation);
    }

    @Override
    public void postToUiThread(final Runnable runnable) {
        final PhotoCameraView cameraView = nightView.getCameraView();
        // Grabs the current rendered frame, turns it into an ARGB_8888 bitmap on the UI thread,
        // hands it to the activity as a blur background, hides the view with alpha 0 and then runs
        // the runnable.
        cameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer intBuffer, final int width, final int height) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        // copyPixelsFromBuffer throws if the buffer holds fewer than width*height
                        // pixels.
                        bitmap.copyPixelsFromBuffer(intBuffer);
                        activity.setBlurBitmap(bitmap, (FrameLayout.LayoutParams) cameraView.getLayoutParams(), true);
                        cameraView.setAlpha(0);
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
            }
        });
    }

    public void onBurstClicked(View view) {
        ToastUtils.show(activity, R.string.not_support_burst_tip);
    }

    public void applyFlashOff(String focusMode) {
        CameraController.getInstance().setFlashMode("FLASH_VALUE_OFF", true);
        applyExposure();
    }

    public void refreshControls() {
        // The size is looked up for the next camera id; if it is null, the method returns without
        // switching.
        Size size = CameraPreferences.getInstance().getPhotoSize(CameraController.getInstance().getNextCameraId(), false);
        if (size == null) {
            return;
        }

        // Exposure overrides are cleared here without calling applyExposure.
        exposureSeconds = null;
        isoValue = null;
        // 获取当前支持的iso等参数列表
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                // The switch runs on the IO pool, and the controls are rebuilt on the UI thread
                // for whichever camera id is current afterwards.
                CameraController.getInstance().switchCamera();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String cid = CameraController.getInstance().getCameraId();
                        nightView.initControlView(cid);
                    }
                });
            }
        });

        // This runs at once, before the background switch finishes.
        nightView.hideSelectView();
    }

    public void applyResolution(Size size, String cid) {
        CameraCapabilities capabilities = CameraController.getInstance().getCapabilities();

        // The UI is resized to the picture ratio first; the preview is then stopped and restarted
        // with the supported size that CameraUtils picks for that ratio, plus the picture
        // dimensions.
        float ratio = (float) size.getWidth() / size.getHeight();
        nightView.setupResolution(ratio);

        CameraController.getInstance().stopPreview();

        Size previewSize = CameraUtils.chooseBestSize(capabilities.getSupportedSizes(cid), ratio);
        CameraController.getInstance().startPreview(previewSize.getWidth(), previewSize.getHeight(), size.getWidth(), size.getHeight());
    }

    public void triggerCapture() {
        if (!activity.isResume()) {
            return;
        }
        // Debounce window: 500 ms, or 1000 ms while a picture is under review. Example: last 10000
        // and now 10400 differ by 400, which is under 500, so the call returns.
        long delayTime = 500;
        if (activity.isReviewPicture()) {
            delayTime = 1000;
        }
        long nowTime = System.currentTimeMillis();
        // abs also rejects triggers when the clock has moved backwards by less than the window.
        if (Math.abs(lastCaptureTime - nowTime) < delayTime) {
            return;
        }
        nightView.dismissPopup();
        // Stamped before the countdown branch, so starting a countdown also counts as a trigger.
        lastCaptureTime = System.currentTimeMillis();
        int duration = CameraPreferences.getInstance().getTimerSeconds();
        // With a timer set, the first trigger starts the countdown. A trigger while it runs
        // cancels it and shoots at once: a 3 s timer pressed twice shoots on the second press.
        if (duration > 0) {
            if (nightView.isCountDownFinish()) {
                nightView.startCountDown(duration);
                return;
            }
            nightView.cancelCountDown();
        }
        CameraController.getInstance().takePicture();
    }

    /**
     * 设置快门数据
     */
    void setExposureSeconds(Float exposureSeconds) {
        // Each setter reapplies exposure immediately, using the other value as it currently
        // stands.
        this.exposureSeconds = exposureSeconds;
        applyExposure();
    }

}
