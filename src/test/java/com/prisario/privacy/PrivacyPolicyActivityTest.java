/*
 * Starts a local resource server on the test resources folder, opens Settings, taps its policy row
 * and builds the policy screen from the intent that tap started. The screen must show the served
 * text verbatim while the server runs, and the failure string once the server has been stopped.
 * shown() polls the main looper because both the Settings row and the text appear only after
 * asynchronous work.
 */
package com.prisario.privacy;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prisario.photoeditor.activity.SettingActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;

import java.io.File;

import app.res.StringRes;
import app.res.ViewIds;
import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The policy screen, opened from the policy row of Settings, shows the text the server serves. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    private ResourceServer server;

    @Before
    public void startServer() throws Exception {
        server = Served.start(new File("src/test/resources/server"));
        // The app's first screen asks for these; without them Settings hands over to it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WelcomeActivity.PERMISSIONS);
    }

    @After
    public void stopServer() {
        Served.stop(server);
    }

    @Test
    public void showsServedTextOrTheFailureMessage() throws Exception {
        // The expected text is the served file decoded as UTF-8 and compared whole, so the screen
        // must not trim or reformat it.
        String served = new String(java.nio.file.Files.readAllBytes(new File("src/test/resources/server/privacy.example/AppPrivacy.txt").toPath()), "UTF-8");
        assertEquals(served, shown());
        // Stopping the server first makes the second load fail, so the screen must fall back to
        // privacy_policy_load_failed.
        server.stop();
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.privacy_policy_load_failed), shown());
    }

    /** Taps the policy row of Settings, starts the screen it asks for and waits for the load to end. */
    private static String shown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper each round
        // until the row exists.
        for (int i = 0; i < 200 && settings.findViewById(R.id.setting_item_privacy) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settings.findViewById(R.id.setting_item_privacy).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        TextView text = activity.findViewById(ViewIds.privacy_text_view);
        // Empty text means the load has not ended; after about five seconds whatever is shown is
        // returned, and the assertion reports it.
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.getText().toString();
    }
}
