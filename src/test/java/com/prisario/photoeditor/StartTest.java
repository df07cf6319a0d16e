/*
 * Robolectric tests that launch the app as the launcher would and check where it lands and where
 * the home screen's buttons lead. Both tests build the same intent with launcher() and pass it to
 * AppStart.land to reach MainActivity. They then read each requested screen from the shadow's
 * queue of started intents instead of running it. The first test also depends on CameraPrefs state
 * written after the first start still holding when a second WelcomeActivity is built.
 */
package com.prisario.photoeditor;

import android.app.Application;
import android.content.Intent;

import com.prisario.photoeditor.activity.CameraActivity;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.SettingActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.utils.CameraPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts through consent and permissions to home, whose buttons open their screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds the MAIN/LAUNCHER intent the launcher sends, aimed at WelcomeActivity by class name,
     * so no intent resolution is needed.
     */
    private static Intent launcher(Application app) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, WelcomeActivity.class.getName());
    }

    @Test
    public void startLandsOnHomeAndRemembersConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = (MainActivity) AppStart.land(app, launcher(app));
        // The false default makes a missing IS_FIRST_ENTER_KEY extra fail the assert, the same as
        // an explicit false.
        assertTrue(home.getIntent().getBooleanExtra("IS_FIRST_ENTER_KEY", false));
        // A second start asks for nothing: no consent layout, straight on to the camera when that is set.
        CameraPrefs.getInstance().setEnterCamera(true);
        // Built directly rather than through AppStart.land, so nothing taps through consent;
        // setup() takes the activity through create, start and resume.
        WelcomeActivity again = org.robolectric.Robolectric.buildActivity(WelcomeActivity.class, launcher(app)).setup().get();
        // Advances the main looper's clock two seconds so delayed work posted by WelcomeActivity
        // runs before its started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // findViewById returns null when the current layout has no privacy_check view, which is
        // how the test tells that consent was skipped.
        assertEquals(null, again.findViewById(R.id.privacy_check));
        assertEquals(CameraActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = (MainActivity) AppStart.land(app, launcher(app));
        // Order matters: each button's index in this array is the MODULE_ID its picker must
        // receive, 0 to 3.
        int[] buttons = {R.id.main_edit_btn, R.id.main_grid_btn, R.id.main_free_btn, R.id.main_picsew_btn};
        for (int module = 0; module < buttons.length; module++) {
            // getNextStartedActivity removes the intent it returns, so each iteration reads only
            // the intent its own click produced.
            home.findViewById(buttons[module]).performClick();
            Intent picker = shadowOf(home).getNextStartedActivity();
            assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(module, picker.getIntExtra(PictureSelectActivity.MODULE_ID, -1));
            // Only module 0, the edit button, must use the SELECT_ONE action; for example, module
            // 2 must have any other action.
            assertEquals(module == 0, PictureSelectActivity.SELECT_ONE.equals(picker.getAction()));
        }
        home.findViewById(R.id.main_beauty_btn).performClick();
        Intent beauty = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), beauty.getComponent().getClassName());
        // The beauty button must both flag IS_BEAUTY_KEY and leave CameraPrefs on the front
        // camera.
        assertTrue(beauty.getBooleanExtra("IS_BEAUTY_KEY", false) && CameraPrefs.getInstance().isFront());
        home.findViewById(R.id.main_camera_btn).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.main_gallery_btn).performClick();
        assertEquals(GalleryMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.main_setting_btn).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
