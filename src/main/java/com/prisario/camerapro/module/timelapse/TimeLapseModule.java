/*
 * Drives a time-lapse recording screen. It binds camera events to a TimeLapseUI and turns a
 * shutter press into an optional countdown followed by a recording session. That session ends by a
 * press, a back press, close(), or a delayed task after the configured number of minutes. The
 * local recording flag only blocks repeat presses for half a second, while
 * CameraController.isRecording() decides whether a press stops or starts recording. Settings
 * changes are applied flag by flag, and a resolution change restarts the preview, swapping a
 * stored size taller than 1088 for the first supported 16:9 size.
 */
package com.prisario.camerapro.module.timelapse;

import app.camera.CameraPreferences;
import app.camera.ImageFileWriter;
import app.camera.PhotoSaver;
import app.camera.ShutterSoundPlayer;
import app.camera.ThreadPools;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.camera2.CameraCallback;
import app.camera2.CameraCapabilities;
import app.camera2.CameraController;
import app.camera2.CameraEventListener;
import app.effect.FilterManager;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SleepActivity;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.module.CameraModule;
import com.prisario.camerapro.views.CameraOverlayView;
import com.lb.library.ToastUtils;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.lb.library.AndroidUtil;
import com.lb.library.MainHandler;

import java.nio.IntBuffer;
import java.util.List;

import filter.GpuFilter;
import photo.selfie.beauty.candy.camera.R;
import model.ViewLayoutInfo;

/**
 * 延时摄影模式
 *
 */
public class  TimeLapseModule implements CameraModule, CameraCallback, CameraOverlayView.CountDownFinishedListener {

    /**
     * Press guard: set true when recording starts and cleared 500 ms later by a posted task or by
     * stopRecording; it does not track whether a session is live.
     */
    private boolean recording;
    /**
     * Wall-clock start in milliseconds, passed to the recording session and later stored with the
     * saved entry.
     */
    private long recordStartTime;
    /**
     * Time of the last accepted shutter press, compared in onShutterPressed to drop presses less
     * than 500 ms apart.
     */
    private long lastClickTime;
    /**
     * Read from preferences at construction and refreshed when the straighten setting changes;
     * applied on each orientation change except -1.
     */
    private boolean mirrorPreview;
    private CameraActivity activity;

    private TimeLapseUI ui;

