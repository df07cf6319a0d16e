/*
 * Checks the camera preferences singleton against a fresh preferences store in each test. It
 * covers the defaults, per-camera values, export sizes, the upgrade step that checks a custom
 * storage folder, and settings that read true only once their Android permission is granted. Save
 * folders are read from a SaveBitmapTask built on the spot, so the tests see where saving would
 * go, not just what is stored.
 */
package com.prisario.photoeditor.utils;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.prisario.photoeditor.entity.CameraSize;
import com.prisario.photoeditor.utils.sdcard.SdcardManager;
import com.prisario.photoeditor.utils.tasks.SaveBitmapTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

import resource.ResourceCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings defaults and the start-up upgrade that the camera, editor and save paths rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraPrefsTest {

    private Application app;
    private CameraPrefs prefs;

    @Before
    public void freshPrefs() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = CameraPrefs.getInstance();
        // The singleton keeps the preferences of the first app it saw: start each test anew.
        Field field = CameraPrefs.class.getDeclaredField("mPrefs");
        field.setAccessible(true);
        field.set(prefs, null);
        prefs.init(app);
    }

    @After
    public void noCard() {
        // cardFolderAndPermissionGatedSettings sets a card root; clearing it keeps later tests,
        // which expect the default folder, off the card.
        SdcardManager.rootPath = null;
    }

    /**
     * The default save folder is SelfieCamera under the public Pictures directory.
     */
    private static String defaultFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SelfieCamera").getAbsolutePath();
    }

    private String savedTo() {
        // saveDir is read right after construction, so the task settles its folder when built;
        // only the folder is read, so the other arguments stay null.
        return new SaveBitmapTask(app, null, null).saveDir;
    }

    @Test
    public void defaultsAndPerCameraValues() {
        // Flash off on both cameras; a choice stays with the camera it was made on.
        assertEquals(2, prefs.getFlashMode(0));
        prefs.setFlashMode(0, 1);
        assertEquals(0, prefs.getFlashMode(1));
        assertEquals(2, prefs.getFlashMode(0));
        assertNull(prefs.getPreviewResolution(0));
        prefs.setPreviewResolution(1, "1920x1080");
        CameraSize size = prefs.getPreviewResolution(1);
        assertEquals(1920, size.width);
        assertEquals(1080, size.height);
        assertNull(prefs.getPreviewResolution(0));

        assertFalse(prefs.isFront());
        assertEquals(0, prefs.getCountDownTime());
        assertTrue(prefs.isCaptureSound());
        assertTrue(prefs.isEnableQuickOperatePhoto());
        assertFalse(prefs.isEnterCamera());
        assertFalse(prefs.isUseEnglish());
        // High JPEG quality (CameraView: 115 - 25 * 1 = 90) and JPEG output.
        assertEquals(1, prefs.getPictureQuality());
        assertEquals(0, prefs.getPictureFormat());

        // Export: regular size, a larger width for collages; the index picks both.
        assertEquals(2048, prefs.getExportResolution());
        assertEquals(2160, prefs.getExportResolutionLarge());
        // Index 2 moves the pair from 2048/2160 to 3072/3240; both widths follow the one index.
        prefs.setExportSize(2);
        assertEquals(3072, prefs.getExportResolution());
        assertEquals(3240, prefs.getExportResolutionLarge());

        // No resource list fetched yet: the editors find none.
        assertEquals("0", prefs.getDataJson());
        assertNull(ResourceCache.getResourceBean());

        // With no folder set and no card root, saving goes to the default folder.
        assertEquals(defaultFolder(), savedTo());
    }

    @Test
    public void upgradeDropsAFolderThatCannotBeMade() throws Exception {
        File base = new File(app.getFilesDir(), "upgrade");
        // Neither base nor Photos exists yet; the isDirectory check shows that upgradePreferences
        // creates the folder and keeps the setting.
        File writable = new File(base, "Photos");
        prefs.setStoragePath(writable.getAbsolutePath());
        prefs.upgradePreferences();
        assertTrue(writable.isDirectory());
        assertEquals(writable.getAbsolutePath(), savedTo());

        // A plain file stands where a parent folder must be, so base/file/Photos can never be
        // created; upgradePreferences then drops the setting and saving falls back to the default
        // folder.
        File blocker = new File(base, "file");
        assertTrue(blocker.createNewFile());
        prefs.setStoragePath(new File(blocker, "Photos").getAbsolutePath());
        prefs.upgradePreferences();
        assertEquals(defaultFolder(), savedTo());
    }

    @Test
    public void cardFolderAndPermissionGatedSettings() {
        prefs.setSdcardStorage(true);
        // Turning on card storage leaves the stored path alone while no card root is known.
        assertEquals(defaultFolder(), prefs.getStoragePath());
        SdcardManager.rootPath = "/storage/1234-ABCD";
        // With a card root, the folder is the root plus Pictures/SelfieCamera, here
        // /storage/1234-ABCD/Pictures/SelfieCamera.
        assertEquals("/storage/1234-ABCD/Pictures/SelfieCamera", savedTo());

        prefs.setVoiceControl(true);
        prefs.setRecordLocation(true);
        // The stored true counts only once the matching permission is granted; coarse location
        // alone is enough for recording location.
        assertFalse(prefs.isVoiceControl(app));
        assertFalse(prefs.isRecordLocation(app));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(prefs.isVoiceControl(app));
        assertTrue(prefs.isRecordLocation(app));
    }
}
