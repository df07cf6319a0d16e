/*
 * Application entry that prepares process-wide state before screens run. onCreate kills the
 * process if resources are missing, registers the activity monitor on the main thread, then posts
 * library setup, gallery and camera preferences, storage paths and camera discovery to a
 * background task while the main thread measures the screen. The public static screen size and
 * camera ids are shared with other classes, and BaseActivity writes the screen size back from
 * saved state; the camera ids stay -1 until the background loop sets them.
 */
package com.prisario.photoeditor.app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import core.lib.config.builder.AppConfigBuilder;
import core.lib.lifecycle.LifecycleHelper;
import core.lib.media.data.local.config.AppModuleConfig;
import core.lib.media.data.local.config.DefaultModuleConfig;
import core.lib.module.manager.ModuleManager;

import com.prisario.photoeditor.gallery.util.ActivityUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.utils.AdManager;
import com.prisario.photoeditor.utils.ForegroundReceiverHelper;
import com.prisario.photoeditor.utils.ImmersiveHelper;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.StoragePaths;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.sdcard.SdcardManager;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.ActivityMonitor;
import com.lb.library.AndroidUtil;
import com.lb.library.Tracker;
import com.lb.library.startup.Initializer;

public class App extends MultiDexApplication {
    /**
     * Hold 1 until onCreate measures the display, then real pixel sizes such as 1080 by 2340.
     */
    public static int screenWidth = 1;
    public static int screenHeight = 1;
    /**
     * Index of the first camera reported with facing 1 (front) or 0 (back); -1 means none found
     * yet.
     */
    public static int frontCameraId = -1;
    public static int backCameraId = -1;

    /**
     * Ends the process at once when getResources returns null, so the setup below never runs
     * without resources.
     */
    private void killIfResourcesNull() {
        if (getResources() == null) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Copies persisted gallery settings into the static GalleryConfig fields. Sort type and order
     * are stored as strings and parsed here, so a non-numeric value throws NumberFormatException
     * out of the background task.
     */
    private void initConfig() {
        GalleryConfig.viewType = GallerySettings.getInstance().getViewType();
        GalleryConfig.sortType = Integer.parseInt(GallerySettings.getInstance().getSortType());
        GalleryConfig.sortOrder = Integer.parseInt(GallerySettings.getInstance().getSortOrder());
        GalleryConfig.groupMode = GallerySettings.getInstance().getGroupMode();
        GalleryConfig.filterMode = GallerySettings.getInstance().getFilterMode();
        GalleryConfig.layoutMode = GallerySettings.getInstance().getLayoutMode();
        // The tip turns on only with no saved path and fewer than 3 launches, e.g. launch count 2
        // shows it and 3 does not; nothing here turns it off.
        if (TextUtils.isEmpty(GallerySettings.getInstance().getSavedPath()) && GallerySettings.getInstance().getLaunchCount() < 3) {
            GalleryConfig.showTip = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LifecycleHelper.onAppConfigurationChanged(this, configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        killIfResourcesNull();
        ActivityMonitor.getInstance().init(this);
        ActivityMonitor.getInstance().addCallback(new ForegroundReceiverHelper());
        // The steps inside keep their order: the module config is set before it is read back and
        // cast, and CameraPrefs is initialized before it is upgraded and before the language
        // callback can query it.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Tracker.getInstance().init("CameraSelfie");
                ScreenUtils.isArcDevice = App.this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
                Initializer.init();
                ImmersiveHelper.apply(App.this);
                AndroidUtil.init(App.this, 1138325979);
                ModuleManager.getInstance().setConfig(new DefaultModuleConfig(), true);
                AppModuleConfig appModuleConfig = (AppModuleConfig) ModuleManager.getInstance().getConfig();
                AppConfigBuilder.getInstance().setAppTag(ActivityUtils.getAppTag(App.this)).setThemeColor(appModuleConfig.getThemeColor()).setTextColor(appModuleConfig.getTextColor()).setBackgroundColor(appModuleConfig.getBackgroundColor()).setAccentColor(appModuleConfig.getAccentColor());
                initConfig();
                CameraPrefs.getInstance().init(App.this);
                CameraPrefs.getInstance().upgradePreferences();
                // The callback reads the preference on each check rather than caching it, so a
                // later language change is seen.
                LifecycleHelper.setConditionCallback(new LifecycleHelper.ConditionCallback() {
                    @Override
                    public boolean check() {
                        return CameraPrefs.getInstance().isUseEnglish();
                    }
                });
                SdcardManager.init(App.this);
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // Keeps the first camera of each facing; e.g. cameras back, front, front give
                // backCameraId 0 and frontCameraId 1. One CameraInfo is reused for every index.
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (App.frontCameraId == -1 && cameraInfo.facing == 1) {
                        App.frontCameraId = i;
                    } else if (App.backCameraId == -1 && cameraInfo.facing == 0) {
                        App.backCameraId = i;
                    }
                }
                StoragePaths.updateStorageDir(App.this);
                DownloadHelper.setUpdateUrl("https://appupdate.example/cameraselfie/app_update.xml");
            }
        });
        // getRealSize gives the full display including system bars; if it throws, display metrics
        // from resources are used, and when resources are null, metrics from the window manager.
        try {
            WindowManager windowManager = (WindowManager) getSystemService("window");
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Exception unused) {
            Resources resources = getResources();
            if (resources != null) {
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            } else {
                WindowManager windowManager2 = (WindowManager) getSystemService("window");
                DisplayMetrics displayMetrics2 = new DisplayMetrics();
                windowManager2.getDefaultDisplay().getMetrics(displayMetrics2);
                screenWidth = displayMetrics2.widthPixels;
                screenHeight = displayMetrics2.heightPixels;
            }
        }
        // Called on the main thread without waiting for the background setup to finish.
        AdManager.pauseAds(this);
    }
}
