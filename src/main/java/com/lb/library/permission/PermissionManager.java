/*
 * Runtime permission flow. requestPermissions does one of three things: it reports an immediate
 * grant, it asks the system directly, or it first shows the rationale dialog, whose buttons lead
 * to the system prompt or to a denied callback. The system's answer comes back through the
 * activity, which must pass it to onRequestPermissionsResult so it can be split into granted and
 * denied lists. Callbacks from requestPermissions reach the activity only when it implements
 * PermissionCallbacks.
 */
package com.lb.library.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.CommenMaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: checks, requests through the Activity API (after an optional explaining
 * dialog), and the results handed to the activity's {@link PermissionCallbacks}.
 */
public class PermissionManager {

    /**
     * Implemented by an activity that requests permissions; it passes its
     * onRequestPermissionsResult on to {@link #onRequestPermissionsResult}.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not held; an empty list counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions. When all are held already, the activity is told at once that
     * they are granted. Otherwise the explaining dialog is shown first, if the request has one.
     */
    public static void requestPermissions(final PermissionRequest request) {
        if (hasPermissions(request.activity, request.permissions)) {
            // An activity that does not implement the callbacks gets no notice, yet the call still
            // returns without asking the system.
            if (request.activity instanceof PermissionCallbacks) {
                ((PermissionCallbacks) request.activity).onPermissionsGranted(request.requestCode, Arrays.asList(request.permissions));
            }
            return;
        }
        CommenMaterialDialog.DialogParams params = request.rationale;
        // Without a rationale, the system prompt is shown straight away.
        if (params == null) {
            ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            return;
        }
        // Default labels fill only empty fields. The rationale params are changed in place and
        // keep these values if they are reused.
        if (params.positiveText == null) {
            params.positiveText = request.activity.getString(android.R.string.ok);
        }
        if (params.negativeText == null) {
            params.negativeText = request.activity.getString(android.R.string.cancel);
        }
        // Any listeners already on the params are overwritten by the two set below.
        params.positiveButtonListener = null;
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (request.activity instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) request.activity).onPermissionsDenied(request.requestCode, Arrays.asList(request.permissions));
                }
            }
        };
        CommenMaterialDialog.showCommenDialog(request.activity, params);
    }

    /**
     * Splits the result into granted and denied permissions and tells the callbacks: granted when
     * any was granted (the callers re-check the whole set and take their denied path on a partial
     * grant), denied only when none was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grantResults entry counts as denied. For example,
            // perms [A, B] with results [GRANTED] give granted [A] and denied [B].
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // In that example, only onPermissionsGranted runs, with [A]. onPermissionsDenied runs only
        // when nothing was granted, and neither runs for an empty permissions array, which the
        // system sends when the prompt is interrupted.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        } else if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }
}
