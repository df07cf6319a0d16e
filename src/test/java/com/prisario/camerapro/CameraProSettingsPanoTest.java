package com.prisario.camerapro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.module.pano.PanoramaController;
import com.prisario.camerapro.module.pano.PanoramaEngine;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Random;

import app.camera.CameraPreferences;
import app.camera2.CameraController;
import app.gallery.db.MediaDbManager;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.camerapro.CameraProJobsTest.frame;
import static com.prisario.camerapro.CameraProJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panorama module, as far as GL goes, and the camera-pro settings dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraProSettingsPanoTest {

    @After
    public void releaseCamera() {
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
    }

    /** One camera frame as the preview renderer reads it back: grey columns of a fixed scene, seen from {@code offset}. */
    private static byte[] view(int offset) {
        int[] scene = new Random(7).ints(96, 0, 256).toArray();
        byte[] rgba = new byte[64 * 8 * 4];
        for (int i = 0; i < 64 * 8; i++) {
            rgba[4 * i] = rgba[4 * i + 1] = rgba[4 * i + 2] = (byte) scene[i % 64 + offset];
        }
        return rgba;
    }

    @Test
    public void panoramaSweepIsStitchedSavedAndTheGalleryTold() throws Exception {
        CameraActivity camera = CameraProJobsTest.freshCamera();
        CameraProJobsTest.openFromMore(camera, R.id.btn_panorama);
        PanoramaController pano = (PanoramaController) camera.getCurrentModule();
        // Opening took the camera's 4:3 size for the sweep.
        assertTrue(PanoramaEngine.getInstance().isInitialized());
        assertEquals(640, (int) ReflectionHelpers.getField(pano, "textureWidth"));
        // GL: on a device the TextureView's surface makes the PreviewRenderer (EGL) and the camera streams into its input
        // texture. EGL does not run here, so the controller is handed that texture as the renderer would give it.
        ReflectionHelpers.setField(pano, "previewTexture", new SurfaceTexture(0));
        View shutter = camera.findViewById(R.id.shutter_btn);
        shutter.performClick();
        assertTrue(shutter.isSelected());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.pano_progress_bar).getVisibility());
        // Each capture frame the renderer draws is read back and handed to the engine: here a quarter frame to the right.
        PanoramaEngine.getInstance().setFrame(view(0), 64, 8);
        PanoramaEngine.getInstance().processFrame();
        PanoramaEngine.getInstance().setFrame(view(16), 64, 8);
        PanoramaEngine.getInstance().processFrame();
        // A quarter of a 60 degree view is 15 degrees: the sweep goes on, and its direction is shown.
        assertTrue(shutter.isSelected());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.pano_right_indicator).getVisibility());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.pano_left_indicator).getVisibility());
        shutter.performClick();
        File[] files = CameraProJobsTest.saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("PANO_") && files[0].getName().endsWith(".jpg"));
        for (int i = 0; i < 40 && MediaDbManager.getInstance().getAllImagesByTime().isEmpty(); i++) idle(50);
        ImageEntity row = MediaDbManager.getInstance().getAllImagesByTime().get(0);
        assertEquals(files[0].getAbsolutePath(), row.getPath());
        // The mosaic: the two frames a quarter frame apart. Its NV21 to JPEG step (YuvImage, native) does not run under
        // Robolectric, so the file holds no picture here; the size the gallery is told comes from the mosaic itself.
        assertEquals(80, row.getWidth());
        assertEquals(8, row.getHeight());
        assertFalse(shutter.isSelected());
    }

    private static SettingActivity settings(Intent open) throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // The list of settings is inflated off the main thread.
        for (int i = 0; i < 40 && setting.findViewById(R.id.setting_enter_camera_item) == null; i++) idle(50);
        return setting;
    }

    /** A finger on a switch: the screen stores only switches the user changed. */
    private static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Taps a row, then the item of the list its dialog shows. */
    private static void pick(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        ListView list = dialog().getListView();
        list.performItemClick(null, item, item);
    }

    @Test
    public void settingDialogsStoreTheChoiceAndResetPutsDefaultsBack() throws Exception {
        CameraPreferences prefs = CameraPreferences.getInstance();
        CameraActivity camera = CameraProJobsTest.freshCamera();
        camera.findViewById(R.id.top_bar_setting).performClick();
        Intent open = shadowOf(camera).getNextStartedActivityForResult().intent;
        SettingActivity setting = settings(open);

        tap(setting, R.id.setting_auto_level);
        assertTrue(prefs.isAutoLevel());
        ((CompoundButton) dialog().findViewById(R.id.auto_level_check_box)).setChecked(true);
        assertFalse(prefs.isAutoLevelDialogShow());

        setting.findViewById(R.id.setting_grid_item).performClick();
        dialog().findViewById(R.id.grid_line3).performClick();
        assertEquals(3, prefs.getLineType());

        prefs.savePhotoSize(320, 240, "0", false);
        pick(setting, R.id.setting_photo_size0, 0);
        assertEquals(new Size(640, 480), prefs.getPhotoSize("0", false));
        prefs.setVideoSize(320, 240, "0");
        pick(setting, R.id.setting_video_resolution0, 0);
        assertEquals(new Size(640, 480), prefs.getVideoSize("0"));
        pick(setting, R.id.setting_photo_quality_item, 49);
        assertEquals(50, prefs.getImageQuality());

        tap(setting, R.id.setting_timed_burst_item);
        assertTrue(prefs.isTimeBurst());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_burst_count_item).getVisibility());
        pick(setting, R.id.setting_burst_count_item, 2);
        assertEquals(5, prefs.getTimeBurstCount());
        assertEquals("5X", ((TextView) setting.findViewById(R.id.setting_burst_count_summary)).getText().toString());
        pick(setting, R.id.setting_burst_interval_item, 1);
        assertEquals(1, prefs.getTimeBurstInterval());

        pick(setting, R.id.setting_date_format_item, 2);
        assertEquals("dd/MM/yyyy", prefs.getDateFormat());
        pick(setting, R.id.setting_time_format_item, 2);
        assertEquals(24, prefs.getTimeFormat());

        // The language switch stores the choice and inflates the list again in it.
        View before = setting.findViewById(R.id.setting_enter_camera_item);
        tap(setting, R.id.setting_language_options_item);
        assertTrue(prefs.isUseEnglish());
        for (int i = 0; i < 40 && setting.findViewById(R.id.setting_enter_camera_item) == before; i++) idle(50);
        assertNotSame(before, setting.findViewById(R.id.setting_enter_camera_item));

        // The time-lapse module opens the same screen with its name: only there is the interval offered.
        SettingActivity lapse = settings(new Intent(open).putExtra("MODULE_NAME_KEY", R.string.camera_module_time_lapse));
        pick(lapse, R.id.setting_time_lapse_speed_item, 3);
        assertEquals("2000", prefs.getTimeLapseFrameInterval());

        setting.findViewById(R.id.setting_item_reset).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(0, prefs.getLineType());
        assertEquals(85, prefs.getImageQuality());
        assertFalse(prefs.isTimeBurst());
        assertEquals(2, prefs.getTimeBurstCount());
        assertEquals("auto", prefs.getDateFormat());
        assertEquals(1, prefs.getTimeFormat());
        assertEquals("133", prefs.getTimeLapseFrameInterval());
        assertFalse(prefs.isAutoLevel());
        assertFalse(prefs.isUseEnglish());
        assertTrue(setting.isFinishing());
        assertTrue(shadowOf(setting).getResultIntent().hasExtra("SETTING_CHANGED_VALUE"));
    }

    @Test
    public void pictureSizeDialogOffersTheCamerasPictureSizes() throws Exception {
        CameraActivity camera = CameraProJobsTest.freshCamera();
        // A camera that takes 1280x960 pictures and previews at 640x480 only.
        CameraController.getInstance().getCapabilities().photoSizesBack = new Size[]{new Size(1280, 960)};
        camera.findViewById(R.id.top_bar_setting).performClick();
        SettingActivity setting = settings(shadowOf(camera).getNextStartedActivityForResult().intent);
        pick(setting, R.id.setting_photo_size0, 0);
        assertEquals(new Size(1280, 960), CameraPreferences.getInstance().getPhotoSize("0", false));
    }

    @Test
    public void faceDetectionSwitchFollowsTheCamerasFaceDetection() throws Exception {
        CameraActivity camera = CameraProJobsTest.freshCamera();
        // A back camera that finds faces but has no video stabilization.
        CameraController.getInstance().getCapabilities().faceDetectBack = true;
        camera.findViewById(R.id.top_bar_setting).performClick();
        SettingActivity setting = settings(shadowOf(camera).getNextStartedActivityForResult().intent);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_face_detection_item).getVisibility());
    }
}
