/*
 * Drives the beauty camera mode by tying settings, orientation, shutter and voice triggers to the
 * singleton camera2 CameraController and to a BeautyUI built over the given container. The
 * constructor registers a camera event listener. It forwards focus, face and flash events to the
 * UI, and it hands each delivered frame, with the view's blur, vignette and auto-level data, to
 * the activity for saving. Shots start in takePicture, which throttles repeated presses and may
 * start a timer countdown. The capture then goes either to the PictureComposer for composed modes
 * or straight to the camera, after a front-flash delay when one is lit. Calls share the last shot
 * time and the straighten and auto-level flags cached from preferences.
 */
package com.prisario.camerapro.module.beauty;

import app.camera.CameraPreferences;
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
import com.prisario.camerapro.control.PictureComposer;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.module.CameraModule;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.base.MagicBaseView;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

import java.nio.IntBuffer;

import filter.GpuFilter;
import photo.selfie.beauty.candy.camera.R;
import model.ViewLayoutInfo;

public class BeautyModule implements CameraModule, CameraOverlayView.CountDownFinishedListener, CameraCallback {

    /**
     * Wall-clock time of the last accepted takePicture call, used to drop presses that come too
     * soon after it.
     */
    private long lastShotTime;
    private CameraActivity activity;
    private BeautyUI ui;
    /**
     * Cached from preferences in the constructor and refreshed only through onSettingChanged, so
     * orientation updates do not re-read preferences.
     */
    private boolean straighten;
    private boolean autoLevel;
    private final PictureComposer pictureComposer;

    public BeautyModule(CameraActivity activity, ViewGroup container) {
        this.activity = activity;
        this.straighten = CameraPreferences.getInstance().isStraighten();
        this.autoLevel = CameraPreferences.getInstance().isAutoLevel();
        this.ui = new BeautyUI(activity, this, container);
        this.pictureComposer = new PictureComposer(activity, this.ui.getCameraView(), this.ui.getOverlayView());
        // The listener is installed on the shared controller, so it stays in force for every later
        // camera event until something else replaces it.
        CameraController.getInstance().setEventListener(new CameraEventListener() {
            @Override
            public void onFocusChanged(boolean autoFocusing, Rect focusArea, int state) {
                ui.onFaceParameterChanged(autoFocusing, focusArea, state);
            }

            @Override
            public void onFlashStateChanged(final boolean on) {
                // Runs on the UI thread because camera events may arrive on another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ui.notifyFinishFocus();
                    }
                });
            }

            @Override
            public void onFacesDetected(Face[] faces) {
                ui.onFaceDetect(faces);
            }

