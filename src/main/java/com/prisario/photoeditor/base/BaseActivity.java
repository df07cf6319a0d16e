package com.prisario.photoeditor.base;

import android.content.Intent;
import android.content.res.Configuration;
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

/**
 * onCreate is final. Subclasses hook in through beforeSuperOnCreate,
 * interceptBeforeSetContentView, getLayoutId and bindView.
 */
public abstract class BaseActivity extends AppCompatActivity implements PermissionManager.PermissionCallbacks {
    static {
        // Runs once when the class loads, before any subclass inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected View mContentView;

    /**
     * view is null when getLayoutId returns 0 or less.
     */
    protected abstract void bindView(View view, Bundle bundle);

    /**
     * Runs before super.onCreate, while the activity is not yet created.
     */
    protected void beforeSuperOnCreate(Bundle bundle) {
    }

    protected abstract int getLayoutId();

    /**
     * Returning true skips the window flags, the inflation and bindView.
     */
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        return false;
    }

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
        // After process recreation the static screen size is back to 1, so the saved values are
        // restored. Only positive values are used, and a missing key reads as 0 and is ignored.
        if (bundle != null) {
            if (bundle.getBoolean("IS_CUTOUT", false)) {
                ScreenUtils.hasDisplayCutout = true;
            }
            int i = bundle.getInt("WIDTH");
            if (i > 0) {
                App.screenWidth = i;
            }
            int i2 = bundle.getInt("HIGH");
            if (i2 > 0) {
                App.screenHeight = i2;
            }
        }
        // Only for a non-first, non-crop activity before one-time setup. Without permissions, the
        // same data is forwarded to WelcomeActivity in a new task (268435456 is
        // FLAG_ACTIVITY_NEW_TASK). This activity then finishes and returns before any layout.
        if (!isFirstActivity() && !ActivityMonitor.getInstance().isInitialized() && !(this instanceof CropActivity)) {
            if (!PermissionManager.hasPermissions(this, WelcomeActivity.PERMISSIONS)) {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.setFlags(268435456);
                if (getIntent() != null) {
                    intent.setData(getIntent().getData());
                }
                startActivity(intent);
                finish();
                return;
            } else if (!ActivityMonitor.getInstance().isInitialized()) {
                // One-time setup: fills the image cache from the camera folder, then sets
                // initialized so later activities skip this block.
                List<ImageEntity> images = MediaDbManager.getInstance().getImagesInBucket(FileUtils2.lowerCaseHash(SdcardManager.getCameraPath()));
                ImageCache.getInstance().setImages(images);
                ActivityMonitor.getInstance().setInitialized(true);
                AdManager.initAdsAndAppWall(getApplication());
                AdManager.loadAds(getApplication());
                FirebaseAnalytics.getInstance(this);
            }
        }
        if (!interceptBeforeSetContentView(bundle)) {
            if (Build.VERSION.SDK_INT >= 19) {
                // 67108864 is FLAG_TRANSLUCENT_STATUS. From API 22 it is swapped for drawing the
                // bar background (Integer.MIN_VALUE) in transparent. 1280 lays content under the
                // status bar with a stable layout.
                getWindow().addFlags(67108864);
                if (VersionCheck.isAtLeast(22)) {
                    Window window = getWindow();
                    window.addFlags(Integer.MIN_VALUE);
                    window.clearFlags(67108864);
                    window.setStatusBarColor(0);
                    getWindow().getDecorView().setSystemUiVisibility(1280);
                }
            }
            if (isFullScreen()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            getWindow().setNavigationBarColor(navigationColor());
            if (isBlackNavigationIcon() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            int layoutId = getLayoutId();
            // With no layout id, nothing is inflated, yet bindView still runs with a null view.
            if (layoutId > 0) {
                View inflate = getLayoutInflater().inflate(layoutId, null);
                this.mContentView = inflate;
                setContentView(inflate);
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
        if (isRegisterAppBus()) {
            EventBus.getDefault().unregister(this);
        }
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AdManager.onExternalIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        PermissionManager.onRequestPermissionsResult(i, strArr, iArr, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read back in onCreate.
        bundle.putBoolean("IS_CUTOUT", ScreenUtils.hasDisplayCutout);
        bundle.putInt("WIDTH", App.screenWidth);
        bundle.putInt("HIGH", App.screenHeight);
    }

    public void setActionBarHeight() {
        setActionBarHeight(findViewById(android.R.id.content));
    }

    /**
     * Sets action_bar_margin_top to the status bar height so content clears the transparent bar.
     * Missing params are created as match-parent wide.
     */
    public void setActionBarHeight(View view) {
        if (!VersionCheck.supportsTranslucentStatus()) {
            return;
        }
        View findViewById = view.findViewById(R.id.action_bar_margin_top);
        if (findViewById != null) {
            ViewGroup.LayoutParams layoutParams = findViewById.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(-1, 0);
            }
            layoutParams.height = ScreenUtil.getStatusBarHeight(this);
            findViewById.setLayoutParams(layoutParams);
        }
        if (VersionCheck.supportsStatusBarColor()) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(0);
            // 1024 is LAYOUT_FULLSCREEN alone, without the LAYOUT_STABLE part used in onCreate.
            getWindow().getDecorView().setSystemUiVisibility(1024);
        }
    }

    public void setStatusVisible() {
        if (!VersionCheck.supportsTranslucentStatus()) {
            return;
        }
        // Requires the layout to contain action_bar_margin_top. 0 is View.VISIBLE.
        findViewById(android.R.id.content).findViewById(R.id.action_bar_margin_top).setVisibility(0);
    }
}
