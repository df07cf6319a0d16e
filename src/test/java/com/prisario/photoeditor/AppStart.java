/*
 * Runs the app's launch under Robolectric and reports where it ends up. start gives the device a
 * GL ES configuration, builds the launcher intent for WelcomeActivity and hands it to land. land
 * builds each screen, runs the clock while answering consent, dialogs and permission requests, and
 * follows each newly started screen for up to five hops. start then prints the final screen's
 * class and the visible texts gathered by collect, and draws its decor view into target/start.png.
 */
package com.prisario.photoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.photoeditor.activity.WelcomeActivity;

import photo.selfie.beauty.candy.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: Robolectric as the host starts the app the way Android would. It creates the
 * real App, launches WelcomeActivity from the launcher, gives the first-launch consent, taps "allow"
 * on each permission request and its explaining dialog,
 * lets the clock run, and follows each screen the app starts. It prints the screen it lands on and
 * the texts shown, and writes that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        // The ActivityManager shadow reports this reqGlEsVersion, so code that reads the device's
        // GL ES version sees a value that is set.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName());
        Activity activity = land(app, intent);
        System.out.println("LANDED " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("TEXTS " + texts);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the screen of the intent and follows the screens it starts, as the user allows every permission. */
    public static Activity land(Application app, Intent intent) throws Exception {
        Activity activity = null;
        // At most five screens are followed, so screens that keep starting each other still end
        // the walk.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            ShadowActivity shadow = shadowOf(activity);
            // Remembers the last request answered, so a request that is still the latest on the
            // next pass is not granted twice.
            ShadowActivity.PermissionsRequest answered = null;
            // Ten passes of two seconds give each screen 20 seconds of clock time for timers,
            // consent and permission prompts.
            for (int i = 0; i < 10; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                View check = activity.findViewById(R.id.privacy_check);
                if (check != null && check.isShown()) {
                    // The first launch asks for consent: tick the box and tap Start, as a user would.
                    check.performClick();
                    activity.findViewById(R.id.privacy_start).performClick();
                }
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    // A dialog explaining the request: tap its positive button (the last one).
                    List<View> buttons = new ArrayList<>();
                    clickables(dialog.getWindow().getDecorView(), buttons);
                    // The last clickable TextView in tree order is taken as the positive button;
                    // Buttons are included because Button extends TextView.
                    buttons.get(buttons.size() - 1).performClick();
                }
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request != null && request != answered) {
                    answered = request;
                    // Granting in the shadow first makes later permission checks agree with the
                    // granted results delivered next.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
            }
            // An intent with no component, such as one named only by action, ends the walk, and
            // the current screen is returned.
            intent = shadow.getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) intent = null;
        }
        return activity;
    }

    private static void clickables(View view, List<View> found) {
        if (view.isClickable() && view instanceof TextView) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickables(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view skips its whole subtree, so only texts a user could see are
        // listed; empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
