/*
 * Checks the settings screen as reached through the real app start. openSettingsFromHome lands on
 * MainActivity, taps its setting button and builds SettingActivity from the captured intent.
 * loaded then waits for the rows, which arrive off the main thread. The tests click rows, read the
 * results back through the CameraPrefs singleton, and follow the effects into other code:
 * WelcomeActivity's routing, the collage export width, and ImageSaver's folder and MediaStore
 * entry. setUp must run first, because it initialises CameraPrefs.
 */
package com.prisario.photoeditor.settings;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.photoeditor.AppStart;
import com.prisario.photoeditor.activity.CameraActivity;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.SelectFolderActivity;
import com.prisario.photoeditor.activity.SettingActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.myview.textview.SettingSwitch;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the home screen's setting button opens it, its save
 * folder and hot apps rows. (The camera's more panel cannot be reached here: CameraView asks EGL
 * for the texture size while it inflates, which Robolectric lacks.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its high 16 bits, so this reports OpenGL ES
        // 2.0.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CameraPrefs.getInstance().init(app);
        // Launch must land on home: openSettingsFromHome casts the landed activity to
        // MainActivity, and that cast fails if a stored true sent start-up to the camera.
        CameraPrefs.getInstance().setEnterCamera(false);
    }

    /** Each switch and choice is stored, shown again on the next visit and followed by the code that reads it. */
    @Test
    public void settingsPersistAndReachTheirReaders() throws Exception {
        SettingActivity settings = openSettingsFromHome();
        CameraPrefs prefs = CameraPrefs.getInstance();
        // The order must match the array stored() returns, so index i in both names the same
        // setting and each click is checked against its own flag.
        int[] switches = {R.id.enter_camera_item, R.id.setting_item_hd_preview, R.id.setting_item_face_detection,
                R.id.setting_item_capture_sound, R.id.setting_item_front_mirror, R.id.setting_item_count_down_sound,
                R.id.setting_item_focus_beep, R.id.setting_item_capture_with_volume_keys, R.id.setting_item_voice_control,
                R.id.setting_item_record_location, R.id.setting_item_location_water_mark, R.id.setting_item_date_water_mark};
        boolean[] before = stored(prefs);
        for (int id : switches) {
            settings.findViewById(id).performClick();
        }
        boolean[] after = stored(prefs);
        for (int i = 0; i < switches.length; i++) {
            // Each switch is clicked exactly once, so every stored flag must be the negation of
            // its earlier value. A row that writes nothing, or toggles twice, fails here.
            assertEquals("switch " + i, !before[i], after[i]);
        }
        // Item indices map to stored values. Picture format item 1 stores 1, resolution item 2
        // stores quality 3, and date item 1 stores "dd/MM/yyyy". Time item 0 stores 12, and the
        // export dialog's first size stores 0.
        choose(settings, R.id.picture_format_item, 1);
        choose(settings, R.id.setting_item_picture_resolution, 2);
        choose(settings, R.id.setting_item_date_format, 1);
        choose(settings, R.id.setting_item_time_format, 0);
        settings.findViewById(R.id.export_size_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.export_size0).performClick();
        assertEquals(1, prefs.getPictureFormat());
        assertEquals(3, prefs.getPictureQuality());
        assertEquals("dd/MM/yyyy", prefs.getDateFormat());
        assertEquals(12, prefs.getTimeFormat());
        assertEquals(0, prefs.getExportSize());

        // A second visit shows what was stored.
        SettingActivity again = loaded(Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get());
        for (int i = 0; i < switches.length; i++) {
            assertEquals("shown " + i, after[i], ((SettingSwitch) again.findViewById(switches[i])).isChecked());
        }
        assertEquals(again.getResources().getStringArray(R.array.output_pic_format_strings)[1],
                ((TextView) again.findViewById(R.id.setting_picture_format_summary)).getText().toString());
        // The summary shows the date pattern in lower case, while the stored pattern keeps "MM".
        assertEquals("dd/mm/yyyy", ((TextView) again.findViewById(R.id.setting_date_format_summary)).getText().toString());
        assertEquals(again.getString(R.string.export_size_low), ((TextView) again.findViewById(R.id.setting_export_size_summary)).getText().toString());

        // Readers: the next start goes where "enter camera" says; the collage export width follows the size.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)).setup().get();
        // Two one-second advances let WelcomeActivity's posted hand-over run before the next
        // started activity is read.
        idle();
        idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // setUp stored enter camera as false and it was flipped once above, so this expects
        // CameraActivity. The assert reads the flag, so it holds either way.
        assertEquals((prefs.isEnterCamera() ? CameraActivity.class : MainActivity.class).getName(), next.getComponent().getClassName());
        // Export size 0, chosen above, gives a large export resolution of 1080.
        assertEquals(1080, prefs.getExportResolutionLarge());
    }

    /** A folder picked in SelectFolderActivity comes back with result 6, and the next picture is saved there. */
    @Test
    public void chosenSaveFolderTakesTheNextPicture() throws Exception {
        SettingActivity settings = openSettingsFromHome();
        File folder = new File(Environment.getExternalStorageDirectory(), "Trips");
        // mkdirs returns false if the folder already exists, so the assert requires the folder to
        // be created here.
        assertTrue(folder.mkdirs());
        settings.findViewById(R.id.save_path_item).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SelectFolderActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(SettingActivity.REQUEST_CODE_FOR_SELECT_FOLDER, pick.requestCode);

        SelectFolderActivity select = Robolectric.buildActivity(SelectFolderActivity.class, pick.intent).setup().visible().get();
        ListView list = select.findViewById(R.id.folder_select_list);
        // populateItems makes the ListView create its rows without a window layout pass, so
        // getChildAt below finds them.
        shadowOf(list).populateItems();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.folder_select_item_title);
            // Rows are matched by title; if several match, the last one wins.
            if ("Trips".equals(title.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.folder_select_item_box).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Result 6 is the code the settings screen waits for, not RESULT_OK. The storage path is
        // already in CameraPrefs before settings receives the result.
        assertEquals(6, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        assertEquals(folder.getAbsolutePath(), CameraPrefs.getInstance().getStoragePath());

        // The result carries null data, so the row has to take the new path from what was stored
        // when it refreshes.
        shadowOf(settings).receiveResult(pick.intent, 6, null);
        assertTrue(((TextView) settings.findViewById(R.id.save_path_item)).getText().toString().contains(folder.getAbsolutePath()));
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        File saved = savePicture(settings);
        assertEquals(folder, saved.getParentFile());
        boolean entered = false;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            // Any recorded insert may match, so the loop ORs across every statement instead of
            // taking the last one.
            entered |= saved.getAbsolutePath().equals(insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        }
        assertTrue(entered);
    }

    /** The app-wall stand-in has no gifts, so the badge stays hidden and the row opens nothing. */
    @Test
    public void hotAppsRowWithEmptyGiftListOpensNothing() throws Exception {
        SettingActivity settings = openSettingsFromHome();
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.main_gift_count).getVisibility());
        settings.findViewById(R.id.setting_hot_app).performClick();
        idle();
        // The looper is advanced first, so an activity start posted after the click would still be
        // seen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    /** Lands on home as the app starts, taps its setting button and starts the screen it asks for. */
    static SettingActivity openSettingsFromHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, WelcomeActivity.class.getName());
        // AppStart.land runs the launch from the launcher intent and returns the activity it ends
        // on; the cast fails unless that activity is home.
        MainActivity home = (MainActivity) AppStart.land(app, launcher);
        home.findViewById(R.id.main_setting_btn).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        return loaded(Robolectric.buildActivity(SettingActivity.class, started).setup().visible().get());
    }

    /** The settings rows are inflated off the main thread: waits until they are in place. */
    private static SettingActivity loaded(SettingActivity settings) throws Exception {
        // Runs up to 200 rounds of a 10 ms sleep and a main-looper run. The presence of
        // setting_item_privacy is taken as the sign that the rows are attached.
        for (int i = 0; i < 200 && settings.findViewById(R.id.setting_item_privacy) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(settings.findViewById(R.id.setting_item_privacy));
        return settings;
    }

    private static boolean[] stored(CameraPrefs p) {
        Context c = RuntimeEnvironment.getApplication();
        // The order matches the switches array in settingsPersistAndReachTheirReaders. Voice
        // control and record location take a Context, while the others read CameraPrefs alone.
        return new boolean[]{p.isEnterCamera(), p.isHdPreview(), p.isFaceDetection(), p.isCaptureSound(), p.isFrontMirror(),
                p.isCountDownSound(), p.isFocusBeep(), p.isCaptureWithVolumeKeys(), p.isVoiceControl(c), p.isRecordLocation(c),
                p.isLocationWaterMark(), p.isDateWaterMark()};
    }

    /** Taps a row that opens a single-choice dialog and picks the item at {@code which}. */
    private static void choose(Activity activity, int row, int which) {
        activity.findViewById(row).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view comes straight from the adapter, because the dialog's list may not be laid
        // out yet. The position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /**
     * Saves a small picture as the editors do (ImageSaver with no folder of their own) and returns
     * the file. The grid collage's own save cannot be reached yet: its layout lacks the property
     * panel's views.
     */
    private File savePicture(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        // A one-element array lets the lambda hand back the path. The assert after the call
        // requires saveBitmap to run its callback before it returns.
        final String[] path = new String[1];
        // Passing null for the folder leaves ImageSaver to choose where to save; the caller then
        // compares that place with the chosen folder.
        ImageSaver.saveBitmap(activity, bitmap, null, "png", (saved, savedPath) -> path[0] = savedPath);
        assertNotNull(path[0]);
        return new File(path[0]);
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
