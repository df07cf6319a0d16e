/*
 * Runs a full-screen camera screen with live filters, a photo-gallery drawer, a countdown timer,
 * and capture started by the shutter, the volume keys or a sudden loud sound. If permissions are
 * missing it hands off to PermissionActivity; otherwise init() builds the views and restores
 * flash, fill-light, timer and filter choices from the CameraSettings singleton, which every
 * toggle also writes back to. A capture runs onShutterClick, then an optional countdown, then
 * preTakePicture and takePicture, and cancelTakePicture puts the UI back on failure and on each
 * resume. Gallery data reaches the album thumbnail and the drawer fragment through onDataLoad and
 * onDataInsert. Resume and pause start and stop the image observer, the orientation sensor,
 * keep-screen-on and the audio listener.
 */
package net.prisario.camera.activity;

import com.prisario.photoeditor.utils.AppUtils;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.AndroidUtil;
import com.lb.library.ActivityMonitor;
import com.lb.library.MainHandler;
import com.lb.library.VersionCheck;
import com.lb.library.ToastUtils;
import com.lb.library.permission.PermissionManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import analytics.app.session.SessionTracker;
import net.prisario.camera.App;
import net.prisario.camera.GalleryFragment;
import net.prisario.camera.adapter.FilterAdapter;
import media.MediaLoader;
import net.prisario.camera.base.model.CameraSize;
import net.prisario.camera.base.model.ImageItem;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import net.prisario.camera.common.utils.AudioListener;
import net.prisario.camera.common.utils.CameraSettings;
import net.prisario.camera.common.utils.DialogHelper;
import net.prisario.camera.common.utils.FilterIds;
import net.prisario.camera.common.utils.FilterItemDecoration;
import net.prisario.camera.common.utils.FilterRegistry;
import net.prisario.camera.common.utils.GalleryHelper;
import net.prisario.camera.common.utils.LoadImagesTask;
import net.prisario.camera.common.utils.LocalImagesObserver;
import net.prisario.camera.common.utils.LocationHelper;
import app.camera.ScreenUtils;
import net.prisario.camera.common.utils.OrientationSensor;
import app.camera.ScreenUtils;
import net.prisario.camera.common.utils.ThumbLoader;
import net.prisario.camera.filter.display.CameraView;
import net.prisario.camera.render.core.type.FilterType;
import net.prisario.camera.widget.CountDownView;
import net.prisario.camera.widget.PicPreviewView;
import net.prisario.camera.widget.RoundImageView;

import photo.selfie.beauty.candy.camera.R;

