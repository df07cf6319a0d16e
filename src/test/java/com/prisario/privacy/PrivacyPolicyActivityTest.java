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
import org.robolectric.annotation.Config;

import java.io.File;

import app.res.StringRes;
import app.res.ViewIds;
import resourceserver.ResourceServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: the policy screen, opened as Settings opens it, shows the text the server serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyPolicyActivityTest {

    private ResourceServer server;

    @Before
    public void startServer() throws Exception {
        server = new ResourceServer(new File("src/test/resources/server"));
        server.start();
        System.setProperty("resource.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("resource.server");
    }

    @Test
    public void showsServedTextOrTheFailureMessage() throws Exception {
        String served = new String(java.nio.file.Files.readAllBytes(new File("src/test/resources/server/privacy.example/AppPrivacy.txt").toPath()), "UTF-8");
        assertEquals(served, shown());
        server.stop();
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.privacy_policy_load_failed), shown());
    }

    /** Opens the screen with the params Settings gives it and waits for the load to end. */
    private static String shown() throws Exception {
        android.app.Activity settings = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PrivacyPolicyParams params = new PrivacyPolicyParams();
        params.setFileName("AppPrivacy.txt");
        params.setUrl("https://privacy.example/AppPrivacy.txt");
        PrivacyPolicyActivity.open(settings, params);
        Intent started = shadowOf(settings).getNextStartedActivity();
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        TextView text = activity.findViewById(ViewIds.privacy_text_view);
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.getText().toString();
    }
}