            @Override
            public void onCaptureComplete() {
                activity.onCaptureStarted(ui.getPreviewLayout());
            }

            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                // Clears the front flash on the UI thread, then saves the frame on the calling
                // thread. The -1 and null arguments and the false clip flag are passed as fixed
                // values for this mode.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ui.frontFlash(false, CameraController.getInstance().getCameraId(), activity.isDim());
                    }
                });
                MagicBaseView cameraView = ui.getCameraView();
                activity.savePicture(data, width, height, false, cameraView.getCenterX(),
                    cameraView.getCenterY(), cameraView.getBlurRadius(), cameraView.getVignetteProgress(), -1, null,
                    ui.getOverlayView().getAutoLevelClipData(false));
            }
        });
    }

    @Override
    public int getModuleNameRes() {
        return R.string.camera_module_beauty;
    }

    @Override
    public void onPause() {}

    @Override
    public GpuFilter getCameraSettings() {
        return ui.getCurrentFilter();
    }

    @Override
    public void close() {
        onShutterClick();
        CameraController.getInstance().closeCamera();
        onPause();
    }

    @Override
    public ViewLayoutInfo getModuleParams() {
        // The cast assumes the camera view sits in a FrameLayout. Any other parent's layout params
        // would throw ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ui.getCameraView().getLayoutParams();
        return new ViewLayoutInfo(params.topMargin, params.gravity, params.height, params.width);
    }

    @Override
    public void onResume() {
        takePicture();
    }

    @Override
    public void onCreate() {
        AndroidUtil.start(activity, SleepActivity.class);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        ui.mZoomBtn.setText("1.0x");
        final CameraPreferences preferences = CameraPreferences.getInstance();
        // Two different CameraController classes are used. The imported camera2 one runs the
        // camera, while the fully qualified control one runs the voice or sensor trigger.
        if (preferences.isVoiceControlEnabled(activity)) {
            ui.getShutterBtn().setMode(ShutterButton.ShutterMode.VOICE_PHOTO);
            ui.getShutterBtn().startVoiceAnimator();
            activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.VOICE_PHOTO);
            activity.getFloatingShutterBtn().startVoiceAnimator();
            // Starts the sensor on the serial pool. When a trigger fires while the camera is
            // already taking a picture, the trigger is ignored, so overlapping captures are not
            // queued.
            ThreadPools.executeSerial(new Runnable() {
                @Override
                public void run() {
                    com.prisario.camerapro.control.CameraController.getInstance().startSensor(new com.prisario.camerapro.control.CameraController.TriggerListener() {
                        @Override
                        public void onTrigger() {
                            if (CameraController.getInstance().isTakingPicture()) {
                                return;
                            }
                            BeautyModule.this.takePicture();
                            activity.updateCLickShutterTime();
                        }
                    });
                }
            });
        } else {
            ui.getShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
            activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
        }
    }

    @Override
    public void onSettingChanged(SettingChangedValues settingChangedValues) {
        if (settingChangedValues.aspectRatioChanged) {
            CameraPreferences preferences = CameraPreferences.getInstance();
            Size size = preferences.getPhotoSize(CameraController.getInstance().getCameraId(), false);
            // The ratio comes from the stored photo size, for example 4000x3000 gives 1.333.
            ui.setupResolution((float) size.getWidth() / size.getHeight());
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
            this.straighten = CameraPreferences.getInstance().isStraighten();
            ui.onOrientationChanged(activity.getLastOrientation(), this.straighten, this.autoLevel);
        }
        if (settingChangedValues.autoLevelChanged) {
            this.autoLevel = CameraPreferences.getInstance().isAutoLevel();
            ui.onOrientationChanged(activity.getLastOrientation(), this.straighten, this.autoLevel);
        }
        if (settingChangedValues.collageChanged) {
            // The composer is reset before the UI goes back to collage 0, so no partial collage
            // survives the layout change.
            pictureComposer.reset();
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
            Size photoSize = CameraPreferences.getInstance().getPhotoSize(cameraId, false);
            applyResolution(photoSize, cameraId);
        }
        // Both shutter settings refresh the button function, and only a floating-shutter change
        // also rebuilds the floating button.
        if (settingChangedValues.floatingShutterChanged || settingChangedValues.shutterFunctionChanged) {
            ui.updateShutterBtnFunction();
            if (settingChangedValues.floatingShutterChanged) {
                ui.onFloatingShutterButtonChanged();
            }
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
        if (settingChangedValues.languageChanged) {
            ui.onLanguageChanged();
        }
    }

    @Override
    public void onCountDownFinished() {
        ui.cancelCountDown();
        // Recomputes the mode when the countdown ends rather than at its start. Any mode other
        // than the first picture mode goes through the composer.
        capture(activity.getPictureMode() != CameraActivity.pictureModes[0]);
    }

    @Override
    public void onPreviewStarted() {
        ui.getCameraView().initCamera();
    }

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {
        ui.getCameraView().openCamera();
    }

    @Override
    public void onShutterClick() {
        // Undoes what onStart set up. It clears the trigger callback and stops both voice
        // animators when voice control is on, and it cancels a running countdown.
        CameraController.getInstance().closeCamera();
        ui.removeSnap();
        if (CameraPreferences.getInstance().isVoiceControlEnabled(activity)) {
            com.prisario.camerapro.control.CameraController.getInstance().clearCallback();
            ui.getShutterBtn().stopVoiceAnimator();
            activity.getFloatingShutterBtn().stopVoiceAnimator();
        }
        if (!ui.isCountDownFinish()) {
            ui.cancelCountDown();
        }
    }

    @Override
    public void setFocusMode(final String auto) { //设置自动曝光
        this.setUpExposure(auto);
    }

    @Override
    public void updateLevelSpirit(float pitch, float roll) {
        ui.updateLevelSpirit(pitch, roll);
    }

    @Override
    public boolean onBackPressed() {
        if (ui.dismissPopup()) {
            return true;
        }
        if (!ui.isCountDownFinish()) {
            ui.cancelCountDown();
            return true;
        }
        return false;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An orientation of -1 always turns straighten and auto-level off for that update,
        // whatever the cached flags say.
        if (orientation == -1) {
            ui.onOrientationChanged(orientation, false, false);
        } else {
            ui.onOrientationChanged(orientation, this.straighten, autoLevel);
        }
    }

    @Override
    public void onCountDownTick() {
        // Each countdown tick marks the control controller as triggered.
        com.prisario.camerapro.control.CameraController.getInstance().markTriggered();
    }

    @Override
    public void uiRotate(int orientation, boolean animation) {
        ui.uiRotate(orientation, animation);
    }

    @Override
    public void postToUiThread(final Runnable action) {
        // Captures the GL view into an IntBuffer, turns it into an ARGB_8888 bitmap on the UI
        // thread and gives it to the activity as the blur image. It then hides the camera view
        // through alpha 0 and runs the action, which may be null.
        final PhotoCameraView cameraView = ui.getCameraView();
        cameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer buffer, final int width, final int height) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        blurBitmap.copyPixelsFromBuffer(buffer);
                        activity.setBlurBitmap(blurBitmap, (FrameLayout.LayoutParams) cameraView.getLayoutParams(), true);
                        cameraView.setAlpha(0);
                        if (action != null) {
                            action.run();
                        }
                    }
                });
            }
        });
    }

    public void onBurstClick(View view) {
        ToastUtils.show(activity, R.string.not_support_burst_tip);
    }

    public void setUpExposure(final String auto) {
        // Any picture mode other than the first forces flash off. Otherwise the stored flash state
        // is applied only if the capabilities report flash for the given value, and the UI update
        // then runs on the UI thread.
        if (activity.getPictureMode() != CameraActivity.pictureModes[0]) {
            CameraController.getInstance().setFlashMode("FLASH_VALUE_OFF", false);
        } else {
            CameraCapabilities capabilities = CameraController.getInstance().getCapabilities();
            if (capabilities.hasFlash(auto)) {
                CameraController.getInstance().setFlashMode(CameraPreferences.getInstance().getFlashState(auto), false);
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ui.setUpExposure(auto);
            }
        });
    }

    public void loadControls() {
        // Returns without switching when no photo size is stored for the next camera id. Otherwise
        // the switch runs on the IO pool, and the controls are rebuilt on the UI thread for the
        // camera id that is current after the switch.
        Size photoSize = CameraPreferences.getInstance().getPhotoSize(CameraController.getInstance().getNextCameraId(), false);
        if (photoSize == null) {
            return;
        }
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                CameraController.getInstance().switchCamera();  //初始化相机信息(UI界面初始化信息)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ui.initControlView(CameraController.getInstance().getCameraId());
                    }
                });
            }
        });
    }

    /**
     * Preview is stopped before restarting with new sizes. The preview size is chosen from the
     * supported sizes to match the photo ratio, for example 1.333 for a 4000x3000 photo, while the
     * photo size is passed unchanged.
     */
    public void applyResolution(Size photoSize, String cameraId) {
        CameraCapabilities capabilities = CameraController.getInstance().getCapabilities();
        float ratio = (float) photoSize.getWidth() / photoSize.getHeight();
        ui.setupResolution(ratio);
        CameraController.getInstance().stopPreview();
        Size preview = CameraUtils.chooseBestSize(capabilities.getSupportedSizes(cameraId), ratio);
        CameraController.getInstance().startPreview(preview.getWidth(), preview.getHeight(), photoSize.getWidth(),
            photoSize.getHeight());
    }

    /*******
     * 点击拍照的方法
     **************************/

    public void takePicture() {
        // Ignores presses while the activity is not resumed.
        if (!activity.isResume()) {
            return;
        }
        final boolean composePhoto = activity.getPictureMode() != CameraActivity.pictureModes[0];
        // Minimum gap in milliseconds between shots: 300 in composed modes, 1000 when review is
        // on, otherwise 500. A press 400 ms after the last shot in plain mode without review is
        // dropped, because 400 < 500. Math.abs also drops a press when the clock has moved
        // backward by less than the gap.
        int delay = composePhoto ? 300 : (activity.isReviewPicture() ? 1000 : 500);
        if (Math.abs(lastShotTime - System.currentTimeMillis()) < delay) {
            return;
        }
        this.ui.dismissPopup();
        lastShotTime = System.currentTimeMillis();
        int second = CameraPreferences.getInstance().getTimerSeconds();
        // With a timer set, a press while no countdown is running starts one and returns. A press
        // during a countdown cancels it and captures at once.
        if (second > 0) {
            if (ui.isCountDownFinish()) {
                ui.startCountDown(second);
                return;
            }
            ui.cancelCountDown();
        }
        capture(composePhoto);
    }

    public void capture(boolean composePhoto) {
        if (composePhoto) {
            this.pictureComposer.capture();
        } else {
            captureWithFrontFlash();
        }
    }

    private void captureWithFrontFlash() {
        // If the UI lit the front flash, the capture waits 150 ms on the root view's handler. The
        // flash is turned off again in onPreviewFrame.
        if (ui.frontFlash(true, CameraController.getInstance().getCameraId(), activity.isDim())) {
            ui.getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CameraController.getInstance().takePicture();
                }
            }, 150);
        } else {
            CameraController.getInstance().takePicture();
        }
    }
}
