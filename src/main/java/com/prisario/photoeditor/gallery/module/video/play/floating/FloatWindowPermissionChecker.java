/*
 * Checks whether the app may draw a floating window over other apps and, when it may not, opens a
 * settings screen where that can be allowed. hasOverlayPermission asks Settings.canDrawOverlays
 * from API 23 on, uses a reflective app-op check on API 19 to 22, and treats older releases as
 * allowed, keeping a true result in a static flag. requestOverlayPermission opens the platform
 * overlay screen when VersionCheck.isAtLeastM() holds. Otherwise it picks a vendor permission
 * screen, chosen from the manufacturer name or from system properties read with the getprop shell
 * command. showPermissionDialog wraps that request in a dialog, and every launch goes through
 * startIntentSafely, which turns failures into false.
 */
package com.prisario.photoeditor.gallery.module.video.play.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.lb.library.ScreenUtil;
import com.lb.library.StreamUtil;
import com.lb.library.ToastUtils;
import com.lb.library.VersionCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import photo.selfie.beauty.candy.camera.R;

public class FloatWindowPermissionChecker {
    /**
     * Last result of hasOverlayPermission: once true, later calls return true without asking the
     * platform again, while a false result is computed afresh on each call.
     */
    private static boolean permissionCached = false;
    /**
     * Set to true by the dialog's open button once a settings screen was launched, or through
     * setPermissionGranted. It records that the user was sent to settings, not that the platform
     * granted anything.
     */
    private static boolean permissionGranted = false;

