/*
 * Drives a manual-control photo mode. Camera events from the shared CameraController are routed to
 * ProUI and the activity, and shutter input from the button, the voice trigger or the timer
 * becomes captures. Capture requests pass through triggerShutter, which debounces and may start a
 * countdown, then through captureAfterFlash, which may hold takePicture back behind a front flash.
 * The user's manual exposure, ISO, focus, EV and white-balance choices are kept in fields so
 * applyAllSettings can push them to the camera again. Those fields use reset values (white balance
 * 1, EV 0, nulls elsewhere) that hasManualSettings and applyAllSettings treat as "not set".
 */
package com.prisario.camerapro.module.pro;

import app.camera.CameraPreferences;
import app.camera.ThreadPools;

import app.camera2.CameraCallback;
import app.camera2.CameraCapabilities;
import app.camera2.CameraController;
import app.camera2.CameraEventListener;
import app.camera2.CameraUtils;

import app.effect.FilterManager;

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

import filter.GpuFilter;
import model.ViewLayoutInfo;

/**
 * Acts as the activity's camera module, the overlay's countdown listener and a camera callback at
 * once, so one instance receives lifecycle calls, countdown ends and preview starts.
 */
public class ProCameraModule implements CameraModule, CameraOverlayView.CountDownFinishedListener, CameraCallback {
    private ProUI proUI;
    private CameraActivity activity;
    /**
     * Time in milliseconds of the last accepted shutter request. triggerShutter drops requests
     * closer to it than 500 ms, or 1000 ms while a picture is being reviewed.
     */
    private long lastShutterTime;
    /**
     * White-balance mode last chosen. 1 is the reset value; applyAllSettings does not send it, and
     * any other value counts as a manual setting.
     */
    private int whiteBalanceMode = 1;
    /**
     * Sum of factor and step from setExposureCompensation; 0 means no compensation is reapplied.
     */
    private int evCompensation;
    /**
     * Manual focus distance, or null when none is set. A fired flash clears it.
     */
    private Float focusDistance;
    /**
     * Exposure time in seconds, or null; applyManualParameters converts it to nanoseconds.
     */
    private Float exposureSeconds;
    /**
     * ISO kept as text and parsed on every apply; null or non-numeric text counts as no manual
     * ISO.
     */
    private String isoText;
    /**
     * Copy of the straighten preference, passed as the landscape flag on orientation updates.
     */
    private boolean landscapeReverse;
    /**
     * Copy of the auto-level preference, passed as the portrait flag on orientation updates.
     */
    private boolean portraitReverse;

