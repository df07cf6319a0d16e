/*
 * Drives PermissionManager through Robolectric activities. Host records every callback as one line
 * of text, so the assertions compare whole event lists. The tests feed system results straight in,
 * pre-grant a permission so no request goes out, and click the rationale dialog's buttons by their
 * text to see whether the system is asked or a denial is reported.
 */
package com.lb.library.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.dialog.CommenMaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The permission rules the start, camera and settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionManagerTest {

    public static class Host extends Activity implements PermissionManager.PermissionCallbacks {
        /**
         * Each entry reads "granted" or "denied", the request code, and the permission list in
         * List.toString form, e.g. "granted 7 [android.permission.CAMERA]".
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            events.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            events.add("denied " + requestCode + " " + perms);
        }
    }

    @Test
    public void partialGrantReportsOnlyGrantedAndNoneGrantedReportsDenied() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // With one permission granted and one denied, only the granted callback fires, listing
        // CAMERA alone. No denied callback is made for RECORD_AUDIO.
        PermissionManager.onRequestPermissionsResult(7,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, host);
        assertEquals(Arrays.asList("granted 7 [" + Manifest.permission.CAMERA + "]"), host.events);
        host.events.clear();
        // With none granted, the denied callback lists both permissions in request order.
        PermissionManager.onRequestPermissionsResult(8,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}, host);
        assertEquals(Arrays.asList("denied 8 [" + Manifest.permission.CAMERA + ", " + Manifest.permission.RECORD_AUDIO + "]"), host.events);
    }

    @Test
    public void heldPermissionsAreGrantedWithoutAsking() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionManager.requestPermissions(new PermissionRequest.Builder(host, 3, Manifest.permission.CAMERA).build());
        assertEquals(Arrays.asList("granted 3 [" + Manifest.permission.CAMERA + "]"), host.events);
        // A permission that is already held is reported granted without any request reaching the
        // system.
        assertNull(shadowOf(host).getLastRequestedPermission());
    }

    @Test
    public void rationaleButtonsAskTheSystemOrReportDenied() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CommenMaterialDialog.DialogParams params = CommenMaterialDialog.DialogParams.create(host);
        params.message = "needed";
        PermissionManager.requestPermissions(new PermissionRequest.Builder(host, 4, Manifest.permission.CAMERA).setDialogParams(params).build());
        // With dialog params set, the rationale dialog shows first and nothing has been asked of
        // the system yet.
        assertNull(shadowOf(host).getLastRequestedPermission());
        click(ShadowDialog.getLatestDialog(), params.negativeText);
        assertEquals(Arrays.asList("denied 4 [" + Manifest.permission.CAMERA + "]"), host.events);

        // A second Host keeps the event list and last requested permission apart from the first
        // scenario.
        Host other = Robolectric.buildActivity(Host.class).setup().get();
        CommenMaterialDialog.DialogParams again = CommenMaterialDialog.DialogParams.create(other);
        again.message = "needed";
        PermissionManager.requestPermissions(new PermissionRequest.Builder(other, 5, Manifest.permission.CAMERA).setDialogParams(again).build());
        click(ShadowDialog.getLatestDialog(), again.positiveText);
        ShadowActivity.PermissionsRequest asked = shadowOf(other).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(5, asked.requestCode);
        // The positive button forwards the request with its code 5, and no callback fires until
        // the system answers.
        assertEquals(0, other.events.size());
    }

    private static void click(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        // Runs work posted to the main looper by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first search of the dialog's views for a TextView whose text matches the label,
        // ignoring case.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
