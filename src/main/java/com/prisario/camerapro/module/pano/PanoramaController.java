/*
 * Runs a panorama capture mode. It opens the camera and draws its frames through a
 * PreviewRenderer. While the user sweeps the device, it feeds frames into the shared
 * PanoramaEngine, then stitches a mosaic, encodes it as JPEG with EXIF data and writes it to
 * storage. Control runs onStart, checkCameraPermission and prepareCamera to size the texture, then
 * openCameraPreview and restorePreview attach the camera, and each frame reaches
 * frameAvailableRunnable on the UI thread. toggleCapture starts the sweep or ends it into
 * stopCaptureAndFinish, whose preview mosaic arrives through mainHandler and triggers
 * startSaveThread for the final mosaic. The flags captureState, saving and paused are shared
 * across threads, and previewLock guards previewRenderer and previewTexture.
 */
package com.prisario.camerapro.module.pano;

import app.camera.CameraPreferences;
import app.camera.FileNameFormatter;
import app.camera.ImageFileWriter;
import app.camera.LocationHelper;
import app.camera.PhotoSaver;
import app.camera.ShutterSoundPlayer;
import app.camera.ThreadPools;
import app.camera2.CameraCallback;
import app.camera2.CameraController;
import app.camera2.CameraUtils;
import app.effect.FilterManager;
import filter.GpuFilter;
import storage.AppContext;
import model.ViewLayoutInfo;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SleepActivity;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.module.CameraModule;
import com.lb.library.ToastUtils;
import com.prisario.camerapro.views.PanoProgressBar;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import exif.ExifData;
import exif.ExifTag;

import photo.selfie.beauty.candy.camera.R;

/**
 * The controller for panorama capture.
 */
public class PanoramaController implements CaptureListener, SurfaceTexture.OnFrameAvailableListener, CameraModule {

    private CameraActivity activity;
    /**
     * Guards previewRenderer and previewTexture, which openCameraPreview and onPause replace while
     * the frame runnable and registerFrameListener read them.
     */
    private Object previewLock = new Object();
    private PreviewRenderer previewRenderer;

    private static final int CAPTURE_STATE_PREVIEWING = 0;
    private static final int CAPTURE_STATE_CAPTURING = 1;

    private View rootView;
    private WideAnglePanoramaUI panoramaUI;
    private String previewHintText;
    private String dialogTitle;
    private String failedText;
    /**
     * Read on the UI thread for every frame to decide whether the frame only goes to the screen or
     * is also handed to the engine.
     */
    private int captureState;

    // The number of degrees of horizontal view angle.
    private float degreesX;
    // The number of degrees of vertical view angle.
    private float degreesY;
    /**
     * Becomes true once prepareTextureSize has initialized the engine; restorePreview will not
     * attach the camera without it, and releaseEngineIfIdle clears it after releasing the engine.
     */
    private boolean textureSized;
    /**
     * The last snapped device orientation from onOrientationChanged; startCapture copies it into
     * captureRotation so the saved rotation is fixed for the whole sweep.
     */
    private int sensorRotation;
    /**
     * Added to captureRotation in getJpegRotation.
     */
    private int displayRotation;
    private int captureRotation;
    private PanoramaEngine engine;
    private Handler mainHandler;
    private int outputRotation;

    // This textureWidth and textureHeight is for rendering.
    private int textureWidth;
    private int textureHeight;

    /**
     * Monitor the progress reporter waits on for up to 50 ms per round; cancelProgress notifies it
     * to wake early.
     */
    private Object progressLock = new Object();
    /**
     * Passed to engine.getSavingProgress on every reporter round; startCapture resets it and
     * cancelProgress sets it.
     */
    private boolean progressCancelled;
    /**
     * True from startWorkerThread until the main handler calls resetSavingState; while set,
     * toggleCapture does nothing, prepareTextureSize skips engine setup and the back key is
     * consumed.
     */
    private boolean saving;
    /**
     * Taken at the start of capture and used for the file name and all EXIF time fields, so every
     * saved value matches the sweep start.
     */
    private long captureStartTime;

