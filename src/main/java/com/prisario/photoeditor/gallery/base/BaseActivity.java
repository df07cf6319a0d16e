/*
 * Base for gallery activities. onCreate inflates the subclass layout, pads the status-bar spacer,
 * tints the status bar from the current theme, sets the content view, calls bindView and then
 * applies the current theme once. The first activity created also runs app-wide setup, guarded by
 * a flag in the ActivityMonitor singleton. Theme listening and optional EventBus registration are
 * added in onCreate and removed in onDestroy under the same flags. Lifecycle events are forwarded
 * to LifecycleHelper, and permission results are routed through PermissionManager back to this
 * activity's callbacks.
 */
package com.prisario.photoeditor.gallery.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.lib.gallery.base.manager.event.ConfigChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.gallery.db.MediaDbManager;
import common.app.gallery.base.popup.PopupItem;
import common.lib.gallery.cache.image.ImageCache;
import core.lib.lifecycle.LifecycleHelper;
import skin.ThemeManager;
import skin.ThemeBase;
import skin.ThemeChangeListener;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.photoeditor.app.App;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.utils.AdManager;
import com.prisario.photoeditor.utils.FileUtils2;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.sdcard.SdcardManager;
import com.lb.library.ActivityMonitor;
import com.lb.library.DensityUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.permission.PermissionManager;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public abstract class BaseActivity extends AppCompatActivity implements PermissionManager.PermissionCallbacks, ThemeChangeListener {

    /**
     * Request code for the storage permission request.
     */
    public static final int REQUEST_PREMISSION = 2000;
    public static final String[] STORAGE_PERMISSIONS = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    static {
        // Set once when the class loads, before any subclass inflates a layout that uses vector
        // drawable resources.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static final String DATA_TYPE = "data_type";
    public static final String GROUP_ENTITY = "group_entity";

    /**
     * 是否已经销毁
     */
    public boolean isDestory = false;

    public void changeStateBar(){
        // The status bar is tinted only for translucent-style activities, using the current
        // theme's color; onThemeChanged repeats this on each theme switch.
        if (isTranslucentStatusStyle()){
            StatusBarUtils.setStatusBarColor(this, ThemeManager.getInstance().getTheme().getStatusBarColor());
        }
    }

    protected void bindView(View contentView, Bundle savedInstanceState) {

    }

    /**
     * @return 布局资源id
     */
    protected abstract int getLayoutId();

    protected View mContentView;

    public View getContentView() {
        return mContentView;
    }

    /**
     * Returning true skips everything after this point in onCreate: no layout, no bus
     * registration, no theme listener, and mContentView stays null.
     */
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lifecycle helper and activity monitor are notified before the intercept check, so
        // they see every activity.
        LifecycleHelper.onActivityCreated(this, savedInstanceState);
        ActivityMonitor.getInstance().init(getApplication());

        if (interceptBeforeSetContentView(savedInstanceState)) {
            return;
        }

        if (needRegisterAppBus()) {
            EventBus.getDefault().register(this);
        }
        isDestory = false;
        // Inflated with a null parent, so the layout_* attributes on the layout's root element are
        // not applied.
        mContentView = getLayoutInflater().inflate(getLayoutId(), null);
        View view = mContentView.findViewById(R.id.action_bar_margin_top);
        if (view != null) {
            StatusBarUtils.addTopPadding(view);
        }
        changeStateBar();
        // The flag lives in the ActivityMonitor singleton, so only the first activity to reach
        // this point loads the camera-folder images into ImageCache and starts ads and analytics.
        // All of this runs synchronously on the UI thread.
        if (!ActivityMonitor.getInstance().isInitialized()) {
            ActivityMonitor.getInstance().setInitialized(true);
            if (ScreenUtils.isArcDevice) {
                // On these devices the width is recomputed by converting the configuration's dp
                // width to pixels.
                App.screenWidth = DensityUtils.dp2px(this, this.getResources().getConfiguration().screenWidthDp);
            }
            List<ImageEntity> mImageList = MediaDbManager.getInstance().getImagesInBucket(
                    FileUtils2.lowerCaseHash(SdcardManager.getCameraPath()));
            ImageCache.getInstance().setImages(mImageList);

            AdManager.initAdsAndAppWall(getApplication());
            AdManager.loadAds(getApplication());

            // Called only for its side effect of initializing analytics; the instance is
            // discarded.
            FirebaseAnalytics.getInstance(this);
        }

        if (needColorListener()) {
            // Registered before bindView, so theme changes during binding already reach this
            // activity.
            ThemeManager.getInstance().addThemeListener(this);
        }
        if (mContentView != null) {
            setContentView(mContentView);
        }
        bindView(mContentView, savedInstanceState);
        // Gives every activity one theme pass after its views are bound, which subclasses
        // overriding onThemeChanged can depend on.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    /**
     * @return 是否需要颜色样式监听
     */
    protected boolean needColorListener() {
        return true;
    }

    /**
     * Whether the base asks for the storage permission on create. This base never asks: the gallery
     * screens open after the start screen has asked.
     */
    protected boolean autoCheckPermission() {
        return false;
    }

    public String[] getStoragePermissions() {
        return STORAGE_PERMISSIONS;
    }

    /**
     * @return 是否需要注册事件总线
     */
    protected boolean needRegisterAppBus() {
        return false;
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        LifecycleHelper.onActivityDestroyed(this);
        // needRegisterAppBus must return the same value here as in onCreate. Exceptions from
        // unregistering are ignored.
        if (needRegisterAppBus()) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
            }
        }
        if (needColorListener()) {
            // ThemeManager is a singleton, so removing the listener keeps it from holding this
            // destroyed activity.
            ThemeManager.getInstance().removeThemeListener(this);
        }
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Listeners get the real new configuration before any replacement below.
        EventBus.getDefault().post(ConfigChangeEvent.of(newConfig));
        if (GallerySettings.getInstance().isRecreateOnConfigChange()) {
            // When the setting is on, both LifecycleHelper and super receive a fresh default
            // Configuration instead of the one passed in.
            newConfig = new Configuration();
            LifecycleHelper.onActivityConfigurationChanged(this, newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the callback target, so results come back through
        // onPermissionsGranted and onPermissionsDenied.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * @return 是否Activity处于最顶部
     */
    protected boolean isTopActivity() {
        // Compared by identity with the monitor's current top activity.
        return ActivityMonitor.getInstance().getTopActivity() == this;
    }

    @Override
    protected void onResume() {
        // The helper is told before super.onResume runs.
        LifecycleHelper.onActivityResumed(this);
        super.onResume();
    }

    /**
     * Each popup-item getter returns null unless a subclass overrides it.
     */
    public List<PopupItem> getMainPopupItem() {
        return null;
    }

    public List<PopupItem> getFirstSubPopupItem() {
        return null;
    }

    public List<PopupItem> getSecondSubPopupItem() {
        return null;
    }

    public List<PopupItem> getThirdSubPopupItem() {
        return null;
    }

    public List<PopupItem> getBottomSubPopupItem() {
        return null;
    }

    public List<PopupItem> getTopSubPopupItem() {
        return null;
    }

    public List<PopupItem> getTopMorePopupItem() {
        return null;
    }

    public List<PopupItem> getBottomMorePopupItem() {
        return null;
    }

    public List<PopupItem> getMainTypePopupItem() {
        return null;
    }

    /**
     * No-op by default; the listener is never called here.
     */
    public void saveHideList(List<ImageEntity> mHideList, OperationUtils.OnOperationCompleteListener listener) {

    }

    /**
     * 是否显示导航顶部图标
     */
    protected boolean isShowNavigationIcon() {
        return true;
    }

    protected boolean isTranslucentStatusStyle() {
        return true;
    }

    @Override
    public void onThemeChanged(ThemeBase theme) {
        changeStateBar();
    }

}
