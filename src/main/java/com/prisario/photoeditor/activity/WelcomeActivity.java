/*
 * Runs the first screen: an optional privacy dialog, then the camera and storage permission
 * request, then a 1500 ms wait, an entry ad, and finally the launch of the camera or main screen.
 * bindView starts the chain through openMainActivityWithPrivacy. Accepting the dialog leads to
 * grantPermissions. A full grant, or a return from the permission dialog with all permissions
 * held, leads to startDelay. startDelay posts message 1 to the main-thread handler, which calls
 * openMainActivityWithAds, and AdManager's callback runs enter. Refusing the privacy dialog, or
 * coming back without the permissions, ends the screen.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.utils.AppUtils;
import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.photoeditor.app.App;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.utils.AdManager;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.PhotoUtils;
import app.camera.ScreenUtils;
import com.prisario.privacy.PrivacyPolicyListener;
import com.prisario.privacy.PrivacyPolicyParams;
import com.prisario.privacy.PrivacyPolicyStore;
import com.lb.library.ActivityMonitor;
import com.lb.library.AndroidUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionDeniedDialog;

import common.app.editor.base.background.task.BackgroundTaskManager;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class WelcomeActivity extends BaseActivity implements PermissionManager.PermissionCallbacks {

    /**
     * Set by getLayoutId and read by openMainActivityWithPrivacy, so getLayoutId has to run before
     * bindView for the privacy step to be decided correctly.
     */
    private boolean canShowPrivacyPolicyDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result started from onPermissionsDenied carries this code. If any of the three
        // permissions is still missing the screen ends; otherwise the timed entry starts.
        if (requestCode == REQUEST_CODE_FOR_STORAGE_AND_CAMERA) {
            if (!PermissionManager.hasPermissions(this, PERMISSIONS)) {
                AndroidUtil.end(this);
            } else {
                startDelay();
            }
        }
    }

    /**
     * All three must be held before grantPermissions or onActivityResult starts the timed entry.
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final int REQUEST_CODE_FOR_STORAGE_AND_CAMERA = 1;

    @Override
    protected boolean isFirstActivity() {
        return true;
    }

    /**
     * Runs on the main thread. Message 1, posted by startDelay, is the only one acted on, and it
     * leads to the entry ad.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                openMainActivityWithAds();
            }
        }
    };

    private void grantPermissions() {
        boolean hasPermissions = PermissionManager.hasPermissions(this, PERMISSIONS);
        if (!hasPermissions) {
            CommenMaterialDialog.DialogParams builder = AppUtils.createDialogBuilder(this);
            // The prompt names what is missing: the camera alone when storage is granted, and
            // storage and camera when both are missing. When camera is held but storage is not,
            // the builder's default message is kept.
            if (PermissionManager.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                builder.message = getString(R.string.m_permissions_camera_ask);
            } else if (!PermissionManager.hasPermissions(this, Manifest.permission.CAMERA)) {
                builder.message = getString(R.string.m_permissions_storage_camera_ask);
            }
            // The request always asks for the full PERMISSIONS set, even when some of them are
            // already granted.
            PermissionRequest.Builder requestBuilder = new PermissionRequest.Builder(this, REQUEST_CODE_FOR_STORAGE_AND_CAMERA, PERMISSIONS);
            requestBuilder.setDialogParams(builder);
            PermissionManager.requestPermissions(requestBuilder.build());
        } else {
            startDelay();
        }
    }

    /**
     * enter runs only when AdManager calls back, so the next screen opens after the entry ad step.
     */
    private void openMainActivityWithAds() {
        AdManager.showEnterAd(this, new Runnable() {
            @Override
            public void run() {
                enter();
            }
        });
    }

    private void openMainActivityWithPrivacy() {
        // Without the dialog, or after the user accepts it, the flow goes on to the permission
        // check; refusing ends the screen.
        if (canShowPrivacyPolicyDialog) {
            PrivacyPolicyStore.show(this, findViewById(R.id.privacy_policy_layout), true, getResources().getColor(R.color.this_blue), new PrivacyPolicyListener() {
                @Override
                public PrivacyPolicyParams getParams() {
                    PrivacyPolicyParams privacyPolicyParams = new PrivacyPolicyParams();
                    privacyPolicyParams.setFileName("AppPrivacy.txt");
                    privacyPolicyParams.setUrl("https://privacy.example/AppPrivacy.txt");
                    return privacyPolicyParams;
                }

                @Override
                public void onRefused() {
                    AndroidUtil.end(WelcomeActivity.this);
                }

                @Override
                public void onAccepted() {
                    grantPermissions();
                }
            });
        } else {
            grantPermissions();
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        ScreenUtils.applyTopPadding(this);
        openMainActivityWithPrivacy();
    }

    public void enter() {
        // The decor view size is stored in App as the screen size; if the view has not been laid
        // out yet, both values are 0.
        View rootView = getWindow().getDecorView();
        App.screenWidth = rootView.getWidth();
        App.screenHeight = rootView.getHeight();

        FirebaseAnalytics.getInstance(this);

        Intent mainActivityIntent;
        // A stored preference can make the camera the first screen, and AdManager is told that the
        // start came from the camera.
        if (CameraPrefs.getInstance().isEnterCamera()) {
            AdManager.setStartFromCamera(true);
            mainActivityIntent = new Intent(this, CameraActivity.class);
        } else {
            mainActivityIntent = new Intent(this, MainActivity.class);
        }
        Intent fromIntent = getIntent();
        // The launching intent's data and type are passed on, so content handed to the app reaches
        // the next screen.
        if (fromIntent != null && fromIntent.getData() != null) {
            mainActivityIntent.setDataAndType(fromIntent.getData(), fromIntent.getType());
        }
        mainActivityIntent.putExtra("IS_FIRST_ENTER_KEY", true);
        startActivity(mainActivityIntent);
        AndroidUtil.end(this);
    }

    @Override
    protected int getLayoutId() {
        // The privacy decision is made here; when no dialog is needed, -1 is returned instead of
        // the welcome layout.
        canShowPrivacyPolicyDialog = PrivacyPolicyStore.shouldShow(this);

        if (canShowPrivacyPolicyDialog) {
            return R.layout.activity_welcome;
        } else {
            return -1;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // AdManager sees the new intent before the base class handles it.
        AdManager.handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Picks the message the same way grantPermissions does, but uses the ask-again text when
        // only the camera is missing.
        CommenMaterialDialog.DialogParams builder = AppUtils.createDialogBuilder(this);
        if (PermissionManager.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            builder.message = getString(R.string.m_permissions_camera_ask_again);
        } else if (!PermissionManager.hasPermissions(this, Manifest.permission.CAMERA)) {
            builder.message = getString(R.string.m_permissions_storage_camera_ask);
        }
        PermissionDeniedDialog.Builder settingsBuilder = new PermissionDeniedDialog.Builder(this);
        settingsBuilder.setDialogParams(builder);
        // Reusing the request code lets onActivityResult recognise the result coming back from
        // this dialog.
        settingsBuilder.setRequestCode(requestCode);
        settingsBuilder.build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only storage write and camera are checked here, not storage read; if either is missing,
        // the denial path runs instead.
        boolean hasPermissions = PermissionManager.hasPermissions(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        if (hasPermissions) {
            startDelay();
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to PermissionManager with this activity as the callbacks, which
        // leads to onPermissionsGranted or onPermissionsDenied.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Delay in milliseconds between startDelay and the entry ad step.
     */
    private static final int INTERVAL_TIME = 1500;

    public void startDelay() {
        // Drops any pending entry message, so repeated calls, such as from both
        // onPermissionsGranted and onActivityResult, schedule the entry only once.
        handler.removeMessages(1);
        // The ActivityMonitor flag limits ad setup and preloading to one run while it stays set;
        // background tasks start on every call.
        if (!ActivityMonitor.getInstance().isInitialized()) {
            ActivityMonitor.getInstance().setInitialized(true);
            AdManager.initialize(getApplication());
            AdManager.preloadAds(getApplication());
        }
        BackgroundTaskManager.getInstance().start();
        handler.sendEmptyMessageDelayed(1, INTERVAL_TIME);
    }
}
