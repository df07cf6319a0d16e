/*
 * Exercises the more-resources pages against a local resource server shared by every test in the
 * class. The server starts once before all tests, and name order puts the failure test, which
 * stops the server, last. Each test builds a bare Activity as the caller, captures the intent
 * MoreActivity.openActivity starts, and builds MoreActivity from that intent. Results travel back
 * up by hand through receiveResult. The polling loops alternate real sleeps, for network and disk
 * threads, with one-second main-looper advances for the callbacks those threads post.
 */
package com.prisario.photoeditor.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.CameraPrefs;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * More backgrounds, opened as the collage's background panel opens them, against the stand-in
 * server. DownloadUrls fixes its urls when it loads, so this class asks for a sandbox of its own
 * (instrumentedPackages unlike any other test's). Tests run in name order: the last stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"resourceserver", "com.prisario.photoeditor.settings.sandbox"})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreDownloadTest {

    // Static, so the class-level start and stop hooks and the failure test all reach the same
    // running instance.
    private static ResourceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The path is relative to the test run's working directory and names the folder whose
        // files the server hands out.
        server = Served.start(new File("src/test/resources/server"));
    }

    @Before
    public void allowPermissions() {
        // The app's first screen asks for these; without them every other screen hands over to it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WelcomeActivity.PERMISSIONS);
    }

    @AfterClass
    public static void stopServer() {
        Served.stop(server);
    }

    /** The list comes from the server, the chosen group downloads into Download/Background and goes back to the caller. */
    @Test
    public void groupDownloadedFromCollageBackgroundGoesBackToIt() throws Exception {
        ShadowActivity.IntentForResult toMore = openMoreAsCollagePanel(Robolectric.buildActivity(Activity.class).setup().get());

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, toMore.intent).setup().visible().get();
        RecyclerView groups = waitForList(more);
        // The server's list must name "Plain" as its first group.
        TextView name = groups.getChildAt(0).findViewById(R.id.group_name);
        assertEquals("Plain", name.getText().toString());
        groups.getChildAt(0).performClick();
        ShadowActivity.IntentForResult toDetails = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(MoreDetailsActivity.class.getName(), toDetails.intent.getComponent().getClassName());

        MoreDetailsActivity details = Robolectric.buildActivity(MoreDetailsActivity.class, toDetails.intent).setup().visible().get();
        com.prisario.photoeditor.model.download.ButtonProgressView button = details.findViewById(R.id.btn_download);
        assertEquals(0, button.getState());
        button.performClick();
        // Runs up to 400 rounds of a 25 ms sleep plus a one-second looper advance, about 10 s of
        // real time. The loop ends early once the button reports state 2, and the assert after it
        // fails if that never happens.
        for (int i = 0; i < 400 && button.getState() != 2; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(2, button.getState());
        File folder = new File(DownloadHelper.downloadDir + "/Background/Plain");
        for (String url : new String[]{"bg/bg1.png", "bg/bg2.png"}) {
            // Each file is named by the decimal String.hashCode of the full url (base plus
            // relative path), so a name can start with a minus sign.
            assertTrue(url, new File(folder, String.valueOf((DownloadUrls.resourceBaseUrl + url).hashCode())).isFile());
        }
        // A second click in state 2 finishes the details page with the group name as its result
        // instead of downloading again.
        button.performClick();
        assertTrue(details.isFinishing());
        assertEquals("Plain", shadowOf(details).getResultIntent().getStringExtra(MoreActivity.USE_GROUP));

        // Results are not routed between separately built activities, so the details result is fed
        // to MoreActivity by hand under the same intent. MoreActivity then finishes with RESULT_OK
        // and passes the group name on.
        shadowOf(more).receiveResult(toDetails.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertTrue(more.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        Intent chosen = shadowOf(more).getResultIntent();
        assertEquals("Plain", chosen.getStringExtra(MoreActivity.USE_GROUP));
    }

    /** With the server gone the list check fails: MoreActivity shows its network error page and toast. */
    @Test
    public void stoppedServerShowsTheFailurePage() throws Exception {
        // Stops the shared server so the version request fails; no later step can reach the server
        // again.
        server.stop();
        // Set before MoreActivity is built, so its version check reads this path.
        CameraPrefs.getInstance().setVersionPath("https://assets.example/version_3.json");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class,
                openMoreAsCollagePanel(Robolectric.buildActivity(Activity.class).setup().get()).intent).setup().visible().get();
        // Polls until the network_wrong view has left the hierarchy, within the same 10 s budget,
        // before the toast is checked.
        for (int i = 0; i < 400 && more.findViewById(R.id.network_wrong) != null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(null, more.findViewById(R.id.network_wrong));
        assertEquals(more.getString(R.string.resource_synchronization_failed), ShadowToast.getTextOfLatestToast());
        FrameLayout content = more.findViewById(R.id.content_layout);
        // No child of the content frame may be a RecyclerView, because the group list must never
        // have been added.
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof RecyclerView);
        }
    }

    /**
     * Opens the page as the collage's background panel does (BackgroundView: more entry, source 2,
     * request 6). The panel itself cannot be reached yet: activity_grid_collage lacks the property
     * panel's views, so a plain activity stands for the collage.
     */
    private static ShadowActivity.IntentForResult openMoreAsCollagePanel(Activity collage) {
        MoreActivity.openActivity(collage, 0, 2, GridCollageActivity.REQUEST_MORE_BACKGROUND_CODE);
        // The shadow only records the intent for result and launches nothing, so the test builds
        // MoreActivity from it itself.
        ShadowActivity.IntentForResult toMore = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(MoreActivity.class.getName(), toMore.intent.getComponent().getClassName());
        return toMore;
    }

    /** Waits for the version check to end and the group list to be laid out. */
    private static RecyclerView waitForList(MoreActivity more) throws Exception {
        FrameLayout content = more.findViewById(R.id.content_layout);
        for (int i = 0; i < 400; i++) {
            // Only the last child of the content frame is tested: the list counts as shown once it
            // is the topmost child.
            View last = content.getChildAt(content.getChildCount() - 1);
            if (last instanceof RecyclerView) {
                // RecyclerView creates no rows until a layout pass runs, so getChildCount would
                // otherwise stay at 0.
                layOut((RecyclerView) last);
                if (((RecyclerView) last).getChildCount() > 0) {
                    return (RecyclerView) last;
                }
            }
            Thread.sleep(25);
            idle();
        }
        throw new AssertionError("no group list");
    }

    // Measures and lays out at exactly 1080x1920, and only while the list has no rows, leaving a
    // list that is already laid out alone. The adapter check makes a list without an adapter fail
    // at once instead of polling until timeout.
    private static void layOut(RecyclerView list) {
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        assertNotNull(list.getAdapter());
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs every task due in that span,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
