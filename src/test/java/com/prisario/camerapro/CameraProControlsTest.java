package com.prisario.camerapro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.SystemClock;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.ReviewPictureActivity;
import com.prisario.camerapro.module.pro.ProCameraModule;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.PhotoCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import app.camera.CameraPreferences;
import core.app.editor.camera.gl.filter.CameraInputFilter;
import app.camera2.CameraController;
import beauty.BeautyFilter;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.camerapro.CameraProJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pro panels, the beauty level, the night capture rule and the shared top-bar controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraProControlsTest {

    /** Two cameras with manual controls (ISO 100-1600, 1/100 s to 1 s, EV -2..2, focus to 10 diopters, 4x zoom, flash), 4:3 and 1:1 sizes. */
    private static CameraActivity camera() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics sc = Shadow.extract(c);
            sc.set(CameraCharacteristics.LENS_FACING, "0".equals(id) ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
            for (int format : new int[]{0x21 /* BLOB: JPEG */, ImageFormat.PRIVATE, ImageFormat.YUV_420_888}) {
                sizes.addOutputSize(format, new Size(640, 480)).addOutputSize(format, new Size(480, 480));
            }
            sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
            sc.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
            sc.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(10_000_000L, 1_000_000_000L));
            sc.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-2, 2));
            sc.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 1));
            sc.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
            sc.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[]{CaptureRequest.CONTROL_AWB_MODE_AUTO, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT});
            sc.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
            sc.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            sc.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
            shadowOf(manager).addCamera(id, c);
        }
        // The controller reads the cameras once; a new one reads these.
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        return (CameraActivity) CameraProJobsTest.start(true);
    }

    /** What the GL thread does once its surface exists: the preview view gets its texture and opens the camera. */
    private static void preview(Activity camera) throws Exception {
        PhotoCameraView view = camera.findViewById(R.id.gl_surface_view);
        ReflectionHelpers.setField(view, "cameraInputFilter", new CameraInputFilter(camera));
        ReflectionHelpers.setField(view, "surfaceTexture", new SurfaceTexture(0));
        view.openCamera();
        for (int i = 0; i < 60 && request() == null; i++) idle(50);
    }

    /** The running preview's request, or null while no session runs. */
    private static CaptureRequest.Builder request() {
        CameraController controller = CameraController.getInstance();
        return ReflectionHelpers.getField(controller, "session") == null ? null : ReflectionHelpers.getField(controller, "previewBuilder");
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens a Pro panel and taps a tick of its scale; the scale reports its choice when it next draws. */
    private static void pick(Activity camera, int button, int scale, int tick) throws Exception {
        camera.findViewById(button).performClick();
        idle(10);
        View bar = camera.findViewById(scale);
        int left = ReflectionHelpers.getField(bar, "hPadding");
        try {
            left += (int) ReflectionHelpers.getField(bar, "drawableSize") + (int) ReflectionHelpers.getField(bar, "drawableMargin");
        } catch (RuntimeException noIcon) {
            // The EV scale has no AUTO icon before its first tick.
        }
        touch(bar, left + (float) ReflectionHelpers.getField(bar, "scaleSpace") * tick, bar.getHeight() / 2f);
        idle(10);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private static void slide(SeekBar bar, float fraction) throws Exception {
        touch(bar, bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
        idle(10);
    }

    @Test
    public void proPanelsReachTheCameraRequestAndResetMakesThemAuto() throws Exception {
        CameraActivity camera = camera();
        CameraProJobsTest.openFromMore(camera, R.id.btn_pro_mode);
        ProCameraModule pro = (ProCameraModule) camera.getCurrentModule();
        preview(camera);
        pick(camera, R.id.btn_iso, R.id.iso_select_view, 2); // 100, 200, [400], 800, 1600
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, (int) request().get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(400, (int) request().get(CaptureRequest.SENSOR_SENSITIVITY));
        pick(camera, R.id.btn_exposure_time, R.id.exposure_time_select_view, 6); // 1/60 ... 1/2, [1] s
        assertEquals(1_000_000_000L, (long) request().get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        assertEquals(400, (int) request().get(CaptureRequest.SENSOR_SENSITIVITY));
        pick(camera, R.id.btn_ev, R.id.ev_select_view, 3); // -2, -1, 0, [+1], +2
        assertEquals(1, (int) request().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        pick(camera, R.id.btn_af, R.id.af_select_view, 24); // tick 25 of 50: half way to the nearest focus
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) request().get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(5f, request().get(CaptureRequest.LENS_FOCUS_DISTANCE), 1e-4f);
        camera.findViewById(R.id.btn_awb).performClick();
        idle(10);
        camera.findViewById(R.id.awb_daylight).performClick();
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT, (int) request().get(CaptureRequest.CONTROL_AWB_MODE));
        assertTrue(pro.hasManualSettings());

        camera.findViewById(R.id.btn_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle(10);
        assertFalse(pro.hasManualSettings());
        // Auto exposure with the camera's saved flash, auto by default.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) request().get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_AUTO, (int) request().get(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, (int) request().get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(0, (int) request().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
    }

    @Test
    public void videoSizePopupStoresTheTappedSize() throws Exception {
        CameraActivity camera = camera();
        camera.findViewById(R.id.switch_video_btn).performClick();
        CameraProJobsTest.frame(camera.getWindow().getDecorView());
        idle(450);
        // The popup hangs below the top bar's size button: 640x480 is offered as VGA, 480x480 as 480p.
        camera.findViewById(R.id.top_bar_resolution).performClick();
        PopupWindow sizes = ReflectionHelpers.getField(ReflectionHelpers.getField(CameraProJobsTest.ui(camera), "videoResolutionView"), "mPopupWindow");
        assertTrue(sizes.isShowing());
        sizes.getContentView().findViewById(R.id.resolution_480p).performClick();
        assertEquals(new Size(480, 480), CameraPreferences.getInstance().getVideoSize("0"));
    }

    @Test
    public void beautyLevelSharedControlsAndNightCaptureRuleAct() throws Exception {
        CameraActivity camera = camera();
        CameraProJobsTest.openFromMore(camera, R.id.btn_beauty);
        preview(camera);
        // The adjust button shows the level bar; a tap at three quarters sets 75 on the filter and stores it for the back camera.
        camera.findViewById(R.id.beauty_adjust_btn).performClick();
        SeekBar level = camera.findViewById(R.id.beauty_seek_bar);
        assertEquals(View.VISIBLE, level.getVisibility());
        slide(level, 0.75f);
        assertEquals(75, CameraPreferences.getInstance().getBeautyParam(false));
        assertTrue(camera.getCurrentModule().getCameraSettings() instanceof BeautyFilter);
        assertSame(camera.getCurrentModule().getCameraSettings(), ReflectionHelpers.getField(camera.findViewById(R.id.gl_surface_view), "mCurrentFilter"));

        // Zoom bar half way: 1 + 0.5 * (4 - 1) = 2.5x, a centred crop of 640 / 2.5 pixels.
        slide(camera.findViewById(R.id.zoom_seekbar), 0.5f);
        assertEquals(256, request().get(CaptureRequest.SCALER_CROP_REGION).width());
        // Flash: off goes to auto, stored for the back camera and asked of the camera.
        CameraPreferences.getInstance().setFlashState("0", "FLASH_VALUE_OFF");
        camera.findViewById(R.id.top_bar_flash).performClick();
        assertEquals("FLASH_VALUE_AUTO", CameraPreferences.getInstance().getFlashState("0"));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) request().get(CaptureRequest.CONTROL_AE_MODE));
        // Ratio: the popup offers the camera's 4:3 and 1:1 previews; 1:1 stores the square size and the preview takes it.
        camera.findViewById(R.id.top_bar_resolution).performClick();
        PopupWindow ratios = ReflectionHelpers.getField(ReflectionHelpers.getField(CameraProJobsTest.ui(camera), "photoResolutionView"), "mPopupWindow");
        ratios.getContentView().findViewById(R.id.rate_1_1).performClick();
        CameraProJobsTest.frame(camera.getWindow().getDecorView()); // the GL frame shown while the preview is resized
        idle(50);
        assertEquals(new Size(480, 480), CameraPreferences.getInstance().getPhotoSize("0", false));
        assertEquals(480, (int) ReflectionHelpers.getField(CameraController.getInstance(), "pictureHeight"));
        // Timer: 0 goes to 3 seconds.
        camera.findViewById(R.id.top_bar_timer).performClick();
        assertEquals(3, CameraPreferences.getInstance().getTimerSeconds());
        // Camera switch: the front camera opens and is remembered.
        camera.findViewById(R.id.switch_camera_btn).performClick();
        for (int i = 0; i < 40 && (request() == null || !"1".equals(((CameraDevice) ReflectionHelpers.getField(CameraController.getInstance(), "device")).getId())); i++) idle(50);
        assertEquals("1", CameraPreferences.getInstance().getCameraId());

        // Night with the timer: the first press only counts down, a later press stops the count and shoots at once.
        CameraProJobsTest.openFromMore(camera, R.id.btn_night);
        preview(camera);
        CameraOverlayView overlay = camera.findViewById(R.id.gesture_view);
        camera.findViewById(R.id.shutter_btn).performClick();
        assertFalse(overlay.isCountDownFinish());
        assertFalse(CameraController.getInstance().isTakingPicture());
        idle(600);
        camera.findViewById(R.id.shutter_btn).performClick();
        assertTrue(overlay.isCountDownFinish());
        assertTrue(CameraController.getInstance().isTakingPicture());
    }

    @Test
    public void longPressKeepsTheAeAfLock() throws Exception {
        CameraPreferences.getInstance().clearModuleName();
        CameraActivity camera = camera();
        preview(camera);
        View overlay = camera.findViewById(R.id.gesture_view);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        idle(10); // the press is held past the long-press time
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ae_af_lock_text).getVisibility());
    }

    @Test
    public void photoPreviewRestoresTheSavedFlashOfACameraWithoutFaceDetection() throws Exception {
        // The photo module; the back camera has a flash and no face detection, its saved flash is on.
        CameraPreferences.getInstance().clearModuleName();
        CameraPreferences.getInstance().setFlashState("0", "FLASH_VALUE_ON");
        CameraActivity camera = camera();
        preview(camera);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) request().get(CaptureRequest.CONTROL_AE_MODE));
    }

    @Test
    public void backCameraPictureIsNotMirrored() throws Exception {
        // The photo module, with the review screen on.
        CameraPreferences.getInstance().clearModuleName();
        CameraPreferences.getInstance().setReviewPicture(true);
        CameraActivity camera = camera();
        // The front-mirror setting is on by default; the back camera's picture goes to review unmirrored.
        CameraProJobsTest.capture(CameraProJobsTest.jpeg(0xff22aa44));
        assertFalse(shadowOf(camera).getNextStartedActivityForResult().intent.getBooleanExtra(ReviewPictureActivity.IS_MIRROR, true));
    }
}