    /**
     * Drops everything up to the first underscore and parses the rest, so "X_3.1" gives 3.1, and a
     * value with no underscore is parsed whole. A null property or a non-numeric rest throws
     * inside the try and yields 4.0.
     */
    private static double getEmuiVersion() {
        try {
            String property = getSystemProperty("ro.build.version.emui");
            return Double.parseDouble(property.substring(property.indexOf("_") + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return 4.0d;
        }
    }

    /**
     * Drops the first character before parsing, so "V8" gives 8. A null property keeps -1, and an
     * empty or non-numeric value throws inside the try and also leaves -1.
     */
    private static int getMiuiVersion() {
        int i = -1;
        String systemProperty = getSystemProperty("ro.miui.ui.version.name");
        if (systemProperty != null) {
            try {
                i = Integer.parseInt(systemProperty.substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Runs getprop for one property and returns only the first line of its output, or null if the
     * command can't be started or read; callers must handle both null and empty results.
     */
    private static String getSystemProperty(String propName) {
        BufferedReader input = null;
        String line = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closes the reader whether or not reading succeeded; on an IOException line keeps its
            // null initial value.
            StreamUtil.closeQuietly(input);
        }

        return line;
    }

    /**
     * Targets the Settings app's overlay activity by explicit class name; this is the branch taken
     * for one manufacturer name match.
     */
    private static boolean startOverlaySettings(Context context) {

        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");

        return startIntentSafely(context, intent);

    }

    /**
     * Opens a system-manager screen chosen by the parsed ROM version. A SecurityException or an
     * ActivityNotFoundException raised inside the try leads to a different fallback screen for
     * each.
     */
    private static boolean startHuaweiPermission(Context context) {
        try {
            Intent intent = new Intent();
            // Exact double comparison: a property ending in "3.1" parses to the same double as the
            // literal. Any other value, including the 4.0 fallback, takes the else branch.
            if (getEmuiVersion() == 3.1) {
                ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
                intent.setComponent(comp);
            } else {
                ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                intent.setComponent(comp);
                return startIntentSafely(context, intent);
            }

            return startIntentSafely(context, intent);
        } catch (SecurityException e) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            return startIntentSafely(context, intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem");
            intent.setComponent(comp);
            return startIntentSafely(context, intent);

        }


    }

    /**
     * Names this app through the packageName extra so the vendor security screen shows this app's
     * entry.
     */
    private static boolean startMeizuPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    /**
     * Maps the parsed UI version to a screen: 5 opens the standard app-details page, 6 and 7 the
     * app permissions editor, and 8 a newer editor class. Any other value, including -1 for an
     * unreadable property, returns false without launching anything.
     */
    private static boolean startMiuiPermission(Context context) {
        int mMiuiVersion = getMiuiVersion();
        if (mMiuiVersion == 5) {
            return startAppDetailsSettings(context);
        } else if (mMiuiVersion == 6) {
            return startMiuiPermissionEditor6(context);
        } else if (mMiuiVersion == 7) {
            return startMiuiPermissionEditor7(context);
        } else if (mMiuiVersion == 8) {
            return startMiuiPermissionEditor8(context);
        } else {
            return false;
        }
    }

    /**
     * The package URI scheme tells the standard details screen which app to show.
     */
    private static boolean startAppDetailsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntentSafely(context, intent);
    }

    /**
     * Explicit security-center activity, with this package passed in the extra_pkgname extra; the
     * version 7 launcher below builds the same intent.
     */
    private static boolean startMiuiPermissionEditor6(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean startMiuiPermissionEditor7(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    /**
     * Differs from the version 6 and 7 launchers only in the target activity class.
     */
    private static boolean startMiuiPermissionEditor8(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    /**
     * The extra is added before the component is set; the order does not change the resulting
     * intent.
     */
    private static boolean startColorOsPermission(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        ComponentName comp = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.setComponent(comp);
        return startIntentSafely(context, intent);
    }

    /**
     * Returns whether a settings screen was launched, not whether permission was granted, so
     * hasOverlayPermission has to be asked again afterwards. Vendor checks run in this fixed order
     * and the first match wins; with no match the method returns false.
     */
    public static boolean requestOverlayPermission(Context context) {
        if (VersionCheck.isAtLeastM()) {
            // The package URI makes the platform screen open on this app's own toggle.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            return startIntentSafely(context, intent);
        }

        if (isHuaweiRom()) {
            return startHuaweiPermission(context);
        }

        if (isMiuiRom()) {
            return startMiuiPermission(context);
        }

        if (isQikuRom()) {
            return startOverlaySettings(context);
        }

        if (isFlymeRom()) {
            return startMeizuPermission(context);
        }

        if (isOppoRom()) {
            return startColorOsPermission(context);
        }

        return false;
    }

    /**
     * Case-sensitive substring test on Build.MANUFACTURER, so a name reported in a different
     * letter case does not match.
     */
    private static boolean isQikuRom() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    /**
     * Below API 19 it reports true, from 23 on it asks Settings.canDrawOverlays, and in between it
     * calls the checkOp(int, int, String) overload through reflection. Any reflection or
     * invocation failure is only logged and leaves the flag as it was, which is false because a
     * true flag returns early.
     */
    public static boolean hasOverlayPermission(Context context) {
        if (permissionCached) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // 24 is the app-op code for drawing over other apps
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside a binder call, Binder.getCallingUid() returns this process's own uid, so
                // the check is made for this app.
                Integer result = (Integer) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
                permissionCached = result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // && binds tighter than ||, so this reads: below 19, or (19 or above, which the else
            // already implies here, and canDrawOverlays).
            permissionCached = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        }

        return permissionCached;
    }


    /**
     * Same case-sensitive manufacturer substring test as the check above; unlike that one it is
     * public.
     */
    public static boolean isHuaweiRom() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    /**
     * An absent or empty display id returns false before any string call. The lower-cased test
     * also catches the marker word in any letter case.
     */
    private static boolean isFlymeRom() {
        String display = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(display)) {
            return false;
        }
        return display.contains("flyme") || display.toLowerCase().contains("flyme");
    }

    /**
     * A non-empty UI version name property is taken as the sign of this ROM; the same property
     * feeds the version parser above.
     */
    private static boolean isMiuiRom() {
        String name = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(name);
    }

    /**
     * Detects the ROM by a non-empty vendor ROM-version property.
     */
    private static boolean isOppoRom() {
        String property = getSystemProperty("ro.build.version.opporom");
        return !TextUtils.isEmpty(property);
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }

    /**
     * Lets other code set or reset the flag that the dialog's open button sets.
     */
    public static void setPermissionGranted(boolean permissionGranted) {
        FloatWindowPermissionChecker.permissionGranted = permissionGranted;
    }

    /**
     * Builds a cancelable dialog from a custom layout, and preview selects the video-specific tip
     * text. The open button dismisses the dialog and sets permissionGranted only when a settings
     * screen was launched; otherwise the dialog stays up and a failure toast is shown.
     */
    public static void showPermissionDialog(final Activity activity, boolean preview) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_float_window_layout, null);

        TextView textView = dialogView.findViewById(R.id.tv_dialog_msg);
        textView.setText(activity.getString(preview ? R.string.float_window_permission_tip_video : R.string.float_window_permission_tip));
        builder.setView(dialogView);
        builder.setCancelable(true);
        // Created before the listeners are attached so both can capture it as a final local and
        // call dismiss().
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestOverlayPermission(activity)) {
                    permissionGranted = true;
                    dialog.dismiss();
                } else
                    ToastUtils.show(activity, R.string.open_permission_failed);
            }
        });

        dialogView.findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sized after show(). The width is five sixths of the screen width with integer math, so
        // 1080 px gives 900 px, and the height wraps the content.
        dialog.getWindow().setLayout(ScreenUtil.getScreenWidth(activity) * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK, so a
     * non-Activity context can start it. When the context is the video player activity, the launch
     * uses startActivityForResult with request code 10119 so that activity can receive the result.
     * Any exception, such as a missing target activity, is logged and returned as false.
     */
    private static boolean startIntentSafely(Context context, Intent intent) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(context instanceof VideoPlayActivity){
                ((VideoPlayActivity) context).startActivityForResult(intent, 10119);
            }else {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
