/*
 * Drives the old camera entry and its settings screen on a device that reports a camera and has
 * the entry's permissions granted. The entry must hold back until its consent dialog is agreed to,
 * then start CameraActivity and finish. The settings screen must open the timer picker for a
 * result, store the chosen delay at once and show it as the row summary. On the SD card row it
 * must show a three-page guide first, then a dialog.
 */
package net.prisario.camera;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.activity.CameraActivity;

import net.prisario.camera.activity.FragmentGuide;
import net.prisario.camera.activity.PermissionActivity;
import net.prisario.camera.activity.SettingActivity;
import net.prisario.camera.activity.TimerActivity;
import net.prisario.camera.common.utils.CameraSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old entry opens the camera; its settings screen sets the timer and shows the SD card guide. */
@RunWith(RobolectricTestRunner.class)
public class OldCameraTest {

    /**
     * Every test starts from a device that reports a camera and has granted
     * PermissionActivity.PERMISSIONS.
     */
    private static Application withCameraAndPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(PermissionActivity.PERMISSIONS);
        return app;
    }

    @Test
    public void entryAsksConsentThenOpensTheCamera() {
        Application app = withCameraAndPermissions();
        PermissionActivity entry = Robolectric.buildActivity(PermissionActivity.class, new Intent(app, PermissionActivity.class)).setup().get();
        // Runs what the entry posts to the main looper over three seconds; the consent dialog must
        // be up by then, with nothing started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(shadowOf(entry).getNextStartedActivity());
        consent.findViewById(R.id.privacy_agree).performClick();
        // The start and the finish are checked only after idling the looper, which runs what the
        // agree click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void settingsSetTheTimerAndShowTheGuide() {
        Application app = withCameraAndPermissions();
        ActivityMonitor.getInstance().setInitialized(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.setting_item_count_down_take_three).performClick();
        // The timer screen is started for a result, so the settings screen learns of the choice in
        // its result callback.
        Intent timerIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(TimerActivity.class.getName(), timerIntent.getComponent().getClassName());
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, timerIntent).setup().get();
        ((RadioButton) timer.findViewById(R.id.timer_5)).setChecked(true);
        // Checking the radio button stores 5 at once, before any result comes back.
        assertEquals(5, CameraSettings.getInstance().getTimerDelay());
        assertTrue(timer.findViewById(R.id.count_down_take3).isEnabled());
        // The result carries no data, so the 5S summary must come from the stored delay: 5 plus S.
        shadowOf(settings).receiveResult(timerIntent, android.app.Activity.RESULT_OK, null);
        TextView summary = settings.findViewById(R.id.setting_item_count_down_take_three).findViewById(R.id.summary_txt);
        assertEquals("5S", summary.getText().toString());

        // The SD card row, with a card the app cannot write to, first shows the 3-page guide.
        settings.findViewById(R.id.setting_item_sd_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment guide = settings.getSupportFragmentManager().findFragmentByTag(FragmentGuide.class.getSimpleName());
        assertNotNull(guide);
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) guide.getView().findViewById(R.id.libfile_accredit_viewpager)).getAdapter().getCount());
        // Showing the guide counts one view of it.
        assertEquals(1, CameraSettings.getInstance().getSdcardGuideCount());
        // The know button removes the guide fragment, and a dialog is showing after it.
        guide.getView().findViewById(R.id.libfile_button_know).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(FragmentGuide.class.getSimpleName()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
