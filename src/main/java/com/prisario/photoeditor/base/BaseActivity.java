/*
 * Base for the app's screens that fixes the order of creation work and leaves hooks for
 * subclasses. The final onCreate runs beforeSuperOnCreate, the platform onCreate, restores the
 * static screen size and cutout flag from saved state, may redirect to WelcomeActivity or perform
 * one-time app setup, styles the window, inflates getLayoutId and calls bindView, then registers
 * on the event bus. onSaveInstanceState writes the values that onCreate restores, and permission
 * results are routed through PermissionManager back to this activity.
 */
package com.prisario.photoeditor.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import core.lib.lifecycle.LifecycleHelper;
import common.lib.gallery.cache.image.ImageCache;
import app.gallery.db.MediaDbManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.app.App;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.utils.AdManager;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FileUtils2;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.sdcard.SdcardManager;
import com.lb.library.ActivityMonitor;
import com.lb.library.ScreenUtil;
import com.lb.library.VersionCheck;
import com.lb.library.permission.PermissionManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public abstract class BaseActivity extends AppCompatActivity implements PermissionManager.PermissionCallbacks {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The inflated root, or null when getLayoutId returns 0 or less; bindView receives it either
     * way.
     */
    protected View mContentView;

    protected abstract void bindView(View view, Bundle bundle);

    /**
     * The only hook that runs before the platform onCreate; empty by default.
     */
    protected void beforeSuperOnCreate(Bundle bundle) {
    }

    protected abstract int getLayoutId();

    /**
     * Returning true skips window styling, layout inflation and bindView, but event bus
     * registration still happens.
     */
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        return false;
    }

    /**
     * Returning true exempts the screen from both the WelcomeActivity redirect and the one-time
     * setup.
     */
    protected boolean isFirstActivity() {
        return false;
    }

    /**
     * Subclasses return true to be registered on the event bus from onCreate until onDestroy.
     */
    protected boolean isRegisterAppBus() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isBlackNavigationIcon() {
        return false;
    }

    /**
     * Defaults to the window's own navigation bar colour, so screens that do not override it keep
     * their look.
     */
    protected int navigationColor() {
        return getWindow().getNavigationBarColor();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LifecycleHelper.onActivityConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        beforeSuperOnCreate(bundle);
        super.onCreate(bundle);
        AdManager.onExternalIntent(getIntent());
        LifecycleHelper.onActivityCreated(this, bundle);
        CameraPrefs.getInstance().init(this);
        // Keys match onSaveInstanceState. getInt returns 0 for a missing key, so only positive
        // values replace the static size; the cutout flag is only ever set true here, never
        // cleared.
        if (bundle != null) {
            if (bundle.getBoolean("IS_CUTOUT", false)) {
                ScreenUtils.hasDisplayCutout = true;
            }
            int width = bundle.getInt("WIDTH");
            if (width > 0) {
                App.screenWidth = width;
            }
            int height = bundle.getInt("HIGH");
            if (height > 0) {
                App.screenHeight = height;
            }
        }
        // Only for a non-first, non-crop activity before one-time setup. Without permissions, the
        // same data is forwarded to WelcomeActivity in a new task. This activity then finishes and
        // returns before any layout.
        if (!isFirstActivity() && !ActivityMonitor.getInstance().isInitialized() && !(this instanceof CropActivity)) {
            if (!PermissionManager.hasPermissions(this, WelcomeActivity.PERMISSIONS)) {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (getIntent() != null) {
                    intent.setData(getIntent().getData());
                }
                startActivity(intent);
                finish();
                return;
            } else if (!ActivityMonitor.getInstance().isInitialized()) {
                // Setup not yet done and permissions held: images of the camera bucket, keyed by
                // FileUtils2.lowerCaseHash of the camera path, are loaded into the image cache,
                // then setup is marked done so later activities skip this block, and ads start.
                List<ImageEntity> images = MediaDbManager.getInstance().getImagesInBucket(FileUtils2.lowerCaseHash(SdcardManager.getCameraPath()));
                ImageCache.getInstance().setImages(images);
                ActivityMonitor.getInstance().setInitialized(true);
                AdManager.initAdsAndAppWall(getApplication());
                AdManager.loadAds(getApplication());
                FirebaseAnalytics.getInstance(this);
            }
        }
        if (!interceptBeforeSetContentView(bundle)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From API 22 the translucent status bar is swapped for drawing the bar background
                // in transparent, and content is laid under the status bar with a stable layout.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (VersionCheck.isAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
            if (isFullScreen()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            getWindow().setNavigationBarColor(navigationColor());
            // The light navigation flag needs API 26; it is ORed into the current visibility so
            // the layout flags set above survive.
            if (isBlackNavigationIcon() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            // A layout id of 0 or less means the subclass sets its own content; bindView is still
            // called, with a null view.
            int layoutId = getLayoutId();
            if (layoutId > 0) {
                this.mContentView = getLayoutInflater().inflate(layoutId, null);
                setContentView(this.mContentView);
            }
            bindView(this.mContentView, bundle);
        }
        // Some screens also register themselves in bindView; a second register would throw.
        if (isRegisterAppBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters whenever the flag is set, matching onCreate, which leaves the activity
        // registered whether it registered itself or bindView did.
        if (isRegisterAppBus()) {
            EventBus.getDefault().unregister(this);
        }
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to an existing instance reach AdManager the same way as the intent
        // seen in onCreate.
        AdManager.onExternalIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Empty defaults for subclasses; onRequestPermissionsResult passes this activity to
     * PermissionManager as the receiver of these results.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The static values are saved so a recreated activity gets them back in onCreate; HIGH
        // holds the height.
        bundle.putBoolean("IS_CUTOUT", ScreenUtils.hasDisplayCutout);
        bundle.putInt("WIDTH", App.screenWidth);
        bundle.putInt("HIGH", App.screenHeight);
    }

    /**
     * Uses the content root so the margin view can sit anywhere in the activity's layout.
     */
    public void setActionBarHeight() {
        setActionBarHeight(findViewById(android.R.id.content));
    }

    public void setActionBarHeight(View view) {
        if (!VersionCheck.supportsTranslucentStatus()) {
            return;
        }
        // The spacer takes exactly the status bar height; if it has no layout params, MATCH_PARENT
        // by 0 params are created before the height is set.
        View marginView = view.findViewById(R.id.action_bar_margin_top);
        if (marginView != null) {
            ViewGroup.LayoutParams layoutParams = marginView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            layoutParams.height = ScreenUtil.getStatusBarHeight(this);
            marginView.setLayoutParams(layoutParams);
        }
        // Same status bar switch as in onCreate, applied only where status bar colour is
        // supported.
        if (VersionCheck.supportsStatusBarColor()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN alone, without the LAYOUT_STABLE part used in onCreate.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Shows the status bar spacer again; does nothing where translucent status is unsupported.
     */
    public void setStatusVisible() {
        if (!VersionCheck.supportsTranslucentStatus()) {
            return;
        }
        // Requires the layout to contain action_bar_margin_top.
        findViewById(android.R.id.content).findViewById(R.id.action_bar_margin_top).setVisibility(View.VISIBLE);
    }
}
