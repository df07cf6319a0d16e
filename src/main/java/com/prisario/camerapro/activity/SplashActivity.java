/*
 * Launch screen that checks for a camera, obtains the runtime permissions for this API level, then
 * prepares the camera and opens either CameraActivity or MainActivity. Two flags coordinate the
 * hand-off. isCameraInit is set once CameraController has initialised on an IO thread, and
 * isStartedActivity once a short post-layout delay has fired. startActivity sets isStartedActivity
 * but launches only when isCameraInit is true. The init callback calls it again if the delay
 * already fired, so whichever finishes second performs the launch.
 */
package com.prisario.camerapro.activity;

import app.camera.CameraAdHelper;
import app.camera.CameraPreferences;
import app.camera.PhotoUtils;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import media.MediaLoader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.photoeditor.app.App;
import com.lb.library.AndroidUtil;
import com.lb.library.ActivityMonitor;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionDeniedDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class SplashActivity extends BaseActivity implements PermissionManager.PermissionCallbacks {
    private static final int REQUEST_CODE_FOR_PERMISSIONS = 1;
    private boolean isStartedActivity;

    private boolean isCameraInit;

    /**
     * Chosen once at class load by SDK level. From API 33 the media read permissions replace the
     * storage ones, and from API 30 media location is added. Older levels ask only for camera and
     * storage.
     */
    public static String[] PERMISSIONS;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};
        } else {
            PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    public static String[] getPermission() {
        return PERMISSIONS;
    }

    @Override protected int getLayoutId() {
        return 0;
    }

    /**
     * If anything is missing, builds a rationale naming storage and/or camera, joined by a
     * newline, and hands the request to PermissionManager. Otherwise it goes straight to
     * initialisation.
     */
    private void grantPermissions() {
        if (!PermissionManager.hasPermissions(this, getPermission())) {
            CommenMaterialDialog.DialogParams p = PhotoUtils.newMaterialDialog(this);
            StringBuilder permType = new StringBuilder();
            if (!PermissionManager.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permType.append(getString(R.string.m_permissions_storage_ask));
            }
            if (!PermissionManager.hasPermissions(this, Manifest.permission.CAMERA)) {
                if (permType.length() > 0) {
                    permType.append("\n");
                }
                permType.append(getString(R.string.m_permissions_camera_ask));
            }
            p.message = permType.toString();
            PermissionManager.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_FOR_PERMISSIONS, getPermission())
                    .setDialogParams(p)
                    .build());
        } else {
            startInitData();
        }
    }

    @Override
    protected boolean isFirstActivity() {
        return true;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // When launched from the launcher as MAIN into a task that already holds other activities,
        // closes at once so the existing task is shown instead of a second splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        // Reset here because the launch hand-off in startActivity and startInitData depends on
        // these flags.
        isCameraInit = false;
        isStartedActivity = false;
        ScreenUtils.setupStatusBar(this, null);
        // Without any camera, only a toast is shown; the splash stays open and no permissions are
        // requested.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            openMainActivityWithPrivacy();
        } else {
            ToastUtils.show(this, R.string.not_support_camera_tip);
        }
    }

    private void openMainActivityWithPrivacy() {
        grantPermissions();
    }

    /**
     * A result carrying the permission request code re-checks every permission. It continues if
     * all are granted and ends the app through AndroidUtil.end otherwise.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS) {
            if (PermissionManager.hasPermissions(this, getPermission())) {
                startInitData();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    /**
     * For the permission request code, rebuilds the rationale using the ask-again texts. For any
     * other code the dialog gets the default parameters unchanged.
     */
    @Override public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        CommenMaterialDialog.DialogParams p = PhotoUtils.newMaterialDialog(this);
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS) {
            StringBuilder permType = new StringBuilder();
            if (!PermissionManager.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permType.append(getString(R.string.m_permissions_storage_ask_again));
            }
            if (!PermissionManager.hasPermissions(this, Manifest.permission.CAMERA)) {
                if (permType.length() > 0) {
                    permType.append("\n");
                }
                permType.append(getString(R.string.m_permissions_camera_ask_again));
            }
            p.message = permType.toString();
        }

        new PermissionDeniedDialog.Builder(this)
                .setDialogParams(p)
                .setRequestCode(requestCode)
                .build()
                .show();
    }

    @Override public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS) {
            // A partial grant still counts as a denial, since every permission in the list is
            // required.
            if (PermissionManager.hasPermissions(this, getPermission())) {
                startInitData();
            } else {
                onPermissionsDenied(requestCode, perms);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to PermissionManager together with this activity, so it can
        // dispatch to the callbacks implemented here.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Marks that the delayed start has happened. It launches only if the camera is already
     * initialised; otherwise the init callback in startInitData calls it again.
     */
    public void startActivity() {
        isStartedActivity = true;
        if (isCameraInit) {
            // Clears capture, timer, recording and pending-action state in CameraPreferences
            // before the next screen opens.
            CameraPreferences.getInstance().setCaptureLocked(false);
            CameraPreferences.getInstance().setTimerActive(false);
            CameraPreferences.getInstance().setRecordingActive(false);
            CameraPreferences.getInstance().setPendingAction(null);
            CameraAdHelper.canOpenPreview = true;
            CameraAdHelper.runWithSplashAd(this, new Runnable() {
                @Override public void run() {
                    // The isEnterCamera preference decides the destination, and the splash is
                    // ended right after starting it.
                    Intent intent = CameraPreferences.getInstance().isEnterCamera()
                            ? new Intent(SplashActivity.this, CameraActivity.class)
                            : new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    AndroidUtil.end(SplashActivity.this);
                }
            });
        }
    }

    public void startInitData() {
        // ActivityMonitor's flag limits camera and ad setup to the first pass. On later passes the
        // camera is treated as already initialised.
        if (!ActivityMonitor.getInstance().isInitialized()) {
            ActivityMonitor.getInstance().setInitialized(true);
            ThreadPools.executeIo(new Runnable() {
                @Override public void run() {
                    if (ScreenUtils.isArcDevice) {
                        // On devices flagged isArcDevice, App.screenWidth is set from the
                        // configuration's dp width converted to pixels.
                        int screenWid = DensityUtils.dp2px(SplashActivity.this, getResources().getConfiguration().screenWidthDp);
                        App.screenWidth = screenWid;
                    }
                    CameraController.getInstance().init(SplashActivity.this);
                    // Switches back to the UI thread, so both flags are read and written on one
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            isCameraInit = true;
                            if (isStartedActivity) {
                                startActivity();
                            }
                        }
                    });
                }
            });
            CameraAdHelper.setupAds(getApplication());
        } else {
            isCameraInit = true;
        }
        // Media loading starts on every call, independent of the one-time setup above.
        MediaLoader.getInstance().loadMedia();

        final View decorView = getWindow().getDecorView();
        Runnable startApp;
        // From API 28, the delayed task records whether the window has a display cutout.
        // getRootWindowInsets returns null until the view is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            startApp = new Runnable() {
                @Override public void run() {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                        ScreenUtils.hasDisplayCutout = true;
                    }
                    if (!isStartedActivity) {
                        startActivity();
                    }
                }
            };
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 no measurement is taken, and the start is attempted immediately without
            // a delay.
            if (!isStartedActivity) {
                startActivity();
            }
            return;
        } else {
            startApp = new Runnable() {
                @Override public void run() {
                    // On API 26 and 27, the delayed task stores the decor view's height as
                    // App.screenHeight.
                    App.screenHeight = decorView.getHeight();
                    if (!isStartedActivity) {
                        startActivity();
                    }
                }
            };
        }
        // The 120 ms delay gives the decor view time to attach and lay out before its insets or
        // height are read.
        decorView.postDelayed(startApp, 120);
    }

}