/**
 * All button clicks go through one onClick switch on view id, and AudioListener reports sound
 * levels to onAudio.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener, AudioListener.AudioCallback {

    /**
     * Flash and fill-light buttons; their icons are set from the modes saved in CameraSettings,
     * both in init and on each tap.
     */
    AppCompatImageView imageButtonFlash, imageButtonFilllight;
    public PicPreviewView mPreviewView;
    public CameraView mCameraView;
    private RoundImageView ivAlbum;
    private AppCompatImageView ivShowRate;
    private AppCompatImageView ivShutter;
    public AppCompatSeekBar vsb;
    private FrameLayout fl_drawer;
    private DrawerLayout drawer_layout;
    private View coverView;
    private ProgressBar takingPicProgressbar;
    GalleryFragment galleryFragment;
    /**
     * Set in onPause from whether any persisted URI permissions exist, and compared against the
     * current state in the next onResume.
     */
    private boolean hasPermission;

    private LocationHelper mLocationManager;
    long pictureCount;

    CountDownView tvCountingDown;
    RecyclerView mRecyclerView;
    FilterAdapter mAdapter;
    TextView filterText;
    /**
     * Gates filterListHideAnim and the filter-button toggle; back press also hides the list while
     * this is true.
     */
    boolean isFilterListShow;

    private AppCompatImageView ivDelay;

    private LocalImagesObserver mLocalImagesObserver;

    /**
     * Set by onMediaChanged, read in onResume to decide on an image reload, and cleared in
     * onPostResume so each change causes a single reload.
     */
    private boolean isMediaDataChanged;

    /**
     * Receives the delayed message 18 that takePicture posts.
     */
    private Handler handler = new MessageHandler(CameraActivity.this);

    /**
     * Hides the filter-name label 700 ms after the latest filter switch.
     */
    private Handler filterTextHandler = new Handler();
    private Runnable filterTextRunnable = new FilterTextHider(this);

    /**
     * Posted on the exposure bar 2000 ms after showExposureBar; each new call removes the previous
     * post first.
     */
    Runnable exposureBarGone = new ExposureBarHider(this);

    /**
     * Set when settings return RESULT_OK and consumed once by the next onResume.
     */
    private boolean isFromSetting;

    private AudioListener audio_listener;

    /**
     * -1 means no sound level received yet, so the first sample only primes the comparison.
     */
    private int last_level = -1;
    /**
     * Time of the last sharp rise in level, or -1 when no rise is waiting for its drop.
     */
    private long time_quiet_loud = -1;
    /**
     * Time of the last audio-triggered capture, or -1 before the first one; it drives the 4000 ms
     * debounce.
     */
    private long time_last_audio_trigger_photo = -1;

    /**
     * Set at the start of takePicture; onAudio refuses to trigger while it is true.
     */
    boolean isShutterJustNow;
    View mVoiceView;

    static {
        // Runs once when the class loads, before any layout inflates, so the compat image views
        // can load the vector drawables set through setImageResource.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * 拍照前
     */
    final void preTakePicture() {
        // 忽略屏幕点击事件
        coverView.setClickable(true);
        // With the cover enabled and fill-light mode 1, the whole cover turns white to light the
        // face; the overlay is shown here only when the overlay setting is off, because onResume
        // already shows it when the setting is on.
        if (CameraSettings.getInstance().isCoverEnabled() && 1 == CameraSettings.getInstance().getFillLightMode()) {
            coverView.setBackgroundColor(Color.WHITE);
            if (!CameraSettings.getInstance().isOverlayEnabled()) {
                DialogHelper.setOverlayVisible(CameraActivity.this, true);
            }
        }
        // False locks the drawer closed, so the gallery cannot be swiped open mid-capture;
        // cancelTakePicture does not unlock it.
        lockDrawer(false);
        // 等待圈
        takingPicProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * 拍照
     */
    final void takePicture() {
        // Makes onAudio ignore sound triggers from now on.
        isShutterJustNow = true;
        // 拍照开始后三秒内忽略快门事件
        handler.removeMessages(18);
        // Removing the pending message first keeps only one queued, so the 3000 ms window restarts
        // on every capture.
        handler.sendEmptyMessageDelayed(18, 3000);
        // Capture pauses the audio listener. cancelTakePicture unpauses it again, so the two calls
        // must stay paired.
        if (null != audio_listener) {
            // Pausing here keeps the shutter sound from retriggering a capture.
            audio_listener.setPaused(true);
        }
        if (mCameraView != null) {
            try {
                // Disabling the shutter makes onShutterClick return early until cancelTakePicture
                // re-enables it.
                ivShutter.setEnabled(false);
                // Stops a running countdown so it cannot start a second capture after this one.
                tvCountingDown.cancelCountDown();
                // 如果定位打开，存储位置信息
                if (null != mLocationManager) {
                    Location location = mLocationManager.getLocation();
                    mCameraView.setGpsParameters(location);
                }
                // The result listener is attached right after the capture request on the same
                // view.
                mCameraView.onTakePicture();
                mCameraView.setOnPictureTaken(new PictureTakenCallback(this));
            } catch (Exception e) {
                // Any exception from the capture path shows a toast and rolls the UI back through
                // cancelTakePicture.
                ToastUtils.show(CameraActivity.this, R.string.takepic_failed);
                cancelTakePicture();
            }
        } else {
            // Without a camera view nothing is captured, but the UI prepared by preTakePicture is
            // still restored.
            cancelTakePicture();
        }
    }

    /**
     * 拍照失败或者完成
     */
    final void cancelTakePicture() {
        // Undoes preTakePicture step by step; it is also called from onResume and after a camera
        // switch, so running it when no capture is in progress only re-applies the idle state.
        ivShutter.setEnabled(true);
        coverView.setClickable(false);
        takingPicProgressbar.setVisibility(View.GONE);
        // Same condition as in preTakePicture, so the white cover and overlay are only cleared in
        // the case that turned them on.
        if (CameraSettings.getInstance().isCoverEnabled() && 1 == CameraSettings.getInstance().getFillLightMode()) {
            coverView.setBackgroundColor(Color.TRANSPARENT);
            if (!CameraSettings.getInstance().isOverlayEnabled()) {
                DialogHelper.setOverlayVisible(CameraActivity.this, false);
            }
        }
        if (null != audio_listener) {
            audio_listener.setPaused(false);
        }
    }

    /**
     * 快门点击事件
     */
    public void onShutterClick() {
        // Ignored while a capture runs (shutter disabled), while the photo preview is shown, or
        // while the camera is not previewing.
        if (!ivShutter.isEnabled() || mPreviewView.isShown() || !mCameraView.isPreviewing()) {
            return;
        }
        // Capture is refused when the reported free storage is below 50000000.
        if (AppUtils.getAvailableStorageSize() < 50000000) {
            ToastUtils.show(this, R.string.space_is_running_out_of);
            return;
        }
        // 隐藏滤镜列表
        filterListHideAnim();
        // With a delay set, the first tap only starts the countdown; a tap during the countdown
        // falls through and captures at once, and takePicture then cancels the countdown. For
        // example, with a 5 s delay, a second tap at 2 s captures immediately.
        if (CameraSettings.getInstance().getDelay() > 0 && !tvCountingDown.isDelaying()) {
            tvCountingDown.startCountDown();
            return;
        }
        preTakePicture();
        takePicture();
    }

    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility"})
    private void init() {
        // Used both to hide the switch button on single-camera devices and by the camera init
        // listener.
        int numberCameras = Camera.getNumberOfCameras();
        // 曝光度 Slider
        vsb = (AppCompatSeekBar) findViewById(R.id.vsb);
        vsb.setOnSeekBarChangeListener(new ExposureSeekBarListener(this));

        // Camera View
        mCameraView = (CameraView) findViewById(R.id.glsurfaceview_camera);
        // Camera View 初始化
        mCameraView.setCameraInitListener(new CameraInitListener(this, numberCameras));
        // 设置带有滤镜效果的预览界面
        mCameraView.init();

        View switchCamera1 = findViewById(R.id.switch_camera);
        // 切换前后摄像头
        if (numberCameras > 1) {
            switchCamera1.setOnClickListener(this);
        } else {
            findViewById(R.id.switch_camera_space).setVisibility(View.GONE);
            switchCamera1.setVisibility(View.GONE);
        }
        // 滤镜按钮
        findViewById(R.id.btn_camera_filter).setOnClickListener(this);
        // 预览图
        ivAlbum = (RoundImageView) findViewById(R.id.btn_camera_album);
        ivAlbum.setOnClickListener(this);
        // 拍照按钮
        mVoiceView = findViewById(R.id.voice_view);
        ivShutter = (AppCompatImageView) findViewById(R.id.ivShutter);
        ivShutter.setOnClickListener(this);
        // The shutter's bottom margin grows by half the navigation-bar height, for example 40 +
        // 96/2 = 88 px. The voice view receives the same LayoutParams object, so both share one
        // margin instance.
        if (ScreenUtils.hasNavigationBar(this)){
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivShutter.getLayoutParams();
            layoutParams.bottomMargin = layoutParams.bottomMargin + ScreenUtils.getNavigationBarHeight(this)/2;
            ivShutter.setLayoutParams(layoutParams);
            mVoiceView.setLayoutParams(layoutParams);
        }
        // 带等待圈的拍照按钮
        takingPicProgressbar = (ProgressBar) findViewById(R.id.pb_taking_pic);

        // 定时器
        ivDelay = (AppCompatImageView) findViewById(R.id.iv_delay);
        ivDelay.setOnClickListener(this);
        // Maps the saved delay in seconds (0, 2, 5, 10) to its timer icon; any other value keeps
        // the layout's default icon.
        switch (CameraSettings.getInstance().getDelay()) {
            case 0:
                ivDelay.setImageResource(R.drawable.vector_timer);
                break;
            case 2:
                ivDelay.setImageResource(R.drawable.vector_timer_2);
                break;
            case 5:
                ivDelay.setImageResource(R.drawable.vector_timer_5);
                break;
            case 10:
                ivDelay.setImageResource(R.drawable.vector_timer_10);
                break;
            default:
                break;
        }

        filterText = (TextView) findViewById(R.id.filter_text);
        filterText.setVisibility(View.GONE);
        // 设置
        findViewById(R.id.iv_settings).setOnClickListener(this);
        // 滑动的滤镜View
        mRecyclerView = (RecyclerView) findViewById(R.id.filter_recycler_view);
        mRecyclerView.addItemDecoration(new FilterItemDecoration(this));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new FilterAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // 读取上次的滤镜ID
        String filterName = CameraSettings.getInstance().getFilterName();
        // Finds the saved filter in filterTypes by its string form and reads the download state
        // from the FilterIds.ids entry at the same index. State 0 resets the saved filter to NONE.
        // A name with no match leaves the setting unchanged.
        for (int i = 0; i < FilterRegistry.filterTypes.length; i++) {
            if (FilterRegistry.filterTypes[i].toString().equals(filterName)) {
                int status = DownloadManager.getState(FilterIds.ids[i]);
                if (status == 0) {
                    CameraSettings.getInstance().setFilterName(FilterType.NONE.toString());
                }
                break;
            }
        }
        // 延时器
        tvCountingDown = (CountDownView) findViewById(R.id.tv_counting_down);
        tvCountingDown.setCountDownListener(new CountDownListener2(this));
        // 预览比例
        ivShowRate = (AppCompatImageView) findViewById(R.id.iv_show_rate);
        ivShowRate.setOnClickListener(this);

        fl_drawer = (FrameLayout) findViewById(R.id.fl_drawer);
        // Sizes the gallery drawer to the full screen width.
        ViewGroup.LayoutParams layoutParams = fl_drawer.getLayoutParams();
        layoutParams.width = App.screenWidth;
        fl_drawer.setLayoutParams(layoutParams);

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer_layout.addDrawerListener(new DrawerListener(this));
        // The gallery fragment is created and added to the drawer every time init runs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        galleryFragment = new GalleryFragment();
        transaction.add(R.id.fl_drawer, galleryFragment);
        transaction.commit();
        // 拍照时的覆盖View
        coverView = findViewById(R.id.cover_view);

        imageButtonFlash = ((AppCompatImageView) findViewById(R.id.switch_flash));
        imageButtonFilllight = (AppCompatImageView) findViewById(R.id.switch_filllight);
        imageButtonFlash.setOnClickListener(this);
        // 预览修图类
        mPreviewView = (PicPreviewView) findViewById(R.id.preview_view);
        mPreviewView.setVisibilityChanged(new PreviewVisibilityListener(this));

        // Flash modes 0, 1 and 2 map to the auto, on and off icons, matching the cycle in onClick.
        switch (CameraSettings.getInstance().getFlashMode()) {
            case 0:
                imageButtonFlash.setImageResource(R.drawable.vector_flashlight_auto);
                break;
            case 1:
                imageButtonFlash.setImageResource(R.drawable.vector_flashlight);
                break;
            case 2:
                imageButtonFlash.setImageResource(R.drawable.vector_flashlight_close);
                break;
            default:
                break;
        }
        imageButtonFilllight.setOnClickListener(this);
        // Fill-light mode 0 shows the off icon and mode 1 the on icon.
        switch (CameraSettings.getInstance().getFillLightMode()) {
            case 0:
                imageButtonFilllight.setImageResource(R.drawable.vector_flashlight_close);
                break;
            case 1:
                imageButtonFilllight.setImageResource(R.drawable.vector_flashlight);
                break;
            default:
                break;
        }

    }

    public void setPreviewResolutionCover(float showRate) {
        // Exact float comparison: 1 selects the square icon, 4f/3f the 4:3 icon, anything else the
        // full icon. For example, 4000/3000f equals 4f/3f, while 1920/1080f ≈ 1.78 falls to full.
        int showRateRes = showRate == 1f ? R.drawable.vector_rate_squre : (showRate == 4f / 3f ? R.drawable.vector_rate_rect : R.drawable.vector_rate_full);
        ivShowRate.setImageResource(showRateRes);
    }

    public net.prisario.camera.GalleryFragment getGalleryFragment() {
        return galleryFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In split-screen mode on Android N and later, the camera screen shows a warning and
        // closes before building any UI.
        if (VersionCheck.isAtLeastN() && isInMultiWindowMode()) {
            ToastUtils.show(this, R.string.camera_warming_in_split_screen);
            finish();
            return;
        }
        // The incoming intent is handled before the permission check, so it is not lost when the
        // activity redirects.
        GalleryHelper.handleIntent(getIntent());
        // If permissions are missing or ActivityMonitor is not initialized, PermissionActivity
        // starts with the intent data forwarded and this activity ends.
        if (!PermissionManager.hasPermissions(this, PermissionActivity.PERMISSIONS) || !ActivityMonitor.getInstance().isInitialized()) {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent() != null)
                intent.setData(getIntent().getData());
            startActivity(intent);
            AndroidUtil.end(this);
            return;
        }

        setContentView(R.layout.activity_camera);
        ScreenUtils.applyCutout(this);
        init();
        mLocalImagesObserver = new LocalImagesObserver(this);
        // Watches all external image URIs, including descendants; the observer is unregistered in
        // onDestroy.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mLocalImagesObserver);
        MediaLoader.getInstance().setDataListener(new MediaLoader.DataListener() {
            @Override
            public void onDataLoad(ArrayList<ImageItem> imageItems) {

            }

            @Override
            public void onDataInsert(ImageItem first) {

            }
        });

        // The gallery is prepared only on a fresh start, not when the activity is recreated from
        // saved state.
        if (null == savedInstanceState) {
            GalleryHelper.prepare(this);
        }

        mLocationManager = new LocationHelper(this);
    }

    public void onDataInsert(ImageItem first) {
        // Data can arrive after the activity is gone, so late callbacks are dropped.
        if (isDestroyed() || isFinishing())
            return;
        updateThumb(first);
        setIvAlbumClickable(true);
        galleryFragment.insert(first);
    }

    public void onDataLoad(ArrayList<ImageItem> imageItems) {
        if (isDestroyed() || isFinishing())
            return;
        // A non-empty list shows its first item as the thumbnail. An empty list closes the drawer
        // and resets the album button. The fragment receives the list in both cases.
        if (imageItems.size() > 0) {
            updateThumb(imageItems.get(0));
            setIvAlbumClickable(true);
        } else {
            closeDrawer();
            galleryIsEmpty();
        }
        galleryFragment.update(imageItems);

    }

    public void onMediaChanged() {
        isMediaDataChanged = true;
    }

    public void resetExposure() {
        // Skipped when the bar is disabled or the user is dragging it. The midpoint maps to
        // exposure 0; for example, max 100 gives progress 50.
        if (!vsb.isEnabled() || vsb.isPressed()) {
            return;
        }
        vsb.setProgress(vsb.getMax() / 2);
        mCameraView.setExposure(0);
    }

    public void showExposureBar() {
        if (vsb.isEnabled()) {
            vsb.setVisibility(View.VISIBLE);
            vsb.removeCallbacks(exposureBarGone);
            vsb.postDelayed(exposureBarGone, 2000);
        }
    }

    public void galleryIsEmpty() {
        ivAlbum.setClickable(false);
        ivAlbum.setBorderColor(Color.TRANSPARENT);
        ivAlbum.setImageResource(R.drawable.vector_camera_album);
        lockDrawer(false);
    }

    public boolean isDrawerOpen() {
        return drawer_layout.isDrawerOpen(fl_drawer);
    }

    public void closeDrawer() {
        drawer_layout.closeDrawer(fl_drawer);
    }

    public void openDrawer(boolean isForce) {
        // A forced open ignores an empty gallery; otherwise the drawer opens only when the
        // fragment holds items.
        if (isForce || galleryFragment.getCount() > 0) {
            drawer_layout.openDrawer(fl_drawer);
        }
    }

    public void setIvAlbumClickable(boolean clickable) {
        // The border turns white whatever the clickable flag, and the drawer is unlocked.
        ivAlbum.setBorderColor(Color.WHITE);
        ivAlbum.setClickable(clickable);
        unlockDrawer();
    }

    public void lockDrawer(boolean lock) {
        // Both branches lock the drawer: true locks it open and false locks it closed;
        // unlockDrawer is the only way back to free swiping.
        drawer_layout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        GalleryHelper.handleIntent(intent);
        super.onNewIntent(intent);
    }

    // 更新预览图片
    public void updateThumb(ImageItem imageItem) {
        // A null item resets the album button to the empty-gallery state and locks the drawer
        // closed.
        if (null == imageItem) {
            ivAlbum.setBorderColor(Color.TRANSPARENT);
            ivAlbum.setImageResource(R.drawable.vector_camera_album);
            closeDrawer();
            galleryIsEmpty();
            return;
        }
        ThumbLoader.load(this, ivAlbum, imageItem);
    }

    // 切换滤镜
    public void switchFilterIdTo(View ivFilter, int filterId) {
        // The id indexes sortedFilterTypes, and the enum's name() is saved as the current filter.
        FilterType filterType = FilterRegistry.sortedFilterTypes[filterId];
        CameraSettings.getInstance().setFilterName(filterType.name());
        // Removing the pending hide means the label stays up a full 700 ms after the latest
        // switch.
        filterTextHandler.removeCallbacks(filterTextRunnable);
        String typeString = getString(FilterRegistry.getNameRes(filterType));
        filterText.setVisibility(View.VISIBLE);
        filterText.setText(typeString);
        filterTextHandler.postDelayed(filterTextRunnable, 700);
        if (null != mCameraView) {
            mCameraView.setFilter(filterType);
        }
        mAdapter.refresh();
        // 切换了滤镜，将选中的滤镜移动到居中位置
        int itemLeft = DialogHelper.getViewX(ivFilter);
        int recyclerLeft = DialogHelper.getViewX(mRecyclerView);
        // Scroll distance that centers the tapped item. Example: item at 600, list at 0, list
        // width 1080, item width 120 gives 600 − 0 − 480 = 120 px to the right; a negative result
        // scrolls left.
        int distance = itemLeft - recyclerLeft - (mRecyclerView.getWidth() - ivFilter.getWidth()) / 2;
        mRecyclerView.smoothScrollBy(distance, 0);
    }

    @Override
    public void onClick(View v) {
        int flashMode = -1;
        switch (v.getId()) {
            case R.id.switch_flash:
                // Cycles 0 → 1 → 2 → 0, applies the mode to the camera, then saves it.
                flashMode = CameraSettings.getInstance().getFlashMode();
                flashMode = flashMode + 1;
                if (flashMode > 2) {
                    flashMode = 0;
                }
                switch (flashMode) {
                    case 0:
                        imageButtonFlash.setImageResource(R.drawable.vector_flashlight_auto);
                        break;
                    case 1:
                        imageButtonFlash.setImageResource(R.drawable.vector_flashlight);
                        break;
                    case 2:
                        imageButtonFlash.setImageResource(R.drawable.vector_flashlight_close);
                    default:
                        break;
                }
                mCameraView.setFlashMode(flashMode);
                CameraSettings.getInstance().setFlashMode(flashMode);
                break;
            case R.id.switch_filllight:
                // Fill light toggles between 0 and 1 and is only saved; preTakePicture and
                // cancelTakePicture read it at capture time.
                flashMode = CameraSettings.getInstance().getFillLightMode();
                flashMode = flashMode + 1;
                if (flashMode > 1) {
                    flashMode = 0;
                }
                switch (flashMode) {
                    case 0:
                        imageButtonFilllight.setImageResource(R.drawable.vector_flashlight_close);
                        break;
                    case 1:
                        imageButtonFilllight.setImageResource(R.drawable.vector_flashlight);
                        break;
                    default:
                        break;
                }
                CameraSettings.getInstance().setFillLightMode(flashMode);
                break;
            case R.id.btn_camera_album:
                // The album opens only when the gallery fragment has items.
                if (galleryFragment.getCount() > 0) {
                    GalleryHelper.openAlbum(this, true, new AlbumClickCallback(this));
                }
                break;
            case R.id.btn_camera_filter:
                if (!isFilterListShow) {
                    filterListShowAnim();
                } else {
                    filterListHideAnim();
                }
                break;
            case R.id.ivShutter:
                onShutterClick();
                break;
            case R.id.iv_delay:
                // Timer changes are ignored during a countdown; otherwise it cycles 0 → 2 → 5 → 10
                // → 0 seconds, and any other value is left unchanged.
                if (tvCountingDown.isDelaying()) {
                    return;
                }
                switch (CameraSettings.getInstance().getDelay()) {
                    case 0:
                        ivDelay.setImageResource(R.drawable.vector_timer_2);
                        CameraSettings.getInstance().setDelay(2);
                        break;
                    case 2:
                        ivDelay.setImageResource(R.drawable.vector_timer_5);
                        CameraSettings.getInstance().setDelay(5);
                        break;
                    case 5:
                        ivDelay.setImageResource(R.drawable.vector_timer_10);
                        CameraSettings.getInstance().setDelay(10);
                        break;
                    case 10:
                        ivDelay.setImageResource(R.drawable.vector_timer);
                        CameraSettings.getInstance().setDelay(0);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.iv_settings:
                // A clickable cover means a capture is in progress, so settings stay closed until
                // it ends.
                if (!coverView.isClickable()) {
                    Intent intent = new Intent(CameraActivity.this, SettingActivity.class);
                    // Request code 2 is matched in onActivityResult.
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.switch_camera:
                // Switching is blocked during a capture. After a switch, the new facing is saved
                // and cancelTakePicture resets the capture UI.
                if (coverView.isClickable()) {
                    return;
                }
                if (null != mCameraView) {
                    mCameraView.switchCamera();
                    CameraSettings.getInstance().setFrontCamera(mCameraView.isFrontCamera());
                }
                cancelTakePicture();
                break;
            case R.id.iv_show_rate:
                // Steps to the next supported picture size and wraps at the end. If the current
                // size is not in the list, currentPos stays 0 and index 1 is picked. Example: with
                // three sizes and the current one at index 2, index 0 comes next. A single size
                // leaves nothing to cycle.
                ArrayList<Camera.Size> pictureSizes1 = mCameraView.getPictureSizes();
                if (pictureSizes1.size() == 1) {
                    return;
                }
                CameraSize currentPictureSize = mCameraView.getPictureSize();// 当前照片分辨率
                int currentPos = 0;
                for (int i = 0; i < pictureSizes1.size(); i++) {
                    Camera.Size size = pictureSizes1.get(i);
                    if (size.height == currentPictureSize.height
                            && currentPictureSize.width == size.width) {
                        currentPos = i;
                        break;
                    }
                }
                int nextPos = currentPos + 1;
                if (nextPos >= pictureSizes1.size()) {
                    nextPos = 0;
                }
                Camera.Size size = pictureSizes1.get(nextPos);
                mCameraView.setCameraPictureSize(size);
                setPreviewResolutionCover(size.width / (float) size.height);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With volume-key shutter on, key-down is consumed so the volume does not change; the shot
        // itself fires on key-up.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (CameraSettings.getInstance().isVolumeKeyShutter()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys act as the shutter only with the drawer closed and the preview hidden, and
        // go through the same onClick path as a tap.
        if (!isDrawerOpen() && mPreviewView.getVisibility() != View.VISIBLE && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (CameraSettings.getInstance().isVolumeKeyShutter()) {
                ivShutter.callOnClick();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: preview, drawer (stopping a slideshow first), filter
        // list, countdown, then exit confirmation.
        if (mPreviewView.getVisibility() == View.VISIBLE) {
            mPreviewView.onBackPressed();
        } else if (isDrawerOpen()) {
            if (galleryFragment.isSlide) {
                galleryFragment.stopSlide();
                return;
            }
            drawer_layout.closeDrawer(fl_drawer);
        } else if (isFilterListShow) {
            filterListHideAnim();
        } else if (tvCountingDown.isDelaying()) {
            // Cancelling the countdown also re-enables the shutter and releases the cover.
            tvCountingDown.cancelCountDown();
            ivShutter.setEnabled(true);
            coverView.setClickable(false);
        } else {
            GalleryHelper.confirmExit(this, new BackPressedCallback(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mLocalImagesObserver)
            mLocalImagesObserver.resume();
        if (mCameraView != null) {
            mCameraView.onResume();
        }
        SessionTracker.onResume(this);
        // 重新允许拍照
        ivShutter.setEnabled(true);
        takingPicProgressbar.setVisibility(View.GONE);
        // 注册传感器监听器
        OrientationSensor.getInstance().register(this);
        if (CameraSettings.getInstance().isOverlayEnabled()) {
            DialogHelper.setOverlayVisible(this, true);
        }
        // One-shot: the flag is cleared at once so only the first resume after settings schedules
        // the delayed task.
        if (isFromSetting) {
            isFromSetting = false;
            MainHandler.getInstance().postDelayed(new SettingsReturnRunnable(this), 800);
        }

        cancelTakePicture();

        // True only on API 21 and later when persisted URI permissions existed at the last pause
        // and none exist now.
        boolean hasPermission1 = Build.VERSION.SDK_INT >= 21
                ? this.hasPermission && Build.VERSION.SDK_INT >= 21 && getContentResolver().getPersistedUriPermissions().isEmpty()
                : false;
        // Images reload when the observer reported changes or when persisted permissions were
        // lost; each reload runs on a newly created cached thread pool.
        if (isMediaDataChanged || Build.VERSION.SDK_INT >= 21 && hasPermission1) {
            new LoadImagesTask(this).executeOnExecutor(Executors.newCachedThreadPool());
        }
        BackgroundExecutor.execute(new ResumeRunnable(this));
        if (null != mLocationManager) {
            boolean isLocationOpen = CameraSettings.getInstance().isLocationEnabled(this);
            mLocationManager.setEnabled(isLocationOpen);
        }
        // Keeps the screen on while visible; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (CameraSettings.getInstance().isOverlayEnabled()) {
            DialogHelper.setOverlayVisible(CameraActivity.this, false);
        }
        super.onPause();
        SessionTracker.onPause(this);
        // 撤销注册传感器监听器
        OrientationSensor.getInstance().stop();
        if (null != mLocalImagesObserver)
            mLocalImagesObserver.pause();
        if (Build.VERSION.SDK_INT >= 21) {
            // Records whether any persisted URI permission exists, for the comparison in the next
            // onResume.
            hasPermission = !getContentResolver().getPersistedUriPermissions().isEmpty();
            getContentResolver().getPersistedUriPermissions();
        }
        // The audio listener is stopped and dropped on every pause, without deferral.
        freeAudioListener(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume, so the media-changed flag is cleared only after that resume has
        // used it.
        isMediaDataChanged = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // When request 1 finishes with RESULT_OK, the photo preview is hidden.
                mPreviewView.setVisibility(View.GONE);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // After settings, images reload and the timer icon is refreshed, because the delay
                // may have changed there.
                isFromSetting = true;
                new LoadImagesTask(this).executeOnExecutor(Executors.newCachedThreadPool());
                switch (CameraSettings.getInstance().getDelay()) {
                    case 0:
                        ivDelay.setImageResource(R.drawable.vector_timer);
                        break;
                    case 2:
                        ivDelay.setImageResource(R.drawable.vector_timer_2);
                        break;
                    case 5:
                        ivDelay.setImageResource(R.drawable.vector_timer_5);
                        break;
                    case 10:
                        ivDelay.setImageResource(R.drawable.vector_timer_10);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown so it cannot fire a capture while the activity is stopped.
        tvCountingDown.cancelCountDown();
    }

    /**
     * 隐藏滤镜列表
     */
    public void filterListHideAnim() {
        if (!isFilterListShow) {
            return;
        }
        unlockDrawer();
        // Distance = bottom margin + list height + half the navigation bar. For example, 16 + 100
        // + 96/2 = 164, so the list animates from −164 back to 0 in 100 ms.
        int translationUp = getResources().getDimensionPixelSize(R.dimen.filter_list_margin_bottom) + getResources().getDimensionPixelSize(R.dimen.filter_list_height) + ScreenUtils.getNavigationBarHeight(this)/2;
        ObjectAnimator moveOut = ObjectAnimator.ofFloat(mRecyclerView, "translationY", -translationUp, 0);
        moveOut.setDuration(100);
        moveOut.addListener(new FilterHideAnimListener(this));
        moveOut.start();
    }

    /**
     * 展示滤镜列表
     */
    private void filterListShowAnim() {
        lockDrawer(false);
        // Same distance as the hide animation, so show and hide stay paired. The drawer stays
        // locked closed while the list is visible.
        int translationUp = getResources().getDimensionPixelSize(R.dimen.filter_list_margin_bottom) + getResources().getDimensionPixelSize(R.dimen.filter_list_height);
        translationUp += ScreenUtils.getNavigationBarHeight(this)/2;
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(mRecyclerView, "translationY", 0, -translationUp);
        moveIn.setDuration(100);
        moveIn.addListener(new FilterShowAnimListener(this));
        moveIn.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mCameraView) {
            mCameraView.removeFilter();
        }
        // Releases the download manager, the image observer and the media loader when the activity
        // is destroyed.
        DownloadManager.release();
        if (null != mLocalImagesObserver)
            getContentResolver().unregisterContentObserver(mLocalImagesObserver);
        MediaLoader.getInstance().release();
    }

    @Override
    public void onAudio(int level) {
        // The first level after a reset only primes last_level, so no difference is computed from
        // -1.
        if (-1 == last_level) {
            last_level = level;
            return;
        }
        boolean triggerAction = false;
        int diff = level - last_level;
        final int diff_thresh = 320;
        final long quiet_loud_time_limit_c = 1500; // maximum time between the quiet -> loud jump and the loud -> quiet drop
        // A rise of more than 320 records the time. A drop of more than 320 within 1500 ms of that
        // rise triggers. Example: levels 100 → 600 (rise) → 150 400 ms later fires. Any large drop
        // clears the recorded rise.
        if (diff > diff_thresh) {
            time_quiet_loud = System.currentTimeMillis();
        } else if (diff < -diff_thresh) {
            if (-1 != time_quiet_loud && System.currentTimeMillis() - time_quiet_loud < quiet_loud_time_limit_c) {
                triggerAction = true;
            }
            time_quiet_loud = -1;
        }
        last_level = level;
        // we do the check based on time_last_audio_trigger_photo for debouncing, so we don't take photos too often
        if (triggerAction) {
            long time_now = System.currentTimeMillis();
            boolean audio_trigger_enabled = CameraSettings.getInstance().isAudioTriggerEnabled(CameraActivity.this);
            // Debounce: nothing fires within 4000 ms of the last audio trigger. The timestamp is
            // updated whenever the trigger is enabled, even if the UI checks below then block the
            // shot.
            if (-1 != time_last_audio_trigger_photo && time_now - time_last_audio_trigger_photo < 4000) {
            } else if (audio_trigger_enabled) {
                time_last_audio_trigger_photo = time_now;
                if (!tvCountingDown.isDelaying() && !mPreviewView.isShown() && !isShutterJustNow && !isDrawerOpen()) {
                    // runOnUiThread runs the capture on the main thread, whatever thread delivers
                    // the audio level.
                    runOnUiThread(new AudioTriggerRunnable(this));
                }
            }
        }
    }

    public void startAudioListener() {
        audio_listener = new AudioListener(this);
        // An unavailable listener is stopped and dropped at once, and this method does not retry.
        if (audio_listener.isAvailable()) {
            audio_listener.start();
            runOnUiThread(new AudioListenerStarter(this));
        } else {
            // quit, and don't try to restart
            audio_listener.stop(true);
            audio_listener = null;
        }
    }

    private void freeAudioListener(boolean do_deferred) {
        // Hides the voice indicator, stops and drops the listener; once the field is null, later
        // calls do nothing.
        if (audio_listener != null) {
            mVoiceView.setVisibility(View.GONE);
            audio_listener.stop(do_deferred);
            audio_listener = null;
        }
    }
}