    /**
     * Registers the listener with the shared controller at construction, so focus, flash and face
     * events reach this module's UI from then on.
     */
    public TimeLapseModule(CameraActivity cameraActivity, ViewGroup parentView) {
        this.activity = cameraActivity;
        mirrorPreview = CameraPreferences.getInstance().isStraighten();
        ui = new TimeLapseUI(activity, this, parentView);
        CameraController.getInstance().setEventListener(new CameraEventListener() {
            @Override
            public void onFocusChanged(boolean mFocusOrExposeAreaIsTouch, Rect focusRect, int state) {
                ui.onFaceParameterChanged(mFocusOrExposeAreaIsTouch, focusRect, state);
            }

            @Override
            public void onFlashStateChanged(boolean isSupportFlash) {
                // Only the flash callback is posted to the UI thread; focus and face callbacks
                // call the UI on whatever thread delivers them.
                cameraActivity.runOnUiThread(new Runnable() {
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
            }

            @Override
            public void onPreviewFrame(byte[] yuvBytes, int w, int h) {
            }
        });

    }

    /**
     * The button icon shows the requested size, but the preview may use a replacement. For
     * 3840x2160 the height exceeds 1088, so the loop takes the first listed size whose ratio
     * equals 16/9f, such as 1920x1080 (1.7777778); 1920x1080 itself is kept as given. The ratio,
     * about 1.78 here, sizes the view before the preview restarts. With no 16:9 entry the
     * requested size stays.
     */
    private void applyResolution(Size resolution) {
        ui.setupResolutionBtnIcon(resolution);
        String cameraId = CameraController.getInstance().getCameraId();
        CameraCapabilities capabilities = CameraController.getInstance().getCapabilities();

        //高度大于 1088 时，改用支持列表中第一个 16:9 的尺寸
        int newHeight = resolution.getHeight();
        if (newHeight > 1088) {
            List<Size> sizes = capabilities.getVideoSizes(cameraId);
            for (Size s : sizes) {
                // Exact float comparison: only sizes whose computed ratio rounds to the same float
                // as 16/9f match.
                if ((float) s.getWidth() / s.getHeight() == (16 / 9f)) {
                    resolution = s;
                    break;
                }
            }
        }
        float scale = resolution.getWidth() / (float) resolution.getHeight();
        ui.setupResolution(scale);
        CameraController.getInstance().refreshPreview();
        CameraController.getInstance().startPreview(resolution.getWidth(), resolution.getHeight(), 0, 0);
    }

    /**
     * The pending auto-stop is removed first, so a manual stop is not followed by a second stop
     * when the timer fires. Duration comes from the UI timer and the path from the controller. An
     * entry is inserted with the video size and start time, and the thumbnail is loaded from the
     * same path.
     */
    public void stopRecording() {
        MainHandler.getInstance().removeCallbacks(autoStopTask);//取消自动定时器停止录制任务
        ShutterSoundPlayer.getInstance().playVideoToggle(false);
        ui.hideRecordUi();
        long time = ui.getVideoRecorderDuration();
        String path = CameraController.getInstance().createOutputPath(true);
        Size size = CameraPreferences.getInstance().getVideoSize(CameraController.getInstance().getCameraId());
        List<Size> list = CameraController.getInstance().getCapabilities().getVideoSizes(CameraController.getInstance().getCameraId());
        // A stored size absent from the supported list is replaced by the first supported size; an
        // empty list throws here.
        if(!list.contains(size)){
            size = list.get(0);
        }
        PhotoSaver.insertImageEntity(activity, path, 3,
                size.getWidth(), size.getHeight(),
                time, recordStartTime, 0);
        activity.loadThumb(path);
        recording = false;
    }

    @Override
    public int getModuleNameRes() {
        return R.string.camera_module_time_lapse;
    }

    @Override
    public void onPause() {
        CameraController.getInstance().closeCamera();
    }

    @Override
    public GpuFilter getCameraSettings() {
        return FilterManager.getInstance().getCurrentFilter();
    }

    /**
     * onShutterClick stops a live recording or countdown first, so the entry is inserted before
     * the camera closes; onPause then calls closeCamera again.
     */
    @Override
    public void close() {
        onShutterClick();
        CameraController.getInstance().closeCamera();
        onPause();

    }

    @Override
    public ViewLayoutInfo getModuleParams() {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) ui.getCameraView().getLayoutParams();
        return new ViewLayoutInfo(params.topMargin, params.gravity, params.height, params.width);
    }

    /**
     * Resuming takes the same path as a shutter press, so the debounce, the space check and the
     * countdown rules all apply.
     */
    @Override
    public void onResume() {
        onShutterPressed();
    }

    /**
     * Opens SleepActivity without a transition animation unless the controller reports a recording
     * in progress.
     */
    @Override
    public void onCreate() {
        //如果正在录像，不跳转到Sleep页
        if (!CameraController.getInstance().isRecording()) {
            AndroidUtil.start(activity, SleepActivity.class);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onStart() {
        ui.mZoomBtn.setText("1.0x");
    }

    @Override
    public void onStop() {
    }

    /**
     * Stops the sensor through the control package's CameraController, a different class from the
     * camera2 controller used elsewhere. It then reopens the camera view and returns the floating
     * shutter to photo mode.
     */
    @Override
    public void onDestroy() {
        com.prisario.camerapro.control.CameraController.getInstance().stopSensor(false);
        PhotoCameraView cameraView = ui.getCameraView();
        cameraView.openCamera();
        activity.getFloatingShutterBtn().setMode(ShutterButton.ShutterMode.PHOTO);
    }

    /**
     * Cancels a running countdown and stops a live recording; unlike onShutterPressed it never
     * starts one.
     */
    @Override
    public void onShutterClick() {
        CameraController.getInstance().resetFocus();
        if (!ui.isCountDownFinish()) {
            ui.cancelCountDown();
        }
        if (CameraController.getInstance().isRecording()) {
            stopRecording();
        }
    }

    @Override
    public void setFocusMode(String mode) {
        applyExposure(mode);
    }

    @Override
    public void updateLevelSpirit(float pitch, float roll) {
        ui.updateLevelSpirit(pitch, roll);
    }

    /**
     * Back presses are consumed in this order: open popup, running countdown, visible time-lapse
     * seek bar, live recording. The first match returns true, and false means nothing was handled.
     */
    @Override
    public boolean onBackPressed() {
        if (ui.dismissPopup()) {
            return true;
        }
        if (!ui.isCountDownFinish()) {
            ui.cancelCountDown();
            return true;
        }
        if (ui.hiddenTimeLapseSeekBar()) {
            return true;
        }
        if (CameraController.getInstance().isRecording()) {
            stopRecording();
            return true;
        }
        return false;
    }

    /**
     * An orientation of -1 is forwarded with mirroring off; any other value uses the current
     * mirror setting.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if(orientation == -1){
            ui.onOrientationChanged(orientation, false, false);
        }else{
            ui.onOrientationChanged(orientation, mirrorPreview, false);
        }
    }

    @Override
    public void onCountDownTick() {
    }

    /**
     * Recording starts directly, bypassing the debounce, space and countdown checks in
     * onShutterPressed.
     */
    @Override
    public void onCountDownFinished() {
        ui.cancelCountDown();
        startRecording();
    }

    @Override
    public void uiRotate(int ori, boolean isAnim) {
        ui.uiRotate(ori, isAnim);
    }

    /**
     * Captures the current frame. On the UI thread the IntBuffer is copied into a new ARGB_8888
     * bitmap and handed to the activity as a blur image laid out like the camera view. The view is
     * hidden with alpha 0 before the optional action runs.
     */
    @Override
    public void postToUiThread(Runnable action) {
        final PhotoCameraView cameraView = ui.getCameraView();
        cameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer data, final int width, final int height) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(data);
                        activity.setBlurBitmap(bitmap, (FrameLayout.LayoutParams) cameraView.getLayoutParams(), true);
                        cameraView.setAlpha(0f);
                        if (action != null) {
                            action.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each flag is checked on its own, so one call can apply several changes in the order below.
     */
    @Override
    public void onSettingChanged(SettingChangedValues changedValues) {

        // Resizes the view only, using the stored size or the first supported one; unlike a
        // resolution change it does not restart the preview.
        if (changedValues.aspectRatioChanged) {
            Size size = CameraPreferences.getInstance().getVideoSize(CameraController.getInstance().getCameraId());
            List<Size> list = CameraController.getInstance().getCapabilities().getVideoSizes(CameraController.getInstance().getCameraId());
            if(!list.contains(size)){
                size = list.get(0);
            }
            ui.setupResolutionBtnIcon(size);
            float scale = size.getWidth() / (float) size.getHeight();
            ui.setupResolution(scale);
        }

        if (changedValues.gridLineChanged) { // 显示网格
            ui.updateGridLine();
        }

        if (changedValues.faceDetectChanged) { // 人脸识别
            ui.onFaceDetect(null);
        }

        if (changedValues.straightenChanged) { // 镜像
            mirrorPreview = CameraPreferences.getInstance().isStraighten();
            ui.onOrientationChanged(activity.getLastOrientation(), mirrorPreview, false);
        }

        // Uses the same fallback, then applyResolution may swap a tall size for a 16:9 one and
        // restarts the preview.
        if (changedValues.resolutionChanged) { // 修改分辨率
            Size size = CameraPreferences.getInstance().getVideoSize(CameraController.getInstance().getCameraId());
            List<Size> list = CameraController.getInstance().getCapabilities().getVideoSizes(CameraController.getInstance().getCameraId());
            if(!list.contains(size)){
                size = list.get(0);
            }
            applyResolution(size);
        }

        if (changedValues.timeLapseChanged) { // 延时
            ui.updateTimeLapse();
        }

        // Pushed to both the module's shutter button and the activity's floating one so they stay
        // in step.
        if (changedValues.vibrationChanged) { // 快门音和振动
            boolean isOpenVibrator = CameraPreferences.getInstance().isVibrationFeedback();
            ui.getShutterBtn().setVibrationFeedback(isOpenVibrator);
            activity.getFloatingShutterBtn().setVibrationFeedback(isOpenVibrator);
        }

        if (changedValues.languageChanged) {
            ui.onLanguageChanged();
        }
    }

    @Override
    public void onPreviewStarted() {
        PhotoCameraView cameraView = ui.getCameraView();
        cameraView.initCamera();
    }

    /**
     * Torch mode is set from the stored torch state only while the torch button is visible; the
     * exposure UI update is always posted to the UI thread.
     */
    public void applyExposure(final String curEv) {
        if (ui.isTorchBtnShown()) {
            String isoValue = CameraPreferences.getInstance().getTorchState(curEv);
            CameraController.getInstance().setTorchMode(isoValue, true);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ui.setUpExposure(curEv);
            }
        });
    }

    /**
     * Switches only when the next camera has a stored video size and no recording is live. The
     * switch runs on the IO pool, then the control view is rebuilt on the UI thread with the id
     * the controller reports afterwards.
     */
    public void loadControlView() {
        String cameraId = CameraController.getInstance().getNextCameraId();
        if (CameraPreferences.getInstance().getVideoSize(cameraId) == null)
            return;
        if (!CameraController.getInstance().isRecording()) {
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
        }
    }

    /**
     * Presses within 500 ms of the last accepted one are dropped, and so are presses with
     * 50,000,000 bytes or less free, which show a toast. Otherwise a running countdown is
     * cancelled and recording starts at once, and a live recording is stopped. With a 3-second
     * timer a countdown starts and onCountDownFinished later starts recording; with 0 it starts
     * right away.
     */
    public void onShutterPressed() {
        // Math.abs also drops a press when the clock has moved back by less than 500 ms.
        if (Math.abs(lastClickTime - System.currentTimeMillis()) < 500) {
            return;
        }

        boolean noEnoughSpace = ImageFileWriter.getAvailableSpace() <= (50 * 1000000);
        if (noEnoughSpace) {
            ToastUtils.show(activity, R.string.camera_not_enough_space_for_video);
            return;
        }

        ui.dismissPopup();
        // Stamped only after the space check passes, so a refused press does not delay the next
        // one.
        lastClickTime = System.currentTimeMillis();

        // Matters after a countdown start, which never stamps lastClickTime, so a press in the
        // first 500 ms would otherwise stop the new session.
        if (recording) {
            return;
        }

        if (!ui.isCountDownFinish()) {
            ui.cancelCountDown();
        } else if (CameraController.getInstance().isRecording()) {
            stopRecording();
            return;
        } else {
            int seconds = CameraPreferences.getInstance().getTimerSeconds();
            if (seconds > 0) {
                ui.startCountDown(seconds);
                return;
            }
        }
        startRecording();
    }

    /**
     * Posted by startRecording with the configured delay and removed by stopRecording.
     */
    private Runnable autoStopTask = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    /**
     * The guard is cleared after 500 ms. The controller session gets true as its first argument.
     * The duration preference is read as whole minutes: "10" posts autoStopTask after 10 * 1000 *
     * 60 = 600,000 ms. A value that does not parse leaves recording running until it is stopped by
     * hand.
     */
    public void startRecording() {
        recording = true;
        recordStartTime = System.currentTimeMillis();
        ShutterSoundPlayer.getInstance().playVideoToggle(true);
        CameraController.getInstance().startRecordingSession(true, recordStartTime);
        ui.showRecordUi();

        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                recording = false;
            }
        }, 500);// 延时0.5s:延时按钮开启录像后，延时给个延时补偿

        try {
            int duration = Integer.parseInt(CameraPreferences.getInstance().getTimeLapseDuration());
            MainHandler.getInstance().postDelayed(autoStopTask, duration * 1000 * 60);
        } catch (NumberFormatException e) {
            // 时长设置无效时不自动停止录制
        }
    }
}
