/*
 * Start-up signature check plus helpers to start and finish activities. init runs only the check,
 * which ends the process when the hash does not match.
 */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

/**
 * App-level helpers: the start-up signature check and starting/ending activities.
 */
public class AndroidUtil {

    /**
     * Sets the library up for this app. The app must be signed with the certificate whose hash is
     * {@code signatureHash}, otherwise the process is ended (see {@link #checkSignature}).
     */
    public static void init(Application application, int signatureHash) {
        checkSignature(application, signatureHash);
    }

    /**
     * Compares the hash of the app's signing certificate ({@link Signature#hashCode()}) with the
     * given value and ends the process when they differ or the app carries no signature.
     */
    @SuppressWarnings("deprecation")
    public static void checkSignature(Context context, int signatureHash) {
        // Stays false on every path that finds no matching signature, so a missing package, an
        // empty signature array or a different hash all reach killProcess.
        boolean valid = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is compared, by its hashCode, against the given int.
            valid = info.signatures != null && info.signatures.length > 0
                    && info.signatures[0].hashCode() == signatureHash;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("AndroidUtil", e);
        }
        if (!valid) {
            // Ends the app's own process when the check did not pass.
            Process.killProcess(Process.myPid());
        }
    }

    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // A context that is not an activity (application, service) has no task to start into, so
        // NEW_TASK is needed to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
