/*
 * Acts as the launch gate before CameraActivity. It rejects split-screen use, skips straight to
 * the camera when the app is already running, and asks for storage and camera permissions. Once
 * both are held, startDelay initializes ads the first time and queues a delayed handler message.
 * openMainActivityWithPrivacy cancels that message and shows the privacy policy if required,
 * otherwise it continues to the enter ad. enter() then forwards any incoming data URI to
 * CameraActivity and ends this activity.
 */
package net.prisario.camera.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import analytics.app.session.SessionTracker;

import com.prisario.privacy.PrivacyPolicyStore;
import com.lb.library.AndroidUtil;
import com.lb.library.ActivityMonitor;
import com.lb.library.ToastUtils;
import com.lb.library.VersionCheck;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionDeniedDialog;

import java.util.List;

import com.prisario.photoeditor.activity.CameraActivity;
import com.prisario.photoeditor.app.App;
import com.prisario.photoeditor.utils.AdManager;
import net.prisario.camera.common.utils.DialogHelper;

import photo.selfie.beauty.candy.camera.R;

public class PermissionActivity extends AppCompatActivity implements PermissionManager.PermissionCallbacks {
    /**
     * Index 0 is storage and index 1 is camera. The message choices in onCreate and
     * onPermissionsDenied depend on this order.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"};
    /**
     * Delay in milliseconds before message 1 is delivered, so 2200 ms after startDelay.
     */
    private static final int INTERVAL_TIME = 2200;
    private static final int REQUEST_CODE_FOR_STORAGE_AND_CAMERA = 1;
    private Handler handler = new PermissionHandler(this, Looper.myLooper());

    private boolean hasCamera() {
        PackageManager pm = getPackageManager();
        // A camera counts as present if either feature flag is declared or the camera API reports
        // at least one camera.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || Camera.getNumberOfCameras() > 0;
    }

    final void openMainActivityWithAds() {
        AdManager.showEnterAd(this, new MainOpenCallback(this));
    }

    final void openMainActivityWithPrivacy() {
        // Drops any message 1 still queued by startDelay so it cannot be delivered again after
        // this point.
        handler.removeMessages(1);
        if (PrivacyPolicyStore.shouldShow(this)) {
            PrivacyPolicyStore.show(this, new PrivacyCallback(this));
        } else {
            openMainActivityWithAds();
        }
    }

    public void enter() {
        Intent intent = new Intent(this, CameraActivity.class);
        Intent uriIntent = getIntent();
        // The data URI and MIME type of the launching intent are passed on, so a file opened into
        // the app reaches CameraActivity.
        if (uriIntent != null) {
            Uri uri = uriIntent.getData();
            if (uri != null) {
                intent.setDataAndType(uri, uriIntent.getType());
            }
        }
        View decorView = getWindow().getDecorView();
        // The decor view size is stored in static fields before the camera starts. It is only
        // non-zero once the window has been laid out.
        App.screenWidth = decorView.getWidth();
        App.screenHeight = decorView.getHeight();
        startActivity(intent);
        AndroidUtil.end(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This request code is used both for the permission request and for the denied dialog.
            // On return the app continues only if both permissions are now held, and otherwise
            // ends.
            case REQUEST_CODE_FOR_STORAGE_AND_CAMERA:
                if (PermissionManager.hasPermissions(this, PERMISSIONS)) {
                    startDelay();
                } else {
                    AndroidUtil.end(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (VersionCheck.isAtLeastN() && isInMultiWindowMode()) {
            ToastUtils.show(this, R.string.camera_warming_in_split_screen);
            finish();
        } else {
            AdManager.handleIntent(getIntent());
            // Not being the task root while the app is already initialized means the app is
            // running, so the splash and permission steps are skipped and the camera opens with no
            // transition.
            if (!isTaskRoot() && ActivityMonitor.getInstance().isInitialized()) {
                AndroidUtil.start(this, CameraActivity.class);
                overridePendingTransition(0, 0);
                finish();
                return;
            }
            // Without a camera the activity returns here, with no content shown and no permission
            // request made.
            if (!hasCamera()) {
                return;
            }

            //适配刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final WindowManager.LayoutParams attributes = getWindow().getAttributes();
                // Lets the splash layout draw into the display cutout area on the short edges.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
            }

            setContentView(R.layout.activity_splash);
            if (!PermissionManager.hasPermissions(this, PERMISSIONS)) {
                CommenMaterialDialog.DialogParams builder = DialogHelper.createPermissionDialogParams(this);
                // The message depends on which permission is missing: storage granted means camera
                // only; neither granted means both. With storage missing and camera granted, the
                // default message from DialogHelper is kept.
                if (PermissionManager.hasPermissions(this, PERMISSIONS[0])) {
                    builder.message = getString(R.string.m_permissions_camera_ask);
                } else if (!PermissionManager.hasPermissions(this, PERMISSIONS[1])) {
                    builder.message = getString(R.string.m_permissions_storage_camera_ask);
                }
                PermissionRequest.Builder permissionBuilder = new PermissionRequest.Builder(this, REQUEST_CODE_FOR_STORAGE_AND_CAMERA, PERMISSIONS);
                permissionBuilder.setDialogParams(builder);
                PermissionManager.requestPermissions(permissionBuilder.build());
            } else {
                startDelay();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AdManager.handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        final CommenMaterialDialog.DialogParams builder = DialogHelper.createPermissionDialogParams(this);
        // Uses the same message rules as onCreate, but with the "ask again" text for the
        // camera-only case.
        if (PermissionManager.hasPermissions(this, PERMISSIONS[0])) {
            builder.message = getString(R.string.m_permissions_camera_ask_again);
        } else if (!PermissionManager.hasPermissions(this, PERMISSIONS[1])) {
            builder.message = getString(R.string.m_permissions_storage_camera_ask);
        }
        final PermissionDeniedDialog.Builder dialogBuilder = new PermissionDeniedDialog.Builder(this);
        dialogBuilder.setDialogParams(builder);
        dialogBuilder.setRequestCode(requestCode);
        dialogBuilder.build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // A grant callback may cover only part of the request, so both permissions are checked
        // again and a partial grant goes down the denied path.
        if (PermissionManager.hasPermissions(this, PERMISSIONS)) {
            startDelay();
        } else {
            onPermissionsDenied(requestCode, list);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionManager, which reports back through
        // onPermissionsGranted or onPermissionsDenied.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    public void startDelay() {
        // The initialized flag ensures ads are set up only once per process. TimerActivity and the
        // task-root check in onCreate read this same flag.
        if (!ActivityMonitor.getInstance().isInitialized()) {
            ActivityMonitor.getInstance().setInitialized(true);
            AdManager.initialize(getApplication());
        }
        handler.sendEmptyMessageDelayed(1, INTERVAL_TIME);
    }
}