    /**
     * Result of captureFrameData: success with JPEG bytes and mosaic size, or a failure marker
     * with null data; captureFrameData returns null rather than a frame when the engine reports
     * -2.
     */
    private class PanoramaFrame {

        public final byte[] data;
        public final int width;
        public final int height;
        public final boolean success;

        /**
         * Failure marker; callers check success before touching data.
         */
        public PanoramaFrame() {
            data = null;
            width = 0;
            height = 0;
            success = false;
        }

        public PanoramaFrame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
            success = true;
        }
    }

    /**
     * Size of the preview area in pixels; openCameraPreview does nothing while either value is
     * zero.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Set by onShutterClick and cleared only by onDestroy; while set, frames are not drawn,
     * capture cannot be toggled and the engine may be released.
     */
    private boolean paused;

    // Prevent the screen from sleeping.
    private static final int SLEEP_TIMEOUT_MS = 2 * 60 * 1000; // 2min
    /**
     * Shares the mainHandler code space with MSG_PANORAMA_CAPTURED and the other codes 1 to 3
     * declared further down, so all values must stay distinct.
     */
    private static final int MSG_ALLOW_SLEEP = 4;
    private static final int MSG_RESET_TO_PREVIEW = 5;
    /**
     * Partial wake lock held only while startSaveThread generates the final mosaic, so the CPU
     * keeps running even if the screen turns off.
     */
    private PowerManager.WakeLock wakeLock;

    private static final int FRAME_LISTENER_STATE_UNREGISTERED = 0;
    private static final int FRAME_LISTENER_STATE_REGISTERED = 1;
    /**
     * Tracks whether the camera preview is attached to previewTexture, so unregisterFrameListener
     * clears the camera surface only when something is attached.
     */
    private int frameListenerState;

    /**
     * Sweep limit in degrees: capture ends on its own once the scaled yaw or roll reaches 160, and
     * the progress bar maximum is set to the same value.
     */
    private static final float DEFAULT_CAPTURE_ANGLE_H = 160f;

    /**
     * Input texture of the current renderer that the camera writes into; null means no preview
     * exists, which blocks toggleCapture and onCaptureTick.
     */
    private SurfaceTexture previewTexture;
    /**
     * Created once and posted to the UI thread for every camera frame.
     */
    private Runnable frameAvailableRunnable;

    /**
     * Builds the UI, frame runnable, wake lock, strings and main handler; the camera is not opened
     * here but from onStart.
     */
    public PanoramaController(CameraActivity activity, ViewGroup rootView) {
        this.activity = activity;
        this.rootView = rootView;
        captureState = CAPTURE_STATE_PREVIEWING;
        panoramaUI = new WideAnglePanoramaUI(activity, this, rootView);
        // Direction changes from the progress bar update the indicators only during a sweep.
        panoramaUI.setCaptureProgressOnDirectionChangeListener(new PanoProgressBar.DirectionChangeListener() {
            @Override
            public void onDirectionChanged(int direction) {
                if (captureState == CAPTURE_STATE_CAPTURING) {
                    panoramaUI.showDirectionIndicators(direction);
                }
            }
        });
        frameAvailableRunnable = new Runnable() {
            @Override
            public void run() {
                // The renderer reference is copied under the lock and drawing happens outside it,
                // so onPause can release the renderer without waiting for a draw.
                if (paused) return;
                PreviewRenderer renderer;
                synchronized (previewLock) {
                    if (previewRenderer == null) return;
                    renderer = previewRenderer;
                }
                // After the root view was hidden, one frame is drawn before making it visible, so
                // it never appears empty; during capture each drawn frame is then handed to the
                // engine.
                if (rootView.getVisibility() != View.VISIBLE) {
                    renderer.drawPreviewFrame();
                    rootView.setVisibility(View.VISIBLE);
                } else if (captureState == CAPTURE_STATE_PREVIEWING) {
                    renderer.drawPreviewFrame();
                } else {
                    renderer.drawCaptureFrame();
                    engine.processFrame();
                }
            }
        };
        wakeLock = ((PowerManager)
                this.activity.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        PanoramaController.class.getSimpleName());
        engine = PanoramaEngine.getInstance();
        Resources res = this.activity.getResources();
        previewHintText = res.getString(R.string.pano_dialog_prepare_preview);
        dialogTitle = res.getString(R.string.pano_dialog_title);
        failedText = res.getString(R.string.pano_dialog_panorama_failed);
        // Bound to the main looper, so worker threads reach the UI only through these messages.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Carries the decoded preview mosaic from stopCaptureAndFinish;
                    // resetSavingState clears saving first so startSaveThread can set it again for
                    // the final save.
                    case MSG_PANORAMA_CAPTURED:
                        resetSavingState();
                        Bitmap bitmap = (Bitmap) msg.obj;
                        showPanoramaResult(bitmap);
                        startSaveThread();
                        break;
                    // When paused, no dialog is shown and the preview is restored at once; the
                    // engine release check then runs with saving already false.
                    case MSG_GENERATING_PANORAMA_FAILED:
                        resetSavingState();
                        if (!paused) {
                            panoramaUI.showAlertDialog(dialogTitle, failedText,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            restorePreview();
                                        }
                                    });
                        } else {
                            restorePreview();
                        }
                        releaseEngineIfIdle();
                        break;
                    // Sent after a successful save, or when stitching produced no preview or final
                    // mosaic; the preview resumes and the engine is freed if the module is paused.
                    case MSG_PANORAMA_CAPTURED_AND_PROCESSED:
                        resetSavingState();
                        restorePreview();
                        releaseEngineIfIdle();
                        break;
                    // Fires when the keepScreenOnTimed timer expires.
                    case MSG_ALLOW_SLEEP:
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    case MSG_RESET_TO_PREVIEW:
                        restorePreview();
                        break;
                }
            }

        };
    }

    @Override
    public void onShutterClick() {
        // Marks the module paused and returns the camera id to the one in the preferences; close
        // calls this before onPause so releaseEngineIfIdle can free the engine.
        paused = true;
        CameraController.getInstance().setCameraId(CameraPreferences.getInstance().getCameraId());
    }

    @Override
    public void onCaptureTick() {
        // Wakes the progress reporter and marks progress as cancelled, but only while active with
        // a live preview texture.
        if (paused)
            return;
        if (previewTexture == null) return;
        cancelProgress();
    }

    @Override
    public void onCreate() {
        // Starts SleepActivity with no transition animation.
        AndroidUtil.start(activity, SleepActivity.class);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void updateLevelSpirit(float pitch, float roll) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {
        // Forces camera "0" for panorama; if the camera permission is missing it is requested with
        // code 2 and startup stops there.
        captureState = CAPTURE_STATE_PREVIEWING;
        CameraController.getInstance().setCameraId("0");
        if (!checkCameraPermission()) {
            return;
        }
        panoramaUI.dismissAllDialogs();
        // Re-sizes and reopens the preview when a save is still running or the engine was
        // released; prepareTextureSize itself skips engine setup while saving.
        if (saving || !engine.isInitialized()) {
            prepareTextureSize();
            Point size = panoramaUI.getPreviewAreaSize();
            previewWidth = size.x;
            previewHeight = size.y;
            openCameraPreview();
        }
        // Keeps the screen on for two minutes from now.
        keepScreenOnTimed();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {
        paused = false;
    }

    @Override
    public boolean onBackPressed() {
        // Back during a sweep drops it without stitching and consumes the key; otherwise the key
        // is consumed only while a save is running.
        if (CAPTURE_STATE_CAPTURING == captureState) {
            captureState = CAPTURE_STATE_PREVIEWING;
            panoramaUI.onStopCapture();
            engine.setProgressListener(null);
            resetToPreview();
            return true;
        }
        return saving;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called off the UI thread, so drawing is forwarded to the UI thread.
        activity.runOnUiThread(frameAvailableRunnable);
    }

    @Override
    public void uiRotate(int orientation, boolean isTurn) {

    }

    @Override
    public void onSettingChanged(SettingChangedValues changedValues) {
        if (changedValues.vibrationChanged) {
            boolean vibrationFeedback = CameraPreferences.getInstance().isVibrationFeedback();
            panoramaUI.getShutterBtn().setVibrationFeedback(vibrationFeedback);
            activity.getFloatingShutterBtn().setVibrationFeedback(vibrationFeedback);
        }
        if (changedValues.languageChanged) {
            panoramaUI.onLanguageChanged();
        }
    }

    @Override
    public void onLayoutChanged(int length, int width, int length2, int width2) {
        // The four values are read as two opposite corner coordinates: 0, 0, 1080, 1440 gives a
        // 1080 by 1440 preview area.
        previewWidth = length2 - length;
        previewHeight = width2 - width;
    }

    @Override
    public GpuFilter getCameraSettings() {
        return FilterManager.getInstance().getCurrentFilter();
    }

    @Override
    public int getModuleNameRes() {
        return R.string.camera_module_panorama;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the
        // camera then point the camera to floor or sky, we still have the
        // correct orientation.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Snapping keeps the previous rotation as input, so small tilts do not flip the value.
        sensorRotation = CameraUtils.snapOrientation(orientation, sensorRotation);

        // The modulo applies to the display rotation alone, so the sum is not wrapped: sensor 270
        // plus display 90 gives 360.
        int rotation = sensorRotation + CameraUtils.getDisplayRotation(activity) % 360;
        if (outputRotation == rotation) {
            return;
        }
        outputRotation = rotation;
    }

    @Override
    public void postToUiThread(Runnable runnable) {
        // Captures a bitmap at a quarter of the view size (1080 by 1440 gives 270 by 360), hands
        // it to the activity as a blurred cover on the IO pool, hides the preview and runs the
        // task on the view's queue.
        TextureView textureView = panoramaUI.getTextureView();
        Bitmap bitmap = textureView.getBitmap(textureView.getWidth() / 4, textureView.getHeight() / 4);
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                activity.setBlurBitmap(bitmap, (FrameLayout.LayoutParams) textureView.getLayoutParams(), false);
            }
        });
        textureView.setAlpha(0);
        textureView.post(runnable);
    }

    @Override
    public void close() {
        // Pausing first marks the module paused, so onPause can free the engine when no save is
        // running.
        onShutterClick();
        onPause();
    }

    @Override
    public ViewLayoutInfo getModuleParams() {
        return null;
    }

    /**
     * Builds the mosaic and returns it as JPEG data.
     */
    public PanoramaFrame captureFrameData(boolean finalResult) {
        // Engine result -2 yields null and -1 yields a failure frame; callers treat these two
        // cases differently.
        int result = engine.generateMosaic(finalResult);
        if (result == -2) {
            return null;
        } else if (result == -1) {
            return new PanoramaFrame();
        }
        byte[] buffer = engine.getMosaicData();
        if (buffer == null) {
            return new PanoramaFrame();
        }
        // The last 8 bytes hold the width and height of the mosaic.
        int offset = buffer.length - 8;
        int width = ((buffer[offset++] << 24) + ((buffer[offset++] & 0xFF) << 16)
                + ((buffer[offset++] & 0xFF) << 8) + (buffer[offset++] & 0xFF));
        int height = ((buffer[offset++] << 24) + ((buffer[offset++] & 0xFF) << 16)
                + ((buffer[offset++] & 0xFF) << 8) + (buffer[offset++] & 0xFF));
        // A zero or negative size means the trailer held no image, so no JPEG is attempted.
        if (width <= 0 || height <= 0) {
            return new PanoramaFrame();
        }
        YuvImage yuvimage = new YuvImage(buffer, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, width, height);
        // Encodes the full mosaic area at quality 100.
        yuvimage.compressToJpeg(rect, 100, os);
        try {
            os.close();
        } catch (Exception e) {
            return new PanoramaFrame();
        }
        return new PanoramaFrame(os.toByteArray(), width, height);
    }

    public void toggleCapture() {
        // Ignored while paused, while saving or before a preview texture exists; both transitions
        // play the same toggle sound.
        if (paused || saving || previewTexture == null) return;
        switch (captureState) {
            case CAPTURE_STATE_PREVIEWING: {
                ShutterSoundPlayer.getInstance().playVideoToggle(true);
                startCapture();
                break;
            }
            case CAPTURE_STATE_CAPTURING: {
                ShutterSoundPlayer.getInstance().playVideoToggle(true);
                stopCaptureAndFinish(false);
                break;
            }
        }

    }

    @Override
    public void onPause() {
        // While the camera controller is busy the whole pause is skipped, including renderer
        // release and screen sleep.
        if (CameraController.getInstance().isBusy()) return;
        // A running sweep is cancelled without stitching before the camera stops.
        if (captureState == CAPTURE_STATE_CAPTURING) {
            stopCaptureAndFinish(true);
            resetToPreview();
        }
        releaseCameraState();
        // The texture is dropped and the renderer released under the lock so the frame runnable
        // never draws with a released renderer.
        synchronized (previewLock) {
            previewTexture = null;
            if (previewRenderer != null) {
                previewRenderer.release();
                previewRenderer = null;
            }
        }
        releaseEngineIfIdle();
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        allowScreenSleep();
        System.gc();
    }

    private void releaseEngineIfIdle() {
        // Frees the engine only when paused, not saving and previously initialized; clearing
        // textureSized stops restorePreview from attaching the camera until the engine is set up
        // again.
        if (paused && !saving && textureSized) {
            engine.release();
            textureSized = false;
        }
    }

    private boolean checkCameraPermission() {
        // A false result makes onStart stop; with permission granted, prepareCamera opens the
        // camera and always reports true.
        if (!PermissionManager.hasPermissions(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
            return false;
        }
        return prepareCamera();
    }

    private AsyncTask<Void, Void, Void> saveTask;

    /**
     * Save the data and jpeg-compressed data to the database and disk.
     */
    private void saveCapturedImage(byte[] data, int width, int height, int orientation) {
        // Runs on the save worker thread; writing is refused when free space is at most the JPEG
        // length, and the toast is posted to the UI thread.
        if (null == data)
            return;
        if (ImageFileWriter.getAvailableSpace() <= data.length) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(activity, R.string.failed_to_save_photo);
                }
            });
            return;
        }
        Location location = LocationHelper.getInstance().getLocation();
        // The file name comes from the sweep start time plus ".jpg", so two saves in the same
        // instant would share a name.
        String title = FileNameFormatter.generateFileName(FileNameFormatter.panoNameFormat, captureStartTime)
                .concat(".jpg");
        String path = null;
        ExifData exifData = new ExifData();
        // If reading the existing EXIF fails, the file is still written with whatever tags were
        // set before the failure.
        try {
            exifData.readExif(data);
            exifData.setTimestamp(captureStartTime);
            exifData.setDateTime(ExifData.DATETIME, captureStartTime, TimeZone.getDefault());
            exifData.setTag(exifData.createTag(ExifData.TAG_ORIENTATION, ExifData.getOrientationValue(orientation)));
            writeLocationExif(location, exifData);
            final ExifTag exifModel = exifData.createTag(ExifData.TAG_MODEL, Build.MODEL);
            final ExifTag exifMake = exifData.createTag(ExifData.TAG_MAKE, Build.MANUFACTURER);
            if (exifModel != null) {
                exifData.setTag(exifModel);
            }
            if (exifMake != null) {
                exifData.setTag(exifMake);
            }
            path = saveToFile(data, exifData, title);
        } catch (IOException ex) {
            path = saveToFile(data, exifData, title);
        }
        // Registers the saved file in the media store and refreshes the activity thumbnail from
        // the same path.
        PhotoSaver.insertImageEntity(activity, path, 1, width, height, 0L, captureStartTime, orientation);
        activity.loadThumb(path);
    }

    private void startWorkerThread(Thread thread) {
        // The flag is set before the thread starts so the UI sees a save in progress at once.
        saving = true;
        thread.start();
    }

    private static void writeLocationExif(Location location, ExifData exifData) {
        // Without a location no GPS tags are written.
        if (location == null) {
            return;
        }
        exifData.setGpsLocation(location.getLatitude(), location.getLongitude());
        final ExifTag tag = exifData.createTag(ExifData.GPS_PROCESSING_METHOD,
                location.getProvider());
        exifData.setTag(tag);
    }

    private void showPanoramaResult(Bitmap bitmap) {
        panoramaUI.showFinalMosaic(bitmap, getJpegRotation());
    }

    private int getJpegRotation() {
        // Wraps the sum into 0 to 359: capture 90 plus display 270 gives 0.
        return (captureRotation + displayRotation) % 360;
    }

    private void prepareTextureSize() {
        // Needs textureWidth and textureHeight from computePreviewSize; the engine receives height
        // first, then width.
        if (paused || saving) return;
        engine.initialize(textureHeight, textureWidth);
        textureSized = true;
        panoramaUI.setTextureViewSize(textureWidth, textureHeight);
    }

    @Override
    public void onSurfaceReady() {
        openCameraPreview();
    }

    private void openCameraPreview() {
        // Needs a known preview area and a UI surface, and gives up while the camera is busy.
        if (previewWidth == 0 || previewHeight == 0
                || panoramaUI.getSurfaceTexture() == null) {
            return;
        }
        if (CameraController.getInstance().isBusy()) {
            return;
        }
        // Detaches the camera and releases any previous renderer before building a new one for the
        // current surface.
        unregisterFrameListener();
        synchronized (previewLock) {
            if (previewRenderer != null) {
                previewRenderer.release();
            }
            previewRenderer = null;
        }
        final boolean isLandscape =
                (activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE);
        panoramaUI.flipPreviewIfNeeded();
        PreviewRenderer renderer = new PreviewRenderer(panoramaUI.getSurfaceTexture(),
                previewWidth, previewHeight, isLandscape);
        synchronized (previewLock) {
            previewRenderer = renderer;
            previewTexture = previewRenderer.getInputSurfaceTexture();
            // The camera writes into the renderer's input texture at the chosen camera size, not
            // the view size.
            previewTexture.setDefaultBufferSize(textureWidth, textureHeight);
            // Queues a reset to preview only when active, not saving and with no save task
            // pending; restorePreview is also called directly below.
            if (!paused && !saving) {
                if (saveTask == null)
                    mainHandler.sendEmptyMessage(MSG_RESET_TO_PREVIEW);
            }
            // Wakes any thread waiting on previewLock for the new renderer.
            previewLock.notifyAll();
        }
        previewStarted = true;
        restorePreview();
    }

    /**
     * Sizes the texture, opens the camera on the default pool and waits up to 500 ms for the
     * preview to start; timeout or interruption still reports true.
     */
    private boolean prepareCamera() {
        // Computes the preview size.
        computePreviewSize();
        final CountDownLatch latch = new CountDownLatch(1);
        ThreadPools.executeDefault(new Runnable() {
            @Override
            public void run() {
                CameraController.getInstance().openCamera(null, new CameraCallback() {
                    @Override
                    public int getModuleNameRes() {
                        return R.string.camera_module_panorama;
                    }

                    @Override
                    public void setFocusMode(String mode) {
                    }

                    @Override
                    public void onPreviewStarted() {
                        // Computes again once the preview runs, in case capabilities were not
                        // ready on the first call.
                        computePreviewSize();
                        latch.countDown();
                    }
                });
            }
        });
        try {
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void computePreviewSize() {
        // Runs only while no texture size is known, so the size is chosen once and then reused.
        if (textureWidth <= 0 || textureHeight <= 0) {
            Size[] supportedSizes = CameraController.getInstance().getCapabilities().previewSizes;
            List<Size> choices = new ArrayList<Size>();

            for (Size option : supportedSizes) {
                // Keeps sizes within 960 by 720 whose ratio is exactly 4:3, then picks the largest
                // by width plus height: 960 by 720 (1680) beats 640 by 480 (1120); if none match,
                // Collections.max throws NoSuchElementException.
                if (option.getWidth() <= 960 && option.getHeight() <= 720) {
                    if (option.getWidth() / (float) option.getHeight() == 4.0f / 3) {
                        choices.add(option);
                    }
                }
            }

            Size chosenSize = Collections.max(choices, new Comparator<Size>() {
                @Override
                public int compare(Size lhs, Size rhs) {
                    int lhsProduct = lhs.getHeight() + lhs.getWidth();
                    int rhsProduct = rhs.getHeight() + rhs.getWidth();
                    return lhsProduct - rhsProduct;
                }
            });

            textureWidth = chosenSize.getWidth();
            textureHeight = chosenSize.getHeight();

            // Field of view converted from radians to degrees; the progress listener scales the
            // engine's values by it.
            PointF fov = CameraController.getInstance().getFieldOfView();
            degreesX = (float) Math.toDegrees(fov.x);
            degreesY = (float) Math.toDegrees(fov.y);
        }
    }

    private void resetToPreview() {
        captureState = CAPTURE_STATE_PREVIEWING;
        // Resets only the UI and engine state; the camera connection is left as it is.
        panoramaUI.reset();
        panoramaUI.showPreviewUI();
        engine.reset();
    }

    private void restorePreview() {
        resetToPreview();
        // The camera is attached only when the engine is sized, a surface exists, a renderer was
        // built and the module is active.
        if (textureSized && panoramaUI.getSurfaceTexture() != null && previewStarted && !paused) {
            registerFrameListener();
        }
    }

    private void releaseCameraState() {
        CameraController.getInstance().stopPreview();
        // Marks the listener detached without clearing the camera surface, since the preview was
        // just stopped.
        frameListenerState = FRAME_LISTENER_STATE_UNREGISTERED;
    }

    private void registerFrameListener() {
        if (CameraController.getInstance().isBusy()) return;
        if (panoramaUI.getSurfaceTexture() == null) return;
        synchronized (previewLock) {
            if (previewTexture == null) return;
            // An existing attachment is cleared first so the preview is never started twice on one
            // texture.
            if (frameListenerState != FRAME_LISTENER_STATE_UNREGISTERED) {
                unregisterFrameListener();
            }
            previewTexture.setOnFrameAvailableListener(this);
            CameraController.getInstance().startPreview(previewTexture, textureWidth, textureHeight);
        }
        frameListenerState = FRAME_LISTENER_STATE_REGISTERED;
    }

    private void unregisterFrameListener() {
        // Unregister frame listener if it is not already unregistered.
        if (frameListenerState != FRAME_LISTENER_STATE_UNREGISTERED) {
            CameraController.getInstance().clearPreviewSurface();
        }
        frameListenerState = FRAME_LISTENER_STATE_UNREGISTERED;
    }

    private void stopCaptureAndFinish(final boolean cancel) {
        // With cancel the sweep ends without stitching; otherwise a preview mosaic is built off
        // the UI thread, unless a save is already running.
        captureState = CAPTURE_STATE_PREVIEWING;
        panoramaUI.onStopCapture();
        engine.setProgressListener(null);
        if (!cancel && !saving) {
            panoramaUI.showWaitingDialog(previewHintText);
            startWorkerThread(new Thread() {
                @Override
                public void run() {
                    // Its bitmap goes to MSG_PANORAMA_CAPTURED, which starts the final save; null
                    // or a failure goes to the processed message, which restores the preview.
                    PanoramaFrame frame = captureFrameData(false);
                    if (frame != null && frame.success) {
                        byte[] data = frame.data;
                        Bitmap panorama = BitmapFactory.decodeByteArray(
                                data, 0, data.length);
                        mainHandler.sendMessage(mainHandler.obtainMessage(
                                MSG_PANORAMA_CAPTURED, panorama));
                    } else {
                        mainHandler.sendMessage(mainHandler
                                .obtainMessage(MSG_PANORAMA_CAPTURED_AND_PROCESSED));
                    }
                }
            });
        }
        keepScreenOnTimed();
    }

    private void resetSavingState() {
        // Called first in every result message, before the preview is restored or the engine
        // freed.
        saving = false;
        panoramaUI.dismissAllDialogs();
    }

    public String saveToFile(byte[] data, ExifData exif, String fileName) {
        // Builds the path from the app storage folder and the given name.
        String path = AppContext.getStoragePath().concat(File.separator).concat(fileName);
        AppContext.writeJpeg(path, data, exif);
        return path;
    }

    // Prevent the screen from sleeping for some time.
    private void keepScreenOnTimed() {
        // Removing the pending message restarts the two-minute timer instead of adding a second
        // one.
        mainHandler.removeMessages(MSG_ALLOW_SLEEP);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.sendEmptyMessageDelayed(MSG_ALLOW_SLEEP, SLEEP_TIMEOUT_MS);
    }

    private void keepScreenOn() {
        // Keeps the screen on without a timeout during a sweep, until allowScreenSleep or the next
        // keepScreenOnTimed.
        mainHandler.removeMessages(MSG_ALLOW_SLEEP);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenSleep() {
        mainHandler.removeMessages(MSG_ALLOW_SLEEP);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void startCapture() {
        progressCancelled = false;
        captureStartTime = System.currentTimeMillis();
        captureState = CAPTURE_STATE_CAPTURING;
        panoramaUI.onStartCapture();
        engine.setProgressListener(new PanoramaEngine.ProgressListener() {
            @Override
            public void onProgress(boolean finished, float progress,
                                   float pitch, float yaw, float roll) {
                // Engine values are scaled by the field of view: yaw 2.0 with 60 degrees gives 120
                // and capture goes on; yaw 2.7 gives 162, past 160, so capture stops.
                yaw *= degreesX;
                roll *= degreesY;

                if (finished || Math.abs(yaw) >= DEFAULT_CAPTURE_ANGLE_H
                        || Math.abs(roll) >= DEFAULT_CAPTURE_ANGLE_H) {
                    stopCaptureAndFinish(false);
                } else {
                    progress *= degreesX;
                    pitch *= degreesY;
                    panoramaUI.updateCaptureProgress(progress, pitch, yaw, roll, 2.5f);
                }
            }
        });
        panoramaUI.setMaxCaptureProgress((int) DEFAULT_CAPTURE_ANGLE_H);
        // Rotation is fixed at sweep start so turning the device later does not change the saved
        // orientation.
        captureRotation = sensorRotation;
        keepScreenOn();
        panoramaUI.setProgressOrientation(CameraController.getInstance().getSensorOrientation());
    }

    /**
     * Set after openCameraPreview builds a renderer; restorePreview requires it.
     */
    private boolean previewStarted;
    private static final int MSG_PANORAMA_CAPTURED = 1;
    private static final int MSG_GENERATING_PANORAMA_FAILED = 2;
    private static final int MSG_PANORAMA_CAPTURED_AND_PROCESSED = 3;

    private void cancelProgress() {
        // The flag is set before notifying so the woken reporter passes it to the engine on its
        // next round.
        progressCancelled = true;
        synchronized (progressLock) {
            progressLock.notify();
        }
    }

    /**
     * Loops on the IO pool while saving, asking the engine for progress, waiting up to 50 ms or
     * until notified, then posting the value to the UI; it ends once resetSavingState clears
     * saving.
     */
    public void startProgressReporter() {
        panoramaUI.resetSavingProgress();
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                while (saving) {
                    final int progress = engine.getSavingProgress(true, progressCancelled);
                    try {
                        synchronized (progressLock) {
                            progressLock.wait(50);
                        }
                    } catch (InterruptedException ex) {
                        throw new RuntimeException("Panorama reportProgress failed", ex);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            panoramaUI.updateSavingProgress(progress);
                        }
                    });
                }
            }
        });
    }

    public void startSaveThread() {
        startWorkerThread(new Thread() {
            @Override
            public void run() {
                // The wake lock is released in finally, so it is freed even if stitching throws.
                wakeLock.acquire();
                PanoramaFrame panoramaData;
                try {
                    panoramaData = captureFrameData(true);
                } finally {
                    wakeLock.release();
                }
                // Null leads to the processed message, success to writing the file, and a failure
                // frame to the failure dialog.
                if (panoramaData == null) {
                    mainHandler.sendEmptyMessage(MSG_PANORAMA_CAPTURED_AND_PROCESSED);
                } else if (panoramaData.success) {
                    int orientation = getJpegRotation();
                    // Save data to file.
                    saveCapturedImage(panoramaData.data, panoramaData.width,
                            panoramaData.height, orientation);
                    mainHandler.sendMessage(mainHandler
                            .obtainMessage(MSG_PANORAMA_CAPTURED_AND_PROCESSED));
                } else {
                    mainHandler.sendEmptyMessage(MSG_GENERATING_PANORAMA_FAILED);
                }
            }
        });
        // Started after startWorkerThread has set saving, so the reporter loop does not exit at
        // once.
        startProgressReporter();
    }

}
