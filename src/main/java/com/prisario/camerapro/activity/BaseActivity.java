/*
 * Serves as the base for the app's activities: it wraps the context with LocaleHelper and runs a
 * fixed startup sequence in a final onCreate, then inflates getLayoutId and calls bindView. If an
 * activity is not marked as first and ActivityMonitor is not yet initialized, it checks the splash
 * permissions and starts camera initialization on an IO thread. It sends the user to
 * SplashActivity when a permission is missing or that initialization has not finished. Subclasses
 * shape the flow through interceptBeforeSetContentView and isFirstActivity. The display cutout
 * flag is carried across recreation in the saved state bundle.
 */
package com.prisario.camerapro.activity;

import app.camera.CameraAdHelper;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraController;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.prisario.photoeditor.app.App;
import com.lb.library.ActivityMonitor;
import com.lb.library.DensityUtils;
import com.lb.library.permission.PermissionManager;

import localization.LocaleHelper;

import java.util.concurrent.CountDownLatch;

import media.MediaLoader;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Root view inflated from getLayoutId and passed to bindView; stays null when the layout id is
     * not positive.
     */
    protected View mContentView;

    static {
        // Runs once when the class loads, so the setting is in place before any subclass inflates
        // a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    protected abstract void bindView(View parent, Bundle savedInstanceState);

    /**
     * Does nothing below API 26; above it, sets the bar color and adds or clears the
     * light-navigation flag so the icons are drawn dark or light.
     */
    public void changeNavigationBarColor(int color, boolean darkNavigationIcon) {
        // 虚拟导航栏改变颜色
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(color);
            View decorView = this.getWindow().getDecorView();
            int uiFlags = decorView.getSystemUiVisibility();
            if (darkNavigationIcon) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(uiFlags);
        }
    }

    protected abstract int getLayoutId();

    /**
     * Returning true ends onCreate right after ActivityMonitor init, skipping locale application,
     * layout inflation and bindView.
     */
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Returning true skips the permission and camera-initialization gate in onCreate.
     */
    protected boolean isFirstActivity() {
        return false;
    }

    /**
     * Passes the incoming intent's data URI on to the splash screen, then finishes this activity
     * so it is not left behind it.
     */
    public void jumpToWelcomeActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getIntent() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is applied before super so the configuration handed up already carries the
        // app's locale.
        LocaleHelper.updateConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            boolean isCutout = savedInstanceState.getBoolean("IS_CUTOUT");
            // Only a saved true is copied; a saved false leaves the static flag unchanged.
            if (isCutout) {
                ScreenUtils.hasDisplayCutout = isCutout;
            }
        }
        CameraAdHelper.showAdForExternalIntent(getIntent());
        // The gate runs only for non-first activities while the monitor is uninitialized, e.g.
        // after the process was restarted straight into a later screen.
        if (!isFirstActivity() && !ActivityMonitor.getInstance().isInitialized()) {
            if (!PermissionManager.hasPermissions(this, SplashActivity.getPermission())) {
                jumpToWelcomeActivity();
                return;
            }
            if (!ActivityMonitor.getInstance().isInitialized()) {
                ActivityMonitor.getInstance().setInitialized(true);
                if (ScreenUtils.isArcDevice) {
                    // Converts the current screen width from dp to pixels for arc devices.
                    App.screenWidth = DensityUtils.dp2px(this, getResources().getConfiguration().screenWidthDp);
                }
                // The latch is counted down only when init returns true, and the check below reads
                // the count without waiting, so it is 0 only if the IO task has already succeeded
                // by the time setupAds returns.
                CountDownLatch latch = new CountDownLatch(1);
                ThreadPools.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraController.getInstance().init(getApplicationContext())) {
                            latch.countDown();
                        }
                    }
                });
                CameraAdHelper.setupAds(getApplication());
                if (latch.getCount() == 1) {
                    jumpToWelcomeActivity();
                    return;
                }
            }
            MediaLoader.getInstance().loadMedia();
        }
        ActivityMonitor.getInstance().init(getApplication());
        // Subclasses get a chance to stop before any content view is set.
        if (interceptBeforeSetContentView(savedInstanceState)) {
            return;
        }
        LocaleHelper.applyLocale(this, savedInstanceState);

        final int layoutId = getLayoutId();
        // With a non-positive id nothing is inflated and bindView receives null.
        if (layoutId > 0) {
            View view = getLayoutInflater().inflate(layoutId, null);
            mContentView = view;
            setContentView(view);
        }
        bindView(mContentView, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        LocaleHelper.release(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CameraAdHelper.showAdForExternalIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!(this instanceof CameraActivity)) {
            LocaleHelper.onResume(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore ScreenUtils.hasDisplayCutout after recreation.
        outState.putBoolean("IS_CUTOUT", ScreenUtils.hasDisplayCutout);
    }


}