    /**
     * Both orientation preferences are read before ProUI is built. The event listener registered
     * afterwards is what ties camera events to this module's UI and the activity.
     */
    public ProCameraModule(CameraActivity activity, ViewGroup parent) {
        this.activity = activity;
        landscapeReverse = CameraPreferences.getInstance().isStraighten();
        portraitReverse = CameraPreferences.getInstance().isAutoLevel();
        proUI = new ProUI(activity, this, parent);
        CameraController.getInstance().setEventListener(new CameraEventListener() {
            @Override
            public void onCaptureComplete() {
                activity.onCaptureStarted(proUI.getPreviewLayout());
            }

            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        proUI.frontFlash(false, CameraController.getInstance().getCameraId(), activity.isDim());
                    }
                });
                MagicBaseView cameraView = proUI.getCameraView();
                activity.savePicture(data, width, height, false, cameraView.getCenterX(), cameraView.getCenterY(), cameraView.getBlurRadius(), cameraView.getVignetteProgress(), cameraView.getColorTemperatureProgress(), null, proUI.getOverlayView().getAutoLevelClipData(false));
            }

            @Override
            public void onFacesDetected(Face[] faces) {
                proUI.onFaceDetect(faces);
            }

            @Override
            public void onFocusChanged(boolean focused, Rect region, int mode) {
                proUI.onFaceParameterChanged(focused, region, mode);
            }

            @Override
            public void onFlashStateChanged(boolean fired) {
                // Clearing the focus distance means later calls to applyAllSettings and
                // hasManualSettings no longer see a manual focus.
                if (fired) {
                    focusDistance = null;
                }
                // The focus UI refresh touches views, so it is posted to the UI thread whether or
                // not the flash fired.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        proUI.notifyFinishFocus();
                    }
                });
            }
        });
    }

    @Override
    public int getModuleNameRes() {
        return R.string.camera_module_pro;
    }

    @Override
    public void onPause() {
        proUI.hideProFunctionView();
    }

    @Override
    public GpuFilter getCameraSettings() {
        return FilterManager.getInstance().getCurrentFilter();
    }

    /**
     * Uses onShutterClick as cleanup, cancelling any pending capture, countdown and voice trigger
     * before the camera closes. The pro controls are then hidden through onPause.
     */
    @Override
    public void close() {
        onShutterClick();
        CameraController.getInstance().closeCamera();
        onPause();
    }

    @Override
    public ViewLayoutInfo getModuleParams() {
        // The cast is unchecked, so the camera view must sit in a FrameLayout or a
        // ClassCastException is thrown.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) proUI.getCameraView().getLayoutParams();
        return new ViewLayoutInfo(params.topMargin, params.gravity, params.height, params.width);
    }

    @Override
    public void onResume() {
        triggerShutter();
    }

    @Override
    public void onCreate() {
        AndroidUtil.start(activity, SleepActivity.class);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        // The zoom label is reset on every start. With voice control on, both shutter buttons
        // switch to voice mode and the sensor listener is started on the serial pool.
        proUI.mZoomBtn.setText("1.0x");
        if (CameraPreferences.getInstance().isVoiceControlEnabled(activity)) {
            proUI.getShutterBtn().setMode(ShutterButton.ShutterMode.VOICE_PHOTO);
            proUI.getShutterBtn().startVoiceAnimator();
            activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.VOICE_PHOTO);
            activity.getFloatingShutterBtn().startVoiceAnimator();
            ThreadPools.executeSerial(new Runnable() {
                @Override
                public void run() {
                    // This fully qualified CameraController owns the trigger sensor, separate from
                    // the imported one that takes pictures. A trigger fires the shutter only while
                    // no picture is being taken, and records the click time on the activity.
                    com.prisario.camerapro.control.CameraController.getInstance().startSensor(new com.prisario.camerapro.control.CameraController.TriggerListener() {
                        @Override
                        public void onTrigger() {
                            if (!CameraController.getInstance().isTakingPicture()) {
                                triggerShutter();
                                activity.updateCLickShutterTime();
                            }
                        }
                    });
                }
            });

        } else {
            proUI.getShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
            this.activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
        }
    }

    @Override
    public void onSettingChanged(SettingChangedValues values) {
        if (values.aspectRatioChanged) {
            String cameraId = CameraController.getInstance().getCameraId();
            Size photoSize = CameraPreferences.getInstance().getPhotoSize(cameraId, false);
            proUI.setupResolution((float) photoSize.getWidth() / photoSize.getHeight());
        }
        if (values.gridLineChanged) {
            proUI.updateGridLine();
        }
        if (values.faceDetectChanged) {
            proUI.onFaceDetect(null);
        }
        // Both orientation branches refresh the UI with the last known orientation and both
        // current flags, so changing one flag keeps the other as it was.
        if (values.straightenChanged) {
            landscapeReverse = CameraPreferences.getInstance().isStraighten();
            proUI.onOrientationChanged(activity.getLastOrientation(), landscapeReverse, portraitReverse);
        }
        if (values.autoLevelChanged) {
            portraitReverse = CameraPreferences.getInstance().isAutoLevel();
            proUI.onOrientationChanged(activity.getLastOrientation(), landscapeReverse, portraitReverse);
        }
        if (values.timerChanged) {
            proUI.setTimerBtn();
        }
        // applyResolution also calls setupResolution and restarts the preview at the new size.
        if (values.resolutionChanged) {
            String cameraId = CameraController.getInstance().getCameraId();
            applyResolution(CameraPreferences.getInstance().getPhotoSize(cameraId, false), cameraId);
        }
        // The shutter function is refreshed when either flag changed. The floating button is
        // rebuilt only when the floating-shutter flag itself changed.
        if (values.shutterFunctionChanged || values.floatingShutterChanged) {
            proUI.updateShutterBtnFunction();
            if (values.floatingShutterChanged) {
                proUI.onFloatingShutterButtonChanged();
            }
        }
        if (values.vibrationChanged) {
            boolean vibrationFeedback = CameraPreferences.getInstance().isVibrationFeedback();
            proUI.getShutterBtn().setVibrationFeedback(vibrationFeedback);
            activity.getFloatingShutterBtn().setVibrationFeedback(vibrationFeedback);
        }
        if (values.vignetteChanged) {
            proUI.updateVignette();
        }
        if (values.blurChanged) {
            proUI.updateBlur();
        }
        if (values.languageChanged) {
            proUI.onLanguageChanged();
        }
    }

    @Override
    public void onCountDownFinished() {
        proUI.cancelCountDown();
        captureAfterFlash();
    }

    @Override
    public void onCountDownTick() {
        com.prisario.camerapro.control.CameraController.getInstance().markTriggered();
    }

    @Override
    public void onPreviewStarted() {
        proUI.getCameraView().initCamera();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        proUI.getCameraView().openCamera();
    }

    @Override
    public void onShutterClick() {
        CameraController.getInstance().cancelCapture();
        proUI.removeSnap();
        if (CameraPreferences.getInstance().isVoiceControlEnabled(activity)) {
            com.prisario.camerapro.control.CameraController.getInstance().clearCallback();
            proUI.getShutterBtn().stopVoiceAnimator();
            activity.getFloatingShutterBtn().stopVoiceAnimator();
        }
        if (!proUI.isCountDownFinish())
            proUI.cancelCountDown();
    }

    @Override
    public void setFocusMode(String mode) {
        applyAllSettings(mode);
    }

    @Override
    public void updateLevelSpirit(float roll, float pitch) {
        proUI.updateLevelSpirit(roll, pitch);
    }

    @Override
    public boolean onBackPressed() {
        if (proUI.dismissPopup())
            return true;
        if (proUI.hideProFunctionView())
            return true;
        if (!proUI.isCountDownFinish()) {
            proUI.cancelCountDown();
            return true;
        }
        return false;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An unknown orientation is passed with both reverse flags off, so the two preferences
        // affect only known angles.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            proUI.onOrientationChanged(orientation, false, false);
        else
            proUI.onOrientationChanged(orientation, landscapeReverse, portraitReverse);
    }

    @Override
    public void uiRotate(int orientation, boolean animation) {
        proUI.uiRotate(orientation, animation);
    }

    @Override
    public void postToUiThread(Runnable callback) {
        final PhotoCameraView cameraView = proUI.getCameraView();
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

    /**
     * True when any stored value differs from what resetManualSettings sets. For example,
     * evCompensation 2 alone makes it true.
     */
    public boolean hasManualSettings() {
        return whiteBalanceMode != 1 || focusDistance != null || exposureSeconds != null || isoText != null || evCompensation != 0;
    }

    public void onBurstClick(View view) {
        ToastUtils.show(activity, R.string.not_support_burst_tip);
    }

    public void triggerShutter() {
        if (!activity.isResume()) {
            return;
        }
        // Math.abs also rejects a call when the clock has moved backwards by less than the window.
        // For example, a second call 300 ms after an accepted one is dropped, and during picture
        // review even one 800 ms later is dropped.
        if (Math.abs(lastShutterTime - System.currentTimeMillis()) < (activity.isReviewPicture() ? 1000 : 500)) {
            return;
        }
        proUI.dismissPopup();
        // The time is recorded only after both guards pass, so rejected calls do not extend the
        // window.
        lastShutterTime = System.currentTimeMillis();
        int delay = CameraPreferences.getInstance().getTimerSeconds();
        // With a timer set, a call while no countdown runs starts one and returns. A call during a
        // countdown cancels it and shoots at once. A timer of 0 always shoots at once.
        if (delay > 0) {
            if (proUI.isCountDownFinish()) {
                proUI.startCountDown(delay);
                return;
            } else {
                proUI.cancelCountDown();
            }
        }
        captureAfterFlash();
    }

    private void captureAfterFlash() {
        // frontFlash(true, ...) returns whether the front flash was shown. If it was, takePicture
        // is posted 150 ms later on the root view so the lit overlay is up first; otherwise it is
        // called directly.
        if (proUI.frontFlash(true, CameraController.getInstance().getCameraId(), activity.isDim())) {
            proUI.getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CameraController.getInstance().takePicture();
                }
            }, 150);
        } else {
            CameraController.getInstance().takePicture();
        }
    }

    /**
     * ISO and exposure time go through applyManualParameters on every call. EV, focus and white
     * balance are sent only when they differ from their reset values.
     */
    public void applyAllSettings(String focusMode) {
        applyManualParameters();
        if (evCompensation != 0) {
            CameraController.getInstance().setExposureCompensation(evCompensation);
        }
        if (focusDistance != null) {
            CameraController.getInstance().setFocusDistance(focusDistance);
        }
        if (whiteBalanceMode != 1) {
            CameraController.getInstance().setWhiteBalance(whiteBalanceMode);
        }
        proUI.setUpExposure(focusMode);
    }

    /**
     * Clears only the stored values and sends nothing to the camera, so the device keeps its
     * current settings until the next apply call.
     */
    public void resetManualSettings() {
        exposureSeconds = null;
        isoText = null;
        evCompensation = 0;
        focusDistance = null;
        whiteBalanceMode = 1;
    }

    /**
     * Clears the same fields as resetManualSettings and also sets the preview color temperature to
     * 50. The camera switch runs on the IO pool. The control view is rebuilt on the UI thread only
     * after that switch finishes.
     */
    public void resetToDefaults() {
        exposureSeconds = null;
        isoText = null;
        evCompensation = 0;
        focusDistance = null;
        whiteBalanceMode = 1;
        proUI.getCameraView().setColorTemperature(50);
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                CameraController.getInstance().switchCamera();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String cameraId = CameraController.getInstance().getCameraId();
                        proUI.initControlView(cameraId);
                    }
                });
            }
        });
    }

    /**
     * The mode goes to the camera, while the progress only changes the preview's color
     * temperature.
     */
    public void setWhiteBalance(int mode, int progress) {
        whiteBalanceMode = mode;
        proUI.getCameraView().setColorTemperature(progress);
        CameraController.getInstance().setWhiteBalance(mode);
    }

    /**
     * Null hands focus back to the camera through resetFocus.
     */
    public void setFocusDistance(Float distance) {
        focusDistance = distance;
        if (distance == null) {
            CameraController.getInstance().resetFocus();
        } else {
            CameraController.getInstance().setFocusDistance(distance);
        }
    }

    /**
     * Stores the value and reruns applyManualParameters, so a change to either exposure time or
     * ISO reapplies both. For example, ISO "400" with no exposure time sends ISO 400 and 0 ns.
     */
    void setExposureSeconds(Float seconds) {
        exposureSeconds = seconds;
        applyManualParameters();
    }

    void setIsoValue(String sensitivity) {
        isoText = sensitivity;
        applyManualParameters();
    }

    /**
     * For example, factor 2 and step -1 give evCompensation 1, which is sent at once and kept for
     * applyAllSettings.
     */
    public void setExposureCompensation(int factor, int step) {
        evCompensation = factor + step;
        CameraController.getInstance().setExposureCompensation(evCompensation);
    }

    public void previewColorTemperature(int progress) {
        proUI.getCameraView().setColorTemperature(progress);
    }

    /**
     * The UI ratio is updated before the preview stops. The preview then restarts at the size
     * CameraUtils.chooseBestSize picks from the camera's supported sizes for the photo ratio, with
     * the photo dimensions as the capture size. A 4032x3024 photo gives a ratio of 1.333.
     */
    public void applyResolution(Size photoSize, String cameraId) {
        CameraCapabilities capabilities = CameraController.getInstance().getCapabilities();
        float ratio = (float) photoSize.getWidth() / photoSize.getHeight();
        proUI.setupResolution(ratio);
        CameraController.getInstance().stopPreview();
        Size previewSize = CameraUtils.chooseBestSize(capabilities.getSupportedSizes(cameraId), ratio);
        CameraController.getInstance().startPreview(previewSize.getWidth(), previewSize.getHeight(), photoSize.getWidth(), photoSize.getHeight());
    }

    /**
     * Null or non-numeric ISO text fails parseInt, the exception is swallowed and the value stays
     * -1. With no ISO and no exposure time, the camera returns to auto exposure. With a flash,
     * this goes through setFlashMode instead.
     */
    private void applyManualParameters() {
        int isoInt = -1;
        try {
            isoInt = Integer.parseInt(isoText);
        } catch (Exception ignored) {
        }
        if (isoInt < 0 && exposureSeconds == null) {
            String cameraId = CameraController.getInstance().getCameraId();
            if (CameraController.getInstance()
                    .getCapabilities().hasFlash(cameraId)) {
                CameraController.getInstance().setFlashMode(CameraPreferences.getInstance().getFlashState(cameraId), false);
            } else {
                CameraController.getInstance().setAutoExposure();
            }
        } else {
            // An exposure of 0.5 s becomes 500,000,000 ns. With an exposure time but no ISO,
            // isoInt stays -1 and is passed as is, and with an ISO but no exposure time, 0 ns is
            // sent.
            CameraController.getInstance().setManualExposure(isoInt, exposureSeconds == null ? 0 : (long) (exposureSeconds * 1_000_000_000L));
        }
    }
}
