/*
 * Runs the camera screen: a live CameraView preview with one GPU filter applied, a shutter fired
 * by button, volume key, a loud sound or a countdown, flash and aspect-ratio cycling, a two-level
 * filter picker (sets, then the filters of one set) and an album thumbnail refreshed from the
 * media database. bindView calls init, which wires the views and registers a camera-ready
 * callback; that callback applies mCurrentFilter and calls setPreviewResolutionCover, which sizes
 * the preview through updateCameraControl and recolours the icons. mCurrentFilter,
 * filterSetPosition and filterSetOpenedPosition are shared by the activity and both adapters.
 * coverView's clickable state and the clickTime stamp coordinate capture, camera switching and the
 * menus. onResume and onPause start and stop the orientation listener, light sensor, voice
 * listener and location updates, partly on a background thread.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.utils.AppUtils;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import media.MediaLoader;
import filter.DownloadableFilter;
import filter.GpuFilter;
import app.filter.catalog.FilterCatalog;
import filterset.FilterSet;
import app.gallery.db.MediaDbManager;
import decoration.SpacingItemDecoration;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.utils.CollectionUtil;
import com.prisario.photoeditor.app.App;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.CameraSize;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.AlbumImageView;
import com.prisario.photoeditor.myview.CameraView;
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import com.prisario.photoeditor.myview.CountDownView;
import com.prisario.photoeditor.myview.MoreView;
import com.prisario.photoeditor.myview.MySeekBar;
import com.prisario.photoeditor.myview.NumberSeekBar;
import com.prisario.photoeditor.myview.PicPreviewView;
import com.prisario.photoeditor.myview.ShootView;
import decoration.ExtendedSpacingDecoration;
import com.prisario.photoeditor.myview.rotate.Rotatable;
import com.prisario.photoeditor.myview.rotate.RotateImageView;
import com.prisario.photoeditor.utils.AdManager;
import com.prisario.photoeditor.utils.AudioListener;
import com.prisario.photoeditor.utils.BlurUtils;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.utils.LocationHelper;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.SoundPlayer;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.sdcard.WriterRegistry;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.NetworkUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import java.nio.IntBuffer;
import java.util.List;
import java.util.Set;

import photo.selfie.beauty.candy.camera.R;

/**
 * Handles the clicks wired in init, receives audio levels for voice capture, reads the light
 * sensor to set isDim, and takes BackgroundExecutor's gallery-load callback, which ends in
 * onDataLoad on the UI thread.
 */
public class CameraActivity extends BaseActivity
        implements View.OnClickListener,
        AudioListener.AudioLevelCallback,
        SensorEventListener,
        BackgroundExecutor.BackgroundCallback {

    public static final String IS_FIRST_ENTER_KEY = "IS_FIRST_ENTER_KEY";

    /**
     * Intent extra read in init; when true, the beauty filter is applied from the start, set index
     * 3 is preloaded into the filter list, and setPreviewResolutionCover opens the filter panel
     * once.
     */
    public static final String IS_BEAUTY_KEY = "IS_BEAUTY_KEY";

    /**
     * Payload passed to notifyItemChanged; both adapters route any non-empty payload to
     * setUpBorder, so only the selection frame or border is redrawn instead of rebinding
     * thumbnail, name and download state.
     */
    private static final int UPDATE_BORDER = 1;

    /**
     * Returning from this request with RESULT_OK triggers a gallery reload so the album thumbnail
     * shows the newest image.
     */
    public static final int REVIEW_PICTURE_REQUEST_CODE = 2;
    public static final int GALLERY_REQUEST_CODE = 3;

    /**
     * Every message clears isShutterJustNow; takePicture re-posts its delayed message on each
     * capture, so the flag stays set for 3 s after the latest shot and onAudio ignores triggers
     * during that time.
     */
    private final Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    isShutterJustNow = false;
                }
            };
    /**
     * Posted by preTakePicture 800 ms after a capture begins; it drops coverView's clickable
     * state, which switchCamera and the more button read as a capture-in-progress flag.
     */
    private final Runnable interceptClick =
            new Runnable() {
                @Override
                public void run() {
                    coverView.setClickable(false);
                }
            };
    public CameraView mCameraView;
    public MySeekBar vsb;
    public PicPreviewView mPreviewView;
    private ViewGroup mTopBar;
    private FrameLayout filterParentView;
    /**
     * Index of the set that owns the applied filter; 0 means the plain filter, and
     * FilterSetHolder.setUpBorder draws the border at this index. It can differ from
     * filterSetOpenedPosition, the set whose filters are listed.
     */
    private int filterSetPosition;
    private AppCompatImageView imageButtonFlash;
    private LinearLayout mCameraControl;
    private ShootView mShootView;
    private ImageView blurImageView;
    private RotateImageView mFilterIcon;
    /**
     * The catalog's none filter; tapping set 0 restores it, and FilterSetHolder compares
     * mCurrentFilter against it by reference to decide whether the strength bar may show.
     */
    private GpuFilter originalFilter;
    private LinearLayout vsbWrap;
    private AlbumImageView ivAlbum;
    private CountDownView tvCountingDown;
    private AppCompatImageView ivShowRate;
    private View coverView;
    private AppCompatImageView switchCamera;
    private AppCompatImageView mMore;
    private MoreView mMoreView;
    /**
     * True while the white coverView stands in for a flash on a camera without one; set in
     * preTakePicture and undone in cancelTakePicture.
     */
    private boolean isScreenFillLight;
    /**
     * Set by takePicture and cleared by handler 3 s later; onAudio will not fire another capture
     * while it is set.
     */
    private boolean isShutterJustNow;
    private AppCompatImageView ivShutter;
    private AppCompatImageView ivHome;
    /**
     * Created in bindView and released in onDestroy; setBlurBitmap uses it from background tasks.
     */
    private BlurUtils blurUtils;
    /**
     * Hides the exposure bar; posted with a 2 s delay after a touch ends or the bar is shown, and
     * removed on touch down so the bar stays while dragged.
     */
    private final Runnable exposureBarGone =
            new Runnable() {
                @Override
                public void run() {
                    vsbWrap.setVisibility(View.GONE);
                }
            };
    private SensorManager sensorManager;
    private RecyclerView mFilterRecyclerView;
    private CenterLinearLayoutManager filterSetCenterLM;
    /**
     * Latest sensor orientation rounded to a multiple of 90, updated on every orientation event
     * and passed to setPictureParameters at capture; it can be 360 when the raw value is 315 or
     * more.
     */
    private int mJpegOrientation;
    /**
     * Orientation last used to rotate the icons, always 0, 90, 180 or 270 after the first change;
     * starts at 0.
     */
    private int currentOrientation;
    /**
     * Written on pause with whether any persisted URI permission exists; onResume reloads the
     * gallery when it was true and the list is now empty.
     */
    private boolean hasPermission;
    private CenterLinearLayoutManager filterCenterLM;
    private MyOrientationEventListener mOrientationListener;
    private GpuFilter mCurrentFilter;
    private NumberSeekBar mFilterSeekBar;
    /**
     * Light level at or below 5 from the light sensor; with flash mode 0 on a camera without a
     * hardware flash it turns on the screen fill light.
     */
    private boolean isDim;
    private Sensor lightSensor;
    private View filterLayout;
    /**
     * Set whose filters are currently listed in mFilterRecyclerView; FilterHolder reads it for
     * frame colour, fallback names and favorites handling.
     */
    private int filterSetOpenedPosition;
    private FilterSetAdapter mFilterSetAdapter;
    private FilterAdapter filterAdapter;
    private View mFilterRootLayout;
    private RecyclerView mFilterSetRecyclerView;
    private TextView tvProgress;
    private boolean isBeautyMode;
    private View mSeekBarLayout;
    private FilterCatalog cameraFilterFactory;
    /**
     * 2 dp in pixels, used for item spacing in both lists and to place tip 2's arrow.
     */
    private int space;
    private View mVoiceView;
    private AudioListener audio_listener;
    /**
     * One debounce timestamp shared by the ratio button, shutter button and switchCamera, so a tap
     * on any of them blocks all three for 350 ms.
     */
    private long clickTime;
    /**
     * Read on the UI thread after the voice listener is started in the background, so a pause that
     * happens in between still frees it.
     */
    private boolean isActivityResumed;

    /**
     * Restores the UI after a capture ends or is abandoned: shutter enabled, touches no longer
     * blocked, white fill and screen brightness turned off, voice listening resumed. Called from
     * onPictureReady, after a failed capture, in onResume and before switching camera.
     */
    private void cancelTakePicture() {
        ivShutter.setEnabled(true);
        coverView.setClickable(false);
        if (!mCameraView.supportFlash() && isScreenFillLight) { // 取消闪光效果
            coverView.setBackgroundColor(0);
            // With HD preview on, onResume keeps the screen bright for the whole session, so
            // brightness is only lowered here when that option is off.
            if (!CameraPrefs.getInstance().isHdPreview()) {
                app.camera.PhotoUtils.setScreenBrightness(this, false);
            }
        }
        if (null != audio_listener) audio_listener.setPaused(false);
    }

    /**
     * Stops the voice listener, hides its indicator and drops the reference; release is passed to
     * stop. With no listener running it does nothing, so the double call from onPause and the
     * resume check is harmless.
     */
    private void freeAudioListener(boolean release) {
        if (audio_listener != null) {
            mVoiceView.setVisibility(View.GONE);
            audio_listener.stop(release);
            audio_listener = null;
        }
    }

    /**
     * Looks up and wires every view. The beauty choice and mCurrentFilter are set before
     * mCameraView.init, so the camera-ready callback applies the intended filter; later clicks and
     * callbacks read the fields assigned here.
     */
    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility"})
    private void init() {
        isBeautyMode = getIntent().getBooleanExtra(IS_BEAUTY_KEY, false);
        blurImageView = findViewById(R.id.blur_image_view);
        mCameraControl = findViewById(R.id.camera_control);
        mShootView = findViewById(R.id.shoot_view);
        vsb = findViewById(R.id.vsb);
        vsbWrap = findViewById(R.id.vsb_wrap);
        vsb.setMyBarTouchListener(
                new MySeekBar.OnBarTouchListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        // Integer division offset by the minimum, so bar progress 0 to 9 maps to
                        // min, 10 to 19 maps to min + 1, and so on.
                        mCameraView.setExposure(
                                progress / 10 + mCameraView.getMinExposureCompensation());
                    }

                    @Override
                    public void onTouchDown() {
                        vsbWrap.removeCallbacks(exposureBarGone);
                    }

                    @Override
                    public void onTouchUp() {
                        vsbWrap.postDelayed(exposureBarGone, 2000);
                    }
                });
        filterParentView = findViewById(R.id.filter_parent_view);
        filterSetPosition = 0;
        // Built through getCameraFilterFactory, which creates the catalog on first use; later code
        // that reads cameraFilterFactory directly depends on this call having run.
        originalFilter = getCameraFilterFactory().getNoneFilter();
        tvProgress = findViewById(R.id.tv_progress);
        mSeekBarLayout = findViewById(R.id.seekBar_layout);
        mFilterSeekBar = findViewById(R.id.filter_seek_bar);
        // Each step writes the strength straight into mCurrentFilter and mirrors it in tvProgress;
        // because the value lives on the filter object, FilterHolder.onClick restores it with
        // getValue when that filter is picked again.
        mFilterSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tvProgress.setText(String.valueOf(progress));
                        mCurrentFilter.setValue(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        mFilterSeekBar.animStart(true);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        mFilterSeekBar.animStart(false);
                    }
                });

        mFilterRootLayout = findViewById(R.id.recycler_view_root);
        filterLayout = findViewById(R.id.filter_layout);
        mFilterSetRecyclerView = findViewById(R.id.filter_set_recyclerview);
        space = DensityUtils.dp2px(this, 2);
        SpacingItemDecoration setSpace = new SpacingItemDecoration(space, true, false, space, space);
        // The spacing decoration is only added when the list has none, so decorations never
        // accumulate on the same RecyclerView.
        if (mFilterSetRecyclerView.getItemDecorationCount() == 0) {
            mFilterSetRecyclerView.addItemDecoration(setSpace);
        }
        filterSetCenterLM = new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mFilterSetRecyclerView.setLayoutManager(filterSetCenterLM);
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = findViewById(R.id.filter_recyclerview);
        if (mFilterRecyclerView.getItemDecorationCount() == 0)
            mFilterRecyclerView.addItemDecoration(
                    new ExtendedSpacingDecoration(
                            space, true, false, space, space, DensityUtils.dp2px(this, 56)));
        filterCenterLM = new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mFilterRecyclerView.setLayoutManager(filterCenterLM);
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);

        findViewById(R.id.close_filter).setOnClickListener(this);

        // Beauty mode starts with the beauty filter and marks set 3 as both applied and opened,
        // loading its filters now so the panel that setPreviewResolutionCover opens shows them
        // straight away.
        if (isBeautyMode) {
            mCurrentFilter = getCameraFilterFactory().getBeautyFilter();
            filterSetOpenedPosition = 3;
            filterSetPosition = 3;
            filterAdapter.setData(getCameraFilterFactory().getFilterListByCategory(filterSetPosition));
        } else {
            mCurrentFilter = originalFilter;
        }
        // The exposure bar starts hidden with no pending hide callback.
        vsbWrap.removeCallbacks(exposureBarGone);
        vsbWrap.setVisibility(View.GONE);

        mCameraView = findViewById(R.id.glsurfaceview_camera);
        mCameraView.setCameraInitListener(
                new CameraView.CameraInitListener() {
                    @Override
                    public void onCameraReady() {
                        mCameraView.setFilter(mCurrentFilter);
                        int max = mCameraView.getMaxExposureCompensation();
                        int min = mCameraView.getMinExposureCompensation();
                        // The bar is disabled when the camera reports no compensation range. Its
                        // maximum is ten steps per compensation unit, e.g. min -2 and max 2 give a
                        // 0 to 40 bar, which onProgressChanged maps back with progress / 10 + min.
                        vsb.setEnabled(max != min);
                        vsb.setMax((max - min) * 10);

                        Space flashSpace = findViewById(R.id.flash_space);
                        // Layout changes only when a front camera exists: on the front camera the
                        // button always shows, since a flash there can be the screen fill light;
                        // on the back camera it and its spacer are hidden without a hardware
                        // flash.
                        if (App.frontCameraId >= 0) {
                            if (mCameraView.isFrontCamera()) {
                                imageButtonFlash.setVisibility(View.VISIBLE);
                                flashSpace.setVisibility(View.VISIBLE);
                            } else {
                                imageButtonFlash.setVisibility(View.VISIBLE);
                                if (!mCameraView.supportFlash()) {
                                    flashSpace.setVisibility(View.GONE);
                                    imageButtonFlash.setVisibility(View.GONE);
                                } else {
                                    flashSpace.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Flash mode is stored per camera, index 1 for front and 0 for back. The
                        // icon uses the shadow variant when the button is selected, which
                        // setTopBarIconColor does for previews under the top bar.
                        int mode =
                                CameraPrefs.getInstance()
                                        .getFlashMode(mCameraView.isFrontCamera() ? 1 : 0);
                        int resId = 0;
                        switch (mode) {
                            case 0: // 自动
                                resId =
                                        imageButtonFlash.isSelected()
                                                ? R.drawable.vector_flashlight_auto_shadow
                                                : R.drawable.vector_flashlight_auto;
                                break;
                            case 1: // 开
                                resId =
                                        imageButtonFlash.isSelected()
                                                ? R.drawable.vector_flashlight_shadow
                                                : R.drawable.vector_flashlight;
                                break;
                            case 2: // 关闭
                                resId =
                                        imageButtonFlash.isSelected()
                                                ? R.drawable.vector_flashlight_close_shadow
                                                : R.drawable.vector_flashlight_close;
                                break;
                            case 3: // 全程亮起
                                resId =
                                        imageButtonFlash.isSelected()
                                                ? R.drawable.vector_flashlight_torch_shadow
                                                : R.drawable.vector_flashlight_torch;
                                break;
                        }
                        if (resId != 0) {
                            imageButtonFlash.setImageResource(resId);
                            // The tag keeps the drawable id so setTopBarIconColor can switch
                            // between plain and shadow icons without knowing the mode.
                            imageButtonFlash.setTag(resId);
                        }
                        // Width over height of the picture size picks the layout, e.g. 4000x3000
                        // gives exactly 4/3f and the 4:3 branch of setPreviewResolutionCover.
                        CameraSize cameraSize = mCameraView.getPictureSize();
                        setPreviewResolutionCover(cameraSize.width / (float) cameraSize.height);
                    }
                });
        mCameraView.init();

        switchCamera = findViewById(R.id.switch_camera);
        // Without a front camera the switch button and its spacer are hidden and get no click
        // listener.
        if (App.frontCameraId >= 0) {
            switchCamera.setOnClickListener(this);
        } else {
            findViewById(R.id.switch_camera_space).setVisibility(View.GONE);
            switchCamera.setVisibility(View.GONE);
        }
        mFilterIcon = findViewById(R.id.btn_camera_filter);
        mFilterIcon.setOnClickListener(this);

        ivAlbum = findViewById(R.id.btn_camera_album);
        ivAlbum.setOnClickListener(this);
        mVoiceView = findViewById(R.id.voice_view);

        ivShutter = findViewById(R.id.ivShutter);
        ivShutter.setOnClickListener(this);
        mMore = findViewById(R.id.iv_more);
        mMore.setOnClickListener(this);

        tvCountingDown = findViewById(R.id.tv_counting_down);
        // Cancelling brings back the top bar that onShutterClick hid; finishing beeps and then
        // captures with the same two calls as an instant shot.
        tvCountingDown.setCountDownListener(
                new CountDownView.CountDownListener() {
                    @Override
                    public void onCountDownCancel() {
                        mTopBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCountDownFinish() {
                        SoundPlayer.getInstance().playSound(R.raw.beep_hi);
                        preTakePicture();
                        takePicture();
                    }
                });

        ivHome = findViewById(R.id.iv_home);
        ivHome.setOnClickListener(this);

        ivShowRate = findViewById(R.id.iv_show_rate);
        ivShowRate.setOnClickListener(this);

        coverView = findViewById(R.id.cover_view);
        imageButtonFlash = findViewById(R.id.switch_flash);
        imageButtonFlash.setOnClickListener(this);

        mMoreView = findViewById(R.id.more_view);
        mPreviewView = findViewById(R.id.preview_view);

        LocationHelper.getInstance().initLocationManager(this);
    }

    /**
     * Prepares a capture. coverView blocks taps for 800 ms. On cameras without a hardware flash it
     * decides whether to fake one with a white cover and raised brightness: with flash mode 1, or
     * with mode 0 when the light sensor reports dim.
     */
    private void preTakePicture() { // 预拍照
        coverView.setClickable(true);
        // Removing first restarts the 800 ms window, so a callback from an earlier shot cannot end
        // it early.
        coverView.removeCallbacks(interceptClick);
        coverView.postDelayed(interceptClick, 800);
        if (!mCameraView.supportFlash()) {
            int flash = CameraPrefs.getInstance().getFlashMode(mCameraView.isFrontCamera() ? 1 : 0);
            // e.g. mode 0 in a room that reads 3 gives fill light, while mode 0 at 200 or mode 2
            // gives none.
            isScreenFillLight = 1 == flash || (isDim && 0 == flash);
            if (isScreenFillLight) { // 补光
                coverView.setBackgroundColor(Color.WHITE);
                if (!CameraPrefs.getInstance().isHdPreview()) {
                    app.camera.PhotoUtils.setScreenBrightness(this, true);
                }
            }
        }
    }

    /**
     * Fires the capture. It marks isShutterJustNow for 3 s, pauses voice listening, disables the
     * shutter, cancels any countdown, passes the latest rounded orientation and shoots, then plays
     * the shoot animation over the preview. UI is restored when the picture-ready listener calls
     * cancelTakePicture.
     */
    private void takePicture() { // 立即拍照
        isShutterJustNow = true;
        // The delayed message is replaced rather than stacked, so the 3 s window always counts
        // from the latest shot.
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 3000);
        if (null != audio_listener) audio_listener.setPaused(true);
        if (mCameraView != null) {
            try {
                ivShutter.setEnabled(false);
                tvCountingDown.cancelCountDown();
                // Orientation is set right before each shot so the saved image follows how the
                // phone is held at that moment.
                mCameraView.setPictureParameters(mJpegOrientation);
                mCameraView.onTakePicture();
                mCameraView.setOnPictureTaken(
                        new CameraView.PictureTakenListener() {
                            @Override
                            public void onPictureReady() {
                                cancelTakePicture();
                            }
                        });
                // The shoot animation view copies the preview's vertical constraints, top margin
                // and height so the effect covers exactly the preview area.
                ConstraintLayout.LayoutParams cameraViewLayoutParams =
                        (ConstraintLayout.LayoutParams) mCameraView.getLayoutParams();
                ConstraintLayout.LayoutParams shootViewLayoutParams =
                        (ConstraintLayout.LayoutParams) mShootView.getLayoutParams();
                shootViewLayoutParams.topToTop = cameraViewLayoutParams.topToTop;
                shootViewLayoutParams.bottomToBottom = cameraViewLayoutParams.bottomToBottom;
                shootViewLayoutParams.topMargin = cameraViewLayoutParams.topMargin;
                shootViewLayoutParams.height = cameraViewLayoutParams.height;
                mShootView.setLayoutParams(shootViewLayoutParams);
                mShootView.startAnimator();
                // The normal path returns here; the shutter stays disabled until onPictureReady,
                // and only a thrown exception or a null camera view reaches the immediate
                // cancelTakePicture below.
                return;
            } catch (Exception e) {
                ToastUtils.show(this, R.string.takepic_failed);
            }
        }
        cancelTakePicture();
    }

    /**
     * Vertically positions the exposure bar's wrapper against the preview from the layout params
     * already set by updateCameraControl, so it must run after that method.
     */
    private void updateSeekBarLocation(boolean isFullScreen) {
        LinearLayout.LayoutParams seekBarLayoutParams =
                (LinearLayout.LayoutParams) vsb.getLayoutParams();
        ViewGroup.MarginLayoutParams seekBarWrapLayoutParams =
                (ConstraintLayout.LayoutParams) vsbWrap.getLayoutParams();
        ViewGroup.MarginLayoutParams cameraViewLayoutParams =
                (ConstraintLayout.LayoutParams) mCameraView.getLayoutParams();

        // Framed preview: centre of the preview plus its top margin, e.g. height 1440, bar 600,
        // top 200 gives 720 - 300 + 200 = 620. Full screen: height / 2 - bar height with no
        // offset, e.g. 720 - 600 = 120.
        seekBarWrapLayoutParams.topMargin =
                isFullScreen
                        ? cameraViewLayoutParams.height / 2 - seekBarLayoutParams.height
                        : cameraViewLayoutParams.height / 2
                        - seekBarLayoutParams.height / 2
                        + cameraViewLayoutParams.topMargin;

        vsbWrap.setLayoutParams(seekBarWrapLayoutParams);
    }

    /**
     * Builds the screen in order: status bar and sounds, the original system UI flags, every view
     * through init, orientation listener and top bar padding, then the first gallery load,
     * EventBus registration and the blur helper.
     */
    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        ScreenUtils.setupStatusBar(this);
        SoundPlayer.getInstance().loadSounds(this);
        // Saved once before any theme change; changeTheme always ORs onto this saved value, so
        // switching between full-screen and framed previews never accumulates light-bar flags.
        systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        init();
        WriterRegistry.getInstance().addListener(new FilterEventListener());
        mOrientationListener = new MyOrientationEventListener(this);
        mTopBar = findViewById(R.id.ll_topbar);
        ScreenUtils.applyTopPadding(this, mTopBar);

        // Starts the first thumbnail load; the result arrives through onLoadEnd.
        BackgroundExecutor.loadGallery(this);
        EventBus.getDefault().register(this);
        blurUtils = new BlurUtils(this);
    }

    /**
     * Finds each favorite tip by the string-id tag it was given when added, removes it, and
     * cancels its 5 s auto-dismiss callback; a tip that is not attached is skipped.
     */
    public void dismissTips() {
        View tip1 = filterParentView.findViewWithTag(R.string.add_filter_to_favorite_tip1);
        View tip2 = filterParentView.findViewWithTag(R.string.add_filter_to_favorite_tip2);
        if (null != tip1) {
            filterParentView.removeCallbacks(dismissTip1Callback);
            filterParentView.removeView(tip1);
        }
        if (null != tip2) {
            filterParentView.removeCallbacks(dismissTip2Callback);
            filterParentView.removeView(tip2);
        }
    }

    /**
     * Empty state for the album button: not clickable, no border, placeholder icon.
     * setCameraControlIconColor uses the transparent border to tell this state apart.
     */
    public void galleryIsEmpty() {
        ivAlbum.setClickable(false);
        ivAlbum.setBorderColor(Color.TRANSPARENT);
        ivAlbum.setImageResource(R.drawable.vector_camera_album);
    }

    /**
     * Creates the catalog on first call and returns the same instance afterwards.
     */
    public FilterCatalog getCameraFilterFactory() {
        if (null == cameraFilterFactory) {
            cameraFilterFactory = new FilterCatalog(this);
        }
        return cameraFilterFactory;
    }

    public GpuFilter getCurrentFilter() {
        return mCurrentFilter;
    }

    public int getFilterIndex() {
        return filterSetPosition;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    /**
     * Starts the close animation when the filter panel is showing and returns true, so
     * onBackPressed treats the press as handled.
     */
    public boolean hiddenFilter() {
        if (mFilterRootLayout.getVisibility() == View.VISIBLE) {
            popupFilter(false);
            return true;
        }
        return false;
    }

    /**
     * Below API 17 the platform method is unavailable, so isFinishing stands in; onDataLoad uses
     * this to skip work after the activity ends.
     */
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return isFinishing();
    }

    public boolean isMoreViewDismiss() {
        return !mMoreView.isShowing();
    }

    /**
     * Request 1 with RESULT_OK hides the preview view; the review request reloads the thumbnail;
     * requests 17, 18 and 19 with RESULT_OK make MediaLoader sync. Any other code or result does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                mPreviewView.setVisibility(View.GONE);
            }
        } else if (requestCode == REVIEW_PICTURE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                BackgroundExecutor.loadGallery(this);
            }
        } else if ((requestCode == 17 || requestCode == 19 || requestCode == 18)
                && resultCode == RESULT_OK) {
            MediaLoader.getInstance().sync();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * -1 until the first level arrives, which only primes the comparison.
     */
    private int last_level = -1;
    /**
     * time_quiet_loud holds when the last sharp rise happened, or -1;
     * time_last_audio_trigger_photo holds the last voice trigger, or -1 before the first.
     */
    private long time_quiet_loud = -1, time_last_audio_trigger_photo = -1;

    /**
     * Detects a short loud sound: a rise of more than 320 between two readings marks a start, and
     * a fall of more than 320 within 1.5 s of it fires. E.g. levels 100, 600, 150: +500 stores the
     * time, -450 soon after triggers. Triggers also need voice control on, 4 s since the last
     * trigger, no countdown, no preview and no shot in the last 3 s.
     */
    @Override
    public void onAudio(int level) {
        // The first reading has nothing to compare with, so it is stored and ignored.
        if (last_level == -1) {
            last_level = level;
            return;
        }

        boolean trigger = false;
        int diff = level - last_level;

        if (diff > 320) {
            time_quiet_loud = System.currentTimeMillis();
        } else if (diff < -320) {
            if (time_quiet_loud != -1) {
                if (System.currentTimeMillis() - time_quiet_loud < 1500) {
                    trigger = true;
                }
                // Any sharp fall clears the mark, so one rise can trigger at most once and a late
                // fall only resets it.
                time_quiet_loud = -1;
            }
        }

        last_level = level;
        if (trigger) {
            long currentTimeMillis = System.currentTimeMillis();
            boolean isVoiceControlEnabled =
                    CameraPrefs.getInstance().isVoiceControl(this);
            // e.g. a trigger at 10.0 s blocks the next until 14.0 s; with voice control off
            // nothing happens and the cooldown is untouched.
            if ((time_last_audio_trigger_photo == -1
                    || currentTimeMillis - time_last_audio_trigger_photo >= 4000L)
                    && isVoiceControlEnabled) {
                // The timestamp is updated before the countdown, preview and recent-shot checks,
                // so a blocked trigger still starts the 4 s cooldown.
                time_last_audio_trigger_photo = currentTimeMillis;
                if (!tvCountingDown.isDelaying()
                        && !mPreviewView.isShown()
                        && !isShutterJustNow) {
                    // onShutterClick reads and changes views, so it is run through runOnUiThread.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onShutterClick();
                                }
                            });
                }
            }
        }
    }

    /**
     * Back closes the innermost layer first: more menu, then a set's filter list (back to the
     * sets), then the filter panel, then the preview, then a running countdown. Only when none is
     * open does it go home. The empty branches only mean the press was consumed.
     */
    @Override
    public void onBackPressed() {
        if (mMoreView.getVisibility() == View.VISIBLE) {
            mMoreView.setVisibility(View.GONE);
        } else if (onCloseFilter()) {
        } else if (hiddenFilter()) {
        } else if (mPreviewView.getVisibility() == View.VISIBLE) {
            mPreviewView.onBackPressed();
        } else if (tvCountingDown.isDelaying()) {
            tvCountingDown.cancelCountDown();
            ivShutter.setEnabled(true);
            coverView.setClickable(false);
        } else {
            goHome();
        }
    }

    /**
     * Dispatches the clicks registered in init by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_show_rate) {
            // Taps within 350 ms of the last ratio, shutter or switch-camera tap are dropped,
            // since all three share clickTime.
            if (System.currentTimeMillis() - clickTime <= 350) {
                return;
            }
            clickTime = System.currentTimeMillis();
            mMoreView.setVisibility(View.GONE);
            final List<Camera.Size> sizes = mCameraView.getPictureSizes();
            // Nothing to do when the preview is stopped, hidden by a change still in progress
            // (alpha 0), or only one picture size exists.
            if (mCameraView.isStop() || mCameraView.getAlpha() == 0 || sizes.size() <= 1) {
                return;
            }
            mCameraView.takeShot(
                    new CameraView.TakeShotListener() {
                        @Override
                        public void onShot(final IntBuffer buffer, final int width,
                                           final int height) {
                            // Hides the live preview and shows a blurred, vertically flipped,
                            // 1/8-size copy of the grabbed frame while the picture size changes;
                            // the bitmap work runs on BackgroundExecutor and setBlurBitmap posts
                            // the result to the UI thread.
                            if (mCameraView.getAlpha() != 0) {
                                mCameraView.setAlpha(0);
                                BackgroundExecutor.execute(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Bitmap blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                                blurBitmap.copyPixelsFromBuffer(buffer);
                                                setBlurBitmap(blurBitmap,
                                                        (ConstraintLayout.LayoutParams) mCameraView
                                                                .getLayoutParams(), true);
                                            }
                                        });
                            }

                            // Steps to the size after the current one and wraps. E.g. with three
                            // sizes and the current at index 2, 3 >= 3 gives 0; if the current
                            // size is not in the list the index stays 0 and becomes 1, which
                            // exists because more than one size was checked above.
                            CameraSize cameraSize = mCameraView.getPictureSize();
                            int mSelectedPhotoSizeIndex = 0;
                            for (int i = 0; i < sizes.size(); i++) {
                                Camera.Size s = sizes.get(i);
                                if (s.height == cameraSize.height && cameraSize.width == s.width) {
                                    mSelectedPhotoSizeIndex = i;
                                    break;
                                }
                            }
                            mSelectedPhotoSizeIndex++;
                            if (mSelectedPhotoSizeIndex >= sizes.size()) {
                                mSelectedPhotoSizeIndex = 0;
                            }
                            Camera.Size selectedPhotoSize = sizes.get(mSelectedPhotoSizeIndex);
                            mCameraView.setCameraPictureSize(selectedPhotoSize);
                            setPreviewResolutionCover(
                                    selectedPhotoSize.width / (float) selectedPhotoSize.height);
                            // The live preview becomes visible again 500 ms after the new size is
                            // set.
                            mCameraView.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mCameraView.setAlpha(1);
                                        }
                                    },
                                    500);
                        }
                    });
        } else if (id == R.id.switch_camera) {
            switchCamera();
        } else if (id == R.id.btn_camera_album) {
            openGallery();
        } else if (id == R.id.btn_camera_filter) {
            popupFilter(false);
        } else if (id == R.id.ivShutter) {
            if (System.currentTimeMillis() - clickTime <= 350) {
                return;
            }
            clickTime = System.currentTimeMillis();
            onShutterClick();
        } else if (id == R.id.switch_flash) {
            mMoreView.setVisibility(View.GONE);
            int switchTo = 0;
            int resId = 0;
            boolean isFrontCamera = mCameraView.isFrontCamera();
            int mode = CameraPrefs.getInstance().getFlashMode(isFrontCamera ? 1 : 0);
            int maxMode = mCameraView.isFrontCamera() ? 2 : 3;
            switchTo = mode + 1;
            if (switchTo > maxMode) {
                switchTo = 0;
            }
            switch (switchTo) {
                case 0:
                    resId =
                            imageButtonFlash.isSelected()
                                    ? R.drawable.vector_flashlight_auto_shadow
                                    : R.drawable.vector_flashlight_auto;
                    break;
                case 1:
                    resId =
                            imageButtonFlash.isSelected()
                                    ? R.drawable.vector_flashlight_shadow
                                    : R.drawable.vector_flashlight;
                    break;
                case 2:
                    resId =
                            imageButtonFlash.isSelected()
                                    ? R.drawable.vector_flashlight_close_shadow
                                    : R.drawable.vector_flashlight_close;
                    break;
                case 3:
                    resId =
                            imageButtonFlash.isSelected()
                                    ? R.drawable.vector_flashlight_torch_shadow
                                    : R.drawable.vector_flashlight_torch;
                    break;
            }
            if (resId != 0) {
                imageButtonFlash.setImageResource(resId);
                imageButtonFlash.setTag(resId);
            }
            mCameraView.setFlashMode(switchTo);
            CameraPrefs.getInstance().setFlashMode(switchTo, isFrontCamera ? 1 : 0);
        } else if (id == R.id.iv_more) {
            // The more menu is blocked during a countdown and while coverView is clickable, i.e.
            // in the 800 ms after a capture starts.
            if (tvCountingDown.isDelaying()) {
                return;
            }
            if (!coverView.isClickable()) {
                mMoreView.show(v);
            }
        } else if (id == R.id.iv_home) {
            goHome();
        } else if (id == R.id.close_filter) {
            onBackPressed();
        }
    }

    /**
     * Opens MainActivity and ends this activity through the library's end call.
     */
    private void goHome() {
        startActivity(new Intent(CameraActivity.this, MainActivity.class));
        AndroidUtil.end(this);
    }

    /**
     * When a set's filter list is showing, swaps back to the set list, hides the strength bar and
     * removes tips, and returns true; otherwise returns false and changes nothing.
     */
    public boolean onCloseFilter() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            mSeekBarLayout.setVisibility(View.INVISIBLE);
            dismissTips();

            // Tip 2 is only shown while favorite tips are still pending, after tip 1 is no longer
            // pending, and when at least one favorite exists; showTip2 clears the pending flag so
            // it appears once.
            if (CameraPrefs.getInstance().isNeedShowFavoriteTips()) {
                Set<String> favoriteFilters = cameraFilterFactory.getFavoriteKeys();
                if (!CameraPrefs.getInstance().isNeedShowFilterAddToFavorite()
                        && !CollectionUtil.isEmpty(favoriteFilters)) {
                    // The margin equals the distance from the panel's top edge to the bottom of
                    // the screen, so the tip sits directly above the panel; the set list is
                    // scrolled to its start.
                    showTip2((int) (App.screenHeight - mFilterRootLayout.getY()));
                    filterSetCenterLM.smoothScrollToCenter(CameraActivity.this, 0);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Both media-change events lead to the same reload of the newest thumbnail.
     */
    @Subscribe
    public void onDataChanged(ImageDataChangeEvent event) {
        BackgroundExecutor.loadGallery(this);
    }

    @Subscribe
    public void onDataChanged(DataChangeEvent2 event) {
        BackgroundExecutor.loadGallery(this);
    }

    /**
     * Reads every image by time and uses the first entry as the newest. A non-null entry shows its
     * thumbnail and enables the album button; an empty list or a null first entry ends in the
     * empty state.
     */
    public void onDataLoad() {
        if (isDestroyed()) return;

        List<ImageEntity> all = MediaDbManager.getInstance().getAllImagesByTime();
        if (all.size() > 0) {
            ImageEntity entity = all.get(0);
            if (entity != null) {
                updateThumb(entity.getPath());
                setIvAlbumClickable(true);
                return;
            } else {
                ivAlbum.setBorderColor(Color.TRANSPARENT);
                ivAlbum.setImageResource(R.drawable.vector_camera_album);
            }
        }
        galleryIsEmpty();
    }

    /**
     * Releases the filter, sounds, downloads, writer listeners and blur helper after the platform
     * teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraView != null) {
            mCameraView.removeFilter();
        }
        SoundPlayer.getInstance().release();
        DownloadManager.release();
        WriterRegistry.getInstance().clearListeners();
        blurUtils.release();
        try {
            // Unregistering is wrapped so an exception from the event bus is printed instead of
            // breaking destruction.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With volume capture on, the key-down is consumed so the volume does not change; the shot
     * itself fires on key-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (CameraPrefs.getInstance().isCaptureWithVolumeKeys()) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While the preview is visible, keys behave normally. Otherwise a volume key-up with volume
     * capture on goes through ivShutter.callOnClick, so it gets the same 350 ms debounce as a tap.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mPreviewView.getVisibility() == View.VISIBLE) {
            return super.onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (CameraPrefs.getInstance().isCaptureWithVolumeKeys()) {
                ivShutter.callOnClick();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The load callback may come from another thread, so onDataLoad is run through runOnUiThread
     * because it updates ivAlbum.
     */
    @Override
    public void onLoadEnd() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onDataLoad();
                    }
                });
    }

    /**
     * Turns off keep-screen-on, HD brightness and location updates, then in the background
     * disables the orientation listener, records persisted URI permissions and unregisters the
     * light sensor. The voice listener is stopped without release.
     */
    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (CameraPrefs.getInstance().isHdPreview()) {
            app.camera.PhotoUtils.setScreenBrightness(this, false);
        }
        if (CameraPrefs.getInstance().isRecordLocation(this)) {
            LocationHelper.getInstance().stopLocationUpdates(getApplicationContext());
        }
        super.onPause();
        // The orientation listener and light sensor are switched off on BackgroundExecutor, not
        // inline, matching how onResume switches them on.
        BackgroundExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        mOrientationListener.disable();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            List<UriPermission> list =
                                    getContentResolver().getPersistedUriPermissions();
                            // Compared on the next resume: true here and an empty list then
                            // triggers a gallery reload.
                            hasPermission = !list.isEmpty();
                            getContentResolver().getPersistedUriPermissions();
                        }
                        if (sensorManager != null && lightSensor != null)
                            sensorManager.unregisterListener(CameraActivity.this);
                    }
                });
        // Cleared before the listener is freed, so a background start still running from onResume
        // sees it and frees the new listener.
        isActivityResumed = false;
        freeAudioListener(false);
    }

    /**
     * Resumes the preview, enables the shutter and raises brightness for HD preview. Voice
     * listening, orientation, URI-permission check and the light sensor are started on
     * BackgroundExecutor; location and keep-screen-on are handled inline.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraView != null) {
            mCameraView.onResume();
        }
        ivShutter.setEnabled(true);
        isActivityResumed = true;
        if (CameraPrefs.getInstance().isHdPreview())
            app.camera.PhotoUtils.setScreenBrightness(this, true);

        // Clears any state left by a capture interrupted by the pause, such as a white cover or a
        // disabled shutter.
        cancelTakePicture();
        BackgroundExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        mOrientationListener.enable();

                        // Reloads the gallery when persisted URI permissions existed at the last
                        // pause but are gone now.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && hasPermission
                                && getContentResolver().getPersistedUriPermissions().isEmpty()) {
                            BackgroundExecutor.loadGallery(CameraActivity.this);
                        }

                        // The listener is started here in the background; the posted check frees
                        // it if the activity paused before the post ran.
                        if (CameraPrefs.getInstance().isVoiceControl(CameraActivity.this)) {
                            startAudioListener();
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isActivityResumed) {
                                                freeAudioListener(false);
                                            }
                                        }
                                    });
                        }
                        // The light sensor is looked up on every resume and registered at normal
                        // delay; devices without one leave isDim false.
                        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                        if (sensorManager != null && lightSensor != null)
                            sensorManager.registerListener(
                                    CameraActivity.this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                });

        if (CameraPrefs.getInstance().isRecordLocation(this)) {
            LocationHelper.getInstance().requestLocation(getApplicationContext());
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * For a light sensor, values[0] is the ambient light level; readings of 5 or less set isDim,
     * anything brighter clears it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            float light = event.values[0];
            isDim = light <= 5;
        }
    }

    /**
     * Runs all shutter guards: ignored while the shutter is disabled, the preview view is shown or
     * the camera is not previewing, and blocked with a toast when storage is low. Open filter
     * panels are closed, then it either starts the countdown or captures at once.
     */
    public void onShutterClick() {
        if (!ivShutter.isEnabled() || mPreviewView.isShown()) {
            return;
        }

        if (!mCameraView.isPreviewing()) {
            return;
        }

        // The limit is 50,000,000 bytes; e.g. 49 MB free shows the low-space toast and takes no
        // picture.
        long availableSize = AppUtils.getAvailableStorageSize();
        if (availableSize < 50000000) { // 50M
            ToastUtils.show(this, R.string.space_is_running_out_of);
            return;
        }

        // 如果滤镜窗口显示着，关闭滤镜窗口
        if (mFilterRootLayout.getVisibility() == View.VISIBLE) {
            popupFilter(false);
        }

        // A configured countdown is laid over exactly the preview area and its finish callback
        // captures. A second tap while counting skips this branch and captures at once, and
        // takePicture cancels the countdown.
        if (CameraPrefs.getInstance().getCountDownTime() > 0 && !tvCountingDown.isDelaying()) {
            mTopBar.setVisibility(View.INVISIBLE);
            tvCountingDown.startCountDown();
            ConstraintLayout.LayoutParams cameraViewLayoutParams =
                    (ConstraintLayout.LayoutParams) mCameraView.getLayoutParams();
            ConstraintLayout.LayoutParams tvCountingDownLayoutParams =
                    (ConstraintLayout.LayoutParams) tvCountingDown.getLayoutParams();
            tvCountingDownLayoutParams.topMargin = cameraViewLayoutParams.topMargin;
            tvCountingDownLayoutParams.width = cameraViewLayoutParams.width;
            tvCountingDownLayoutParams.height = cameraViewLayoutParams.height;
            tvCountingDownLayoutParams.bottomToBottom = cameraViewLayoutParams.bottomToBottom;
            tvCountingDownLayoutParams.topToTop = cameraViewLayoutParams.topToTop;
            tvCountingDown.setLayoutParams(tvCountingDownLayoutParams);
        } else {
            preTakePicture();
            takePicture();
        }
    }

    /**
     * A countdown left running while stopped is cancelled, so it cannot fire a capture later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        tvCountingDown.cancelCountDown();
    }

    /**
     * Opens the gallery only when visible images exist; AdManager runs the start as a callback
     * after its interstitial step.
     */
    public void openGallery() {
        if (MediaDbManager.getInstance().countVisibleImages() > 0) {
            AdManager.showCameraInterstitial(
                    this,
                    true,
                    new Runnable() {
                        @Override
                        public void run() {
                            startActivityForResult(
                                    new Intent(CameraActivity.this, GalleryMainActivity.class),
                                    GALLERY_REQUEST_CODE);
                        }
                    });
        }
    }

    /**
     * Toggles the filter panel with a 200 ms slide and fade, closing when it is visible and
     * opening otherwise. The boolean argument is not read.
     */
    public void popupFilter(boolean isInit) {
        ObjectAnimator translationY;
        ObjectAnimator alpha;
        AnimatorSet animatorSet;
        if (mFilterRootLayout.getVisibility() == View.VISIBLE) { // 关闭
            // Closing animates translationY from -targetY back to 0, where targetY is screen
            // height minus the panel's current top minus its height.
            int targetY =
                    (int)
                            (App.screenHeight
                                    - mFilterRootLayout.getY()
                                    - mFilterRootLayout.getHeight());
            translationY = ObjectAnimator.ofFloat(mFilterRootLayout, "translationY", -targetY, 0);
            alpha = ObjectAnimator.ofFloat(mFilterRootLayout, "alpha", 1f, 0f);
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.playTogether(translationY, alpha);
            SimpleAnimatorListener listener =
                    new SimpleAnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (mSeekBarLayout.getVisibility() == View.VISIBLE) {
                                mSeekBarLayout.setVisibility(View.INVISIBLE);
                            }
                            dismissTips();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mFilterRootLayout.setVisibility(View.GONE);
                            if (filterLayout.getVisibility() == View.VISIBLE) {
                                LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mFilterRootLayout.setVisibility(View.GONE);
                        }
                    };
            animatorSet.addListener(listener);
        } else { // 开启
            // Opening raises the panel by the area below the top of the camera controls plus 16
            // dp, e.g. screen 2000, controls top 1600 and 48 px give a translation of -448.
            int targetY =
                    App.screenHeight
                            - mCameraControl.getTop()
                            + DensityUtils.dp2px(this, 16);
            translationY = ObjectAnimator.ofFloat(mFilterRootLayout, "translationY", 0, -targetY);
            alpha = ObjectAnimator.ofFloat(mFilterRootLayout, "alpha", 0f, 1f);
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.playTogether(translationY, alpha);
            SimpleAnimatorListener listener =
                    new SimpleAnimatorListener() {

                        // Decided at animation start and read at the end, so tip 2 is placed only
                        // after the panel's final position is known.
                        boolean tipShown = false;

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            FrameLayout.LayoutParams layoutParams =
                                    (FrameLayout.LayoutParams) mSeekBarLayout.getLayoutParams();
                            // Puts the strength bar just above the raised panel, e.g. translation
                            // -448 and height 300 give a bottom margin of 748, which tip 2 reuses.
                            layoutParams.bottomMargin = (int) -mFilterRootLayout.getTranslationY()
                                    + mFilterRootLayout.getHeight();
                            mSeekBarLayout.setLayoutParams(layoutParams);
                            if (tipShown) {
                                showTip2(layoutParams.bottomMargin);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            mFilterRootLayout.setVisibility(View.VISIBLE);

                            if (CameraPrefs.getInstance().isNeedShowFavoriteTips()) {
                                Set<String> favoriteFilters = cameraFilterFactory.getFavoriteKeys();
                                tipShown = !CameraPrefs.getInstance().isNeedShowFilterAddToFavorite()
                                        && !CollectionUtil.isEmpty(favoriteFilters);
                            }
                            // Scrolls the set list to the start when tip 2 will point at the
                            // favorites set, otherwise to the set of the applied filter.
                            filterSetCenterLM.smoothScrollToCenter(CameraActivity.this, tipShown ? 0 : filterSetPosition);

                        }
                    };
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Resets exposure only when the camera supports it and the bar is not being dragged, so an
     * active drag is not overridden.
     */
    public void resetExposure() {
        if (vsb.isEnabled() && !vsb.isPressed()) {
            mCameraView.setExposure(0);
            vsb.reset();
        }
    }

    /**
     * API 23 and up only. Full-screen previews keep the original flags plus layout-stable, so
     * status bar icons stay light; framed previews get a light status bar, and from API 26 a light
     * navigation bar too.
     */
    private void changeTheme(boolean isFullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (isFullScreen) {
                decorView.setSystemUiVisibility(
                        systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                decorView.setSystemUiVisibility(
                        systemUiVisibility
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                decorView.setSystemUiVisibility(
                        systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Original decor flags captured in bindView; changeTheme ORs onto this, never onto the current
     * flags.
     */
    private int systemUiVisibility;

    /**
     * Builds the blurred placeholder shown while the preview is hidden. Runs its bitmap work on
     * the calling thread and posts the result to the UI thread, placing the blur image exactly
     * over the preview with the preview's constraints and size.
     */
    public void setBlurBitmap(Bitmap bitmap,
                              ConstraintLayout.LayoutParams cameraViewLayoutParams,
                              boolean invert) {
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            Matrix matrix = new Matrix();
            if (invert) {
                matrix.setScale(1, -1);
            }
            // Shrinks each side to 1/8 before blurring at radius 25, e.g. 1080x1920 becomes
            // 135x240; with invert the setScale(1, -1) flip is combined into the same matrix.
            matrix.postScale(0.125f, 0.125f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            final Bitmap finalBitmap = blurUtils.blur(bitmap, 25f);
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            blurImageView.setImageBitmap(finalBitmap);
                            // Without preview layout params only the image is swapped and the blur
                            // view keeps its current layout.
                            if (cameraViewLayoutParams != null) {
                                ConstraintLayout.LayoutParams blurImageViewLayoutParams = (ConstraintLayout.LayoutParams) blurImageView.getLayoutParams();
                                blurImageViewLayoutParams.width = cameraViewLayoutParams.width;
                                blurImageViewLayoutParams.height = cameraViewLayoutParams.height;
                                blurImageViewLayoutParams.topToTop = cameraViewLayoutParams.topToTop;
                                blurImageViewLayoutParams.bottomToBottom =
                                        cameraViewLayoutParams.bottomToBottom;
                                blurImageViewLayoutParams.topMargin = cameraViewLayoutParams.topMargin;
                                blurImageView.setLayoutParams(blurImageViewLayoutParams);
                            }
                        }
                    });
        }
    }

    /**
     * Full-screen previews get white shadowed control icons, framed ones dark icons. The album
     * border is only recoloured when it exists; transparent means the empty-gallery state and
     * stays so.
     */
    public void setCameraControlIconColor(boolean isFullScreen) {
        ColorStateList colorStateList =
                ColorStateList.valueOf(
                        getResources().getColor(isFullScreen ? R.color.white_primary : R.color.black_primary_icon));
        mFilterIcon.setSelected(isFullScreen);
        mFilterIcon.setImageResource(isFullScreen ? R.drawable.vector_filter_icon_shadow : R.drawable.vector_filter_icon);
        ivAlbum.setDrawableColor(colorStateList);
        // e.g. on a full-screen preview a visible border becomes white_primary, while an empty
        // album keeps its transparent border.
        if (ivAlbum.getBorderColor() != Color.TRANSPARENT)
            ivAlbum.setBorderColor(getResources().getColor(isFullScreen ? R.color.white_primary : R.color.black_secondary_30));
    }

    /**
     * Light backgrounds get a white panel and black progress text; dark ones a translucent black
     * (alpha 0x30) panel and white text. Rebinding copies tvProgress's colour into every filter
     * name.
     */
    public void setFilterLayoutColor(boolean lightBgr) {
        mFilterRootLayout.setBackgroundColor(lightBgr ? Color.WHITE : 0x30000000);
        mSeekBarLayout.setBackgroundColor(lightBgr ? Color.WHITE : 0x30000000);
        tvProgress.setTextColor(lightBgr ? Color.BLACK : Color.WHITE);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the album border through the view before changing clickability.
     */
    public void setIvAlbumClickable(boolean clickable) {
        ivAlbum.updateBorderColor();
        ivAlbum.setClickable(clickable);
    }

    /**
     * Maps the picture ratio to the ratio icon, then lays out preview, shutter, exposure bar and
     * system bars. Only 4:3, 16:9 and 1:1 count as framed; any other ratio is treated as full
     * screen.
     */
    public void setPreviewResolutionCover(float cpw_ph) { // cpw/cph
        int drawableId;
        boolean isFullScreen;
        // Exact float comparison works because division is correctly rounded: any width and height
        // in an exact 4:3 ratio, e.g. 4000/3000f or 4032/3024f, give the same float as 4 / 3f.
        if (cpw_ph == (4 / 3f)) { // 4 : 3
            drawableId =
                    ivShowRate.isSelected()
                            ? R.drawable.vector_rate_rect_shadow
                            : R.drawable.vector_rate_rect;
            isFullScreen = false;
        } else if (cpw_ph == (16 / 9f)) { // 16 : 9
            drawableId =
                    ivShowRate.isSelected()
                            ? R.drawable.vector_rate_16_9_shadow
                            : R.drawable.vector_rate_16_9;
            isFullScreen = false;
        } else if (cpw_ph == 1f) { // 1 : 1
            drawableId =
                    ivShowRate.isSelected()
                            ? R.drawable.vector_rate_squre_shadow
                            : R.drawable.vector_rate_squre;
            isFullScreen = false;
        } else {
            drawableId =
                    ivShowRate.isSelected()
                            ? R.drawable.vector_rate_full_shadow
                            : R.drawable.vector_rate_full;
            isFullScreen = true;
        }
        ivShowRate.setImageResource(drawableId);
        ivShowRate.setTag(drawableId);
        updateCameraControl(cpw_ph);
        updateSeekBarLocation(isFullScreen);
        changeTheme(isFullScreen);
        // Beauty mode is cleared first, so the filter panel opens automatically only on the first
        // layout and not on later ratio changes.
        if (isBeautyMode) {
            isBeautyMode = false;
            // Posted so the panel opens after the new layout is applied, then swaps straight to
            // the preloaded filter list.
            filterLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            popupFilter(true);
                            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
                        }
                    });
        }
    }

    /**
     * Swaps the top bar icons between plain and shadow variants. The flash and ratio buttons are
     * swapped through the drawable id stored in their tags; an id already in the target variant
     * matches no case, leaves resId at 0 and changes nothing.
     */
    public void setTopBarIconColor(boolean isFullScreen) {
        ivHome.setImageResource(isFullScreen ? R.drawable.vector_home_shadow : R.drawable.vector_home);
        int resId;
        imageButtonFlash.setSelected(isFullScreen);
        // The tag is only set by the camera-ready callback, the flash button click and
        // setPreviewResolutionCover, so this lookup expects one of those to have run.
        Integer integer = (Integer) imageButtonFlash.getTag();
        resId = 0;
        if (isFullScreen) {
            switch (integer) {
                case R.drawable.vector_flashlight_auto:
                    resId = R.drawable.vector_flashlight_auto_shadow;
                    break;
                case R.drawable.vector_flashlight:
                    resId = R.drawable.vector_flashlight_shadow;
                    break;
                case R.drawable.vector_flashlight_close:
                    resId = R.drawable.vector_flashlight_close_shadow;
                    break;
                case R.drawable.vector_flashlight_torch:
                    resId = R.drawable.vector_flashlight_torch_shadow;
                    break;
            }
        } else {
            switch (integer) {
                case R.drawable.vector_flashlight_auto_shadow:
                    resId = R.drawable.vector_flashlight_auto;
                    break;
                case R.drawable.vector_flashlight_shadow:
                    resId = R.drawable.vector_flashlight;
                    break;
                case R.drawable.vector_flashlight_close_shadow:
                    resId = R.drawable.vector_flashlight_close;
                    break;
                case R.drawable.vector_flashlight_torch_shadow:
                    resId = R.drawable.vector_flashlight_torch;
                    break;
            }
        }
        if (resId != 0) {
            imageButtonFlash.setImageResource(resId);
            imageButtonFlash.setTag(resId);
        }
        // Same plain/shadow swap for the ratio button; its selected state also decides which
        // variant setPreviewResolutionCover picks later.
        ivShowRate.setSelected(isFullScreen);
        integer = (Integer) ivShowRate.getTag();
        resId = 0;
        if (isFullScreen) {
            switch (integer) {
                case R.drawable.vector_rate_squre:
                    resId = R.drawable.vector_rate_squre_shadow;
                    break;
                case R.drawable.vector_rate_rect:
                    resId = R.drawable.vector_rate_rect_shadow;
                    break;
                case R.drawable.vector_rate_16_9:
                    resId = R.drawable.vector_rate_16_9_shadow;
                    break;
                case R.drawable.vector_rate_full:
                    resId = R.drawable.vector_rate_full_shadow;
                    break;
            }
        } else {
            switch (integer) {
                case R.drawable.vector_rate_squre_shadow:
                    resId = R.drawable.vector_rate_squre;
                    break;
                case R.drawable.vector_rate_rect_shadow:
                    resId = R.drawable.vector_rate_rect;
                    break;
                case R.drawable.vector_rate_16_9_shadow:
                    resId = R.drawable.vector_rate_16_9;
                    break;
                case R.drawable.vector_rate_full_shadow:
                    resId = R.drawable.vector_rate_full;
                    break;
            }
        }
        if (resId != 0) {
            ivShowRate.setImageResource(resId);
            ivShowRate.setTag(resId);
        }

        switchCamera.setImageResource(
                isFullScreen ? R.drawable.vector_switch_camera_shadow : R.drawable.vector_switch_camera);
        mMore.setImageResource(isFullScreen ? R.drawable.vector_more_shadow : R.drawable.vector_more);
    }

    /**
     * Shows the exposure bar only when the camera supports exposure compensation and restarts its
     * 2 s auto-hide.
     */
    public void showExposureBar() {
        if (vsb.isEnabled()) {
            vsbWrap.setVisibility(View.VISIBLE);
            vsbWrap.removeCallbacks(exposureBarGone);
            vsbWrap.postDelayed(exposureBarGone, 2000);
        }
    }

    /**
     * Removes tip 1 if it is still attached; posted 5 s after the tip is added and cancelled by
     * dismissTips.
     */
    private final Runnable dismissTip1Callback = new Runnable() {
        @Override
        public void run() {
            View tip1 = filterParentView.findViewWithTag(R.string.add_filter_to_favorite_tip1);
            if (null != tip1) {
                filterParentView.removeView(tip1);
            }
        }
    };


    /**
     * Removes tip 2 if it is still attached; posted 5 s after showTip2 and cancelled by
     * dismissTips.
     */
    private final Runnable dismissTip2Callback = new Runnable() {
        @Override
        public void run() {
            View tip2 = filterParentView.findViewWithTag(R.string.add_filter_to_favorite_tip2);
            if (null != tip2) {
                filterParentView.removeView(tip2);
            }
        }
    };

    /**
     * Inflates tip 2, pins it to the bottom centre at the given margin, tints its background with
     * the accent colour, and removes it after 5 s.
     */
    public void showTip2(int bottomMargin) {
        // The pending flag is cleared before the view is built, so the tip is shown at most once
        // even if a later step fails.
        CameraPrefs.getInstance().setNeedShowFavoriteTips(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View tips2View = inflater.inflate(R.layout.filter_tips2_layout, null);
        tips2View.setTag(R.string.add_filter_to_favorite_tip2);
        TextView textView = tips2View.findViewById(R.id.tips2_text_view);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = bottomMargin;
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.dialog_fillet_bg);
        drawable.setColorFilter(
                new LightingColorFilter(ContextCompat.getColor(this, R.color.colorAccent), 1));
        textView.setBackground(drawable);
        View filter = tips2View.findViewById(R.id.tips2_triangle_view);
        LinearLayout.LayoutParams linearLayoutParams =
                (LinearLayout.LayoutParams) filter.getLayoutParams();
        // The arrow's left margin is two spacings plus 75.6 dp, e.g. with space 6 px and 75.6 dp
        // at 3x density that is 12 + 227 = 239 px.
        linearLayoutParams.leftMargin = 2 * space + DensityUtils.dp2px(this, 75.6f);
        filter.setLayoutParams(linearLayoutParams);
        filterParentView.addView(tips2View, layoutParams);
        filterParentView.postDelayed(dismissTip2Callback, 5000);
    }

    /**
     * Creates and starts the voice listener; called from onResume's background task, so the
     * indicator is made visible through runOnUiThread.
     */
    public void startAudioListener() {
        audio_listener = new AudioListener(this);
        if (audio_listener.prepare()) {
            audio_listener.start();
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            mVoiceView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // When prepare fails, the listener is stopped with release and dropped, leaving
            // audio_listener null and the indicator hidden.
            audio_listener.stop(true);
            audio_listener = null;
        }
    }

    /**
     * Switches between front and back camera. It shares the 350 ms debounce, refuses during the
     * 800 ms capture window, closes the more menu, restores capture UI, then swaps the live
     * preview for a blurred snapshot until 500 ms after the switch.
     */
    public void switchCamera() {
        if (System.currentTimeMillis() - clickTime <= 350) {
            return;
        }
        clickTime = System.currentTimeMillis();
        // coverView stays clickable from preTakePicture until interceptClick or cancelTakePicture,
        // so a switch cannot start in the middle of a shot.
        if (coverView.isClickable()) {
            return;
        }
        mMoreView.setVisibility(View.GONE);
        cancelTakePicture();
        if (null != mCameraView) {
            mCameraView.takeShot(
                    new CameraView.TakeShotListener() {
                        @Override
                        public void onShot(final IntBuffer buffer, final int width,
                                           final int height) {
                            if (mCameraView.getAlpha() != 0) {
                                mCameraView.setAlpha(0);
                                BackgroundExecutor.execute(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Bitmap blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                                blurBitmap.copyPixelsFromBuffer(buffer);
                                                setBlurBitmap(blurBitmap,
                                                        (ConstraintLayout.LayoutParams) mCameraView
                                                                .getLayoutParams(), true);
                                            }
                                        });
                            }

                            // The switch starts inside the snapshot callback, so the blurred frame
                            // comes from the old camera before it closes.
                            mCameraView.switchCamera();
                            mCameraView.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mCameraView.setAlpha(1);
                                        }
                                    },
                                    500);
                        }
                    });
        }
    }

    /**
     * Sizes and places the preview for a width/height picture ratio, e.g. width 1080 and 4:3 give
     * 1440, while ratios above 16:9 use the full screen height. It returns early when the size is
     * unchanged; otherwise it sets the top margin per ratio, the panel and icon colours, and the
     * shutter padding.
     */
    public void updateCameraControl(float cpw_ph) {
        int cameraViewHeight = App.screenWidth;

        // The height is the screen width times the sensor ratio, since the preview is shown in
        // portrait and the ratio is landscape width over height.
        if (cpw_ph > 16 / 9f) {
            cameraViewHeight = App.screenHeight;
        } else {
            cameraViewHeight = (int) (cpw_ph * cameraViewHeight);
        }
        ConstraintLayout.LayoutParams cameraViewLayoutParams =
                (ConstraintLayout.LayoutParams) mCameraView.getLayoutParams();
        // With width and height unchanged the method stops here, so neither the icon colours nor
        // the shutter padding are recomputed.
        if (cameraViewLayoutParams.width == App.screenWidth
                && cameraViewLayoutParams.height == cameraViewHeight) return; // no resolution changed

        cameraViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        cameraViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        cameraViewLayoutParams.topMargin = 0;

        cameraViewLayoutParams.width = App.screenWidth;
        cameraViewLayoutParams.height = cameraViewHeight;
        Resources r = getResources();
        int exposureControlAreaHeight =
                r.getDimensionPixelSize(R.dimen.preview_save_icon_size)
                        + r.getDimensionPixelSize(R.dimen.camera_control_margin_bottom);
        // Screen height over width; values above 16:9 mean a tall screen with spare room around a
        // framed preview.
        float cRatio = App.screenHeight / (App.screenWidth + 0.0f);
        // Square preview goes below the top bar and safe inset. On tall screens it moves down by
        // 60% of the room left after the preview, exposure area and 120 dp, e.g. 2340 - 200 - 1080
        // - 300 - 360 = 400 adds 240.
        if (cpw_ph == 1) { // 1 : 1
            cameraViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            int temp =
                    r.getDimensionPixelSize(R.dimen.top_bar_height)
                            + ScreenUtils.getSafeAreaInset(this);
            if (cRatio > 16 / 9f) {
                float t = App.screenHeight - temp - App.screenWidth - exposureControlAreaHeight
                        - DensityUtils.dp2px(this, 120);
                if (t >= 0.0f) temp += t * 0.6f;
            }
            cameraViewLayoutParams.topMargin = temp;
            setCameraControlIconColor(false);
            setFilterLayoutColor(true);
        } else if (cpw_ph == 4 / 3f) { // 4 : 3
            // 4:3 on a tall screen sits below the top bar when the whole preview and exposure area
            // still fit, else just below the safe inset; on other screens it always uses the inset
            // and a dark panel.
            cameraViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            if (cRatio > 16 / 9f) {
                int temp =
                        getResources().getDimensionPixelSize(R.dimen.top_bar_height)
                                + ScreenUtils.getSafeAreaInset(this);
                if (App.screenHeight - temp - App.screenWidth * cpw_ph - exposureControlAreaHeight
                        > 0.0f)
                    cameraViewLayoutParams.topMargin = temp;
                else
                    cameraViewLayoutParams.topMargin =
                            ScreenUtils.getSafeAreaInset(this);
                setFilterLayoutColor(true);
            } else {
                cameraViewLayoutParams.topMargin = ScreenUtils.getSafeAreaInset(this);
                setFilterLayoutColor(false);
            }
            setCameraControlIconColor(false);
        } else {
            // 16:9 with room for the top bar, inset and navigation bar is pinned from the top.
            // E.g. screen 2400 and preview 1920 leave 480, minus nav 120 gives 360, with temp 150
            // the offset is 70, so the top margin is 290.
            if (cpw_ph == 16 / 9f) { // 16 : 9
                int temp =
                        getResources().getDimensionPixelSize(R.dimen.top_bar_height)
                                + ScreenUtils.getSafeAreaInset(this);
                // This comparison adds the navigation bar height, while the spare space below
                // subtracts it.
                if (App.screenHeight - App.screenWidth * cpw_ph
                        >= temp + ScreenUtils.getNavigationBarHeight(this)) { // 有多余的空间
                    cameraViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    float space = App.screenHeight - App.screenWidth * cpw_ph
                            - ScreenUtils.getNavigationBarHeight(this);
                    float offset = (space - temp) / 3;
                    if (offset > 0.0f) space -= offset;
                    cameraViewLayoutParams.topMargin = (int) space;
                } else if (App.screenHeight - App.screenWidth * cpw_ph
                        > ScreenUtil.getStatusBarHeight(this)) { // should show StatusBar
                    // Smaller spare room that still exceeds the status bar puts the whole
                    // remainder above the preview; with less, both constraints stay and the
                    // preview sits centred with a zero margin.
                    cameraViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    cameraViewLayoutParams.topMargin =
                            (int) (App.screenHeight - App.screenWidth * cpw_ph);
                }
            }
            // The 16:9 layout and full-screen previews both get the dark panel and white control
            // icons.
            setFilterLayoutColor(false);
            setCameraControlIconColor(true);
        }
        mCameraView.setLayoutParam(cameraViewLayoutParams);
        // Shadow icons are used when the preview reaches under the top bar, i.e. its top margin is
        // less than the bar height.
        setTopBarIconColor(
                cameraViewLayoutParams.topMargin
                        < getResources().getDimensionPixelSize(R.dimen.top_bar_height));

        // On tall screens the shutter spacing is the room left below a 4:3 preview, top bar and
        // exposure area, with 56 dp added when that is not positive; other screens use 12 dp.
        float topMarginForShutter = 0.0f;
        if (cRatio > 16 / 9f) {
            int temp =
                    getResources().getDimensionPixelSize(R.dimen.top_bar_height)
                            + ScreenUtils.getSafeAreaInset(this);
            topMarginForShutter =
                    App.screenHeight - temp - App.screenWidth * 4 / 3.f - exposureControlAreaHeight;
            // e.g. a remainder of -20 px becomes -20 + 168 = 148 px at 3x density.
            if (topMarginForShutter <= 0.0f)
                topMarginForShutter += DensityUtils.dp2px(this, 56);
        } else {
            topMarginForShutter = DensityUtils.dp2px(this, 12);
        }
        updateShutterLayout(topMarginForShutter);
    }

    /**
     * Sets the camera controls' bottom padding from the given spacing and passes the same value to
     * the preview view's bottom buttons.
     */
    public void updateShutterLayout(float topMargin) {
        int cameraControlPaddingBottom =
                getResources().getDimensionPixelSize(R.dimen.camera_control_margin_bottom);
        int paddingBottom = 0;
        // Positive spacing adds a third of it to the base, e.g. base 48 and spacing 300 give 148;
        // zero or negative adds a fixed 12 dp instead.
        if (topMargin > 0) {
            paddingBottom = (int) (cameraControlPaddingBottom + topMargin / 3.0f);
        } else {
            paddingBottom = cameraControlPaddingBottom + DensityUtils.dp2px(this, 12);
        }
        mCameraControl.setPadding(
                mCameraControl.getPaddingLeft(),
                0,
                mCameraControl.getPaddingRight(),
                paddingBottom);
        // The preview view's bottom buttons get the same padding, so they line up with the shutter
        // row.
        mPreviewView.setBottomBtnMargin(paddingBottom);
    }

    /**
     * Shows the newest image in the album button. An empty or null path shows the empty state;
     * otherwise the border follows the control theme, read from mFilterIcon's selected state, and
     * the image is loaded into ivAlbum.
     */
    public void updateThumb(String path) {
        if (TextUtils.isEmpty(path)) {
            ivAlbum.setBorderColor(Color.TRANSPARENT);
            ivAlbum.setImageResource(R.drawable.vector_camera_album);
            galleryIsEmpty();
            return;
        }
        // The border is only recoloured once the camera has a picture size, i.e. once the layout
        // and theme have been set.
        if (mCameraView.getPictureSize() != null) {
            ivAlbum.setBorderColor(
                    getResources()
                            .getColor(
                                    mFilterIcon.isSelected()
                                            ? R.color.white_primary
                                            : R.color.black_secondary_30));
        }
        ImageLoadUtils.loadImage(getApplicationContext(), ivAlbum, path);
    }

    class FilterEventListener implements WriterRegistry.WriteListener {
    }

    /**
     * Lists the filters of the opened set. setData keeps the list reference it gets, and
     * FilterHolder removes items from that same list when a favorite is dropped.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {

        private List<GpuFilter> filters;

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * Any payload, in practice UPDATE_BORDER, only redraws the frame and name colour; an empty
         * payload falls back to a full bind.
         */
        @Override
        public void onBindViewHolder(FilterHolder holder, int position,
                                     List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(
                    LayoutInflater.from(CameraActivity.this)
                            .inflate(R.layout.camera_filter_item, parent, false));
        }

        public FilterAdapter() {
        }

        /**
         * Replaces the list and redraws every item; a null list shows no items.
         */
        public void setData(List<GpuFilter> filters) {
            this.filters = filters;
            notifyDataSetChanged();
        }
    }

    /**
     * One filter cell: thumbnail, name, favorite star, selection frame and download progress. It
     * applies the filter on tap, starts downloads when needed, and toggles favorites on long
     * press.
     */
    private class FilterHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, DownloadListener, View.OnLongClickListener {

        private final View mFavoriteStar;
        private final ImageView mFilterThumb;
        private final ImageView frame;
        private final TextView mFilterName;
        private final DownloadProgressView mProgressView;
        /**
         * URL of the bound downloadable filter, or null for built-in ones; download callbacks only
         * react when their URI equals it, since recycled holders stay registered for earlier URLs.
         */
        private String downloadUrl;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(R.id.filter_thumb);
            frame = itemView.findViewById(R.id.frame);
            mFilterName = itemView.findViewById(R.id.filter_name);
            mProgressView = itemView.findViewById(R.id.download_progress);
            mFavoriteStar = itemView.findViewById(R.id.favorite_star);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * The frame shows on the item whose position equals indexOf(mCurrentFilter), which
         * compares with equals; other items take tvProgress's text colour, so they follow
         * setFilterLayoutColor.
         */
        private void setUpBorder(int position) {
            if (filterAdapter.filters.indexOf(mCurrentFilter) == position) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(
                        ContextCompat.getColor(CameraActivity.this, R.color.colorAccent));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(tvProgress.getTextColors());
            }
        }

        /**
         * Full bind: frame colour from the opened set, selection state, download state, thumbnail,
         * name and favorite star. Downloadable filters register this holder as a listener for
         * their URL.
         */
        public void bind(int position) {
            frame.setBackgroundColor(
                    mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter f = filterAdapter.filters.get(position);
            int state;
            if (f instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) f).getDownloadUrl();
                state = DownloadHelper.checkFileStateDefault(downloadUrl);
                if (downloadUrl != null) DownloadManager.addListener(downloadUrl, this);
            } else {
                // Built-in filters use state 3, the same state onDownloadEnd sets after a result
                // of 0, and the only state that allows a long press.
                state = 3;
                downloadUrl = null;
            }
            mProgressView.setState(state);
            mFilterThumb.setImageResource(f.getThumbResId());
            int resId = getCameraFilterFactory().getFilterNameRes(f.getName());
            // Without a name resource the label is the set name plus a two-digit position, e.g.
            // position 0 becomes set name + "-01" and position 11 becomes "-12".
            if (resId == 0) {
                mFilterName.setText(
                        mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getName()
                                + "-"
                                + String.format("%02d", position + 1));
            } else {
                mFilterName.setText(resId);
            }
            mFilterName.setTextColor(tvProgress.getTextColors());
            mFavoriteStar.setVisibility(
                    cameraFilterFactory.isFavorite(f.getName()) ? View.VISIBLE : View.GONE);
        }

        /**
         * Tapping the applied filter does nothing. A downloadable filter in state 1 or 2 is
         * ignored, and in state 0 it starts a download when online or shows a toast. Any other tap
         * applies the filter to the camera and, if visible, to the preview, and moves the set
         * border to the opened set.
         */
        @Override
        public void onClick(View v) {
            GpuFilter f = filterAdapter.filters.get(getAdapterPosition());
            if (mCurrentFilter.equals(f)) {
                return;
            }

            // e.g. state 0 with network sets the view to 1 and starts the download, and the filter
            // is not applied until a later tap finds it in another state.
            if (f instanceof DownloadableFilter) {
                DownloadableFilter df = (DownloadableFilter) f;
                int state = DownloadHelper.checkFileStateDefault(df.getDownloadUrl());
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    if (NetworkUtils.isNetworkAvailable(CameraActivity.this)) {
                        mProgressView.setState(1);
                        DownloadHelper.downloadFile(df.getDownloadUrl(), this);
                    } else {
                        ToastUtils.show(CameraActivity.this, R.string.network_request_exception, 0);
                    }
                    return;
                }
            }

            // The old position is read before mCurrentFilter changes; afterwards indexOf would
            // find the new filter and the old frame would never clear.
            filterAdapter.notifyItemChanged(
                    filterAdapter.filters.indexOf(mCurrentFilter), UPDATE_BORDER);
            mCurrentFilter = f;
            if (mPreviewView.getVisibility() == View.VISIBLE) { // if shown, hide
                mSeekBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mSeekBarLayout.setVisibility(View.VISIBLE);
            }
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());
            mCameraView.setFilter(mCurrentFilter);
            filterAdapter.notifyItemChanged(getAdapterPosition(), UPDATE_BORDER);

            // Picking a filter from another set moves the applied-set border: both the old and the
            // new set items redraw.
            if (filterSetPosition != filterSetOpenedPosition) {
                int temp = filterSetPosition;
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.notifyItemChanged(temp, UPDATE_BORDER);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
            }
            if (mPreviewView.isShown()) {
                mPreviewView.changeFilter(mCurrentFilter);
            }
        }

        /**
         * Result 2 resets the view to state 0 and shows the update dialog, 0 marks it as state 3,
         * and any other result resets it to 0.
         */
        @Override
        public void onDownloadEnd(String uri, int result) {
            if (downloadUrl != null && downloadUrl.equals(uri)) {
                if (result == 2) {
                    mProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(CameraActivity.this);
                } else if (result == 0) {
                    mProgressView.setState(3);
                } else {
                    mProgressView.setState(0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String uri, long current, long total) {
            // Progress is the fraction current / total, e.g. 300 of 1200 bytes shows 0.25.
            if (downloadUrl != null && downloadUrl.equals(uri)) {
                mProgressView.setState(2);
                mProgressView.setProgress((float) current / total);
            }
        }

        @Override
        public void onDownloadStart(String uri) {
            if (downloadUrl != null && downloadUrl.equals(uri)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0.0f);
            }
        }

        /**
         * Only items in state 3 react. The favorite flag is flipped from the star's visibility; in
         * the favorites set (index 1) the item is also removed, and the set list is rebound so set
         * 1 hides once no favorites remain. Returns false for other states so the long press is
         * not consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            int downloadState = mProgressView.getState();
            if (downloadState == 3) {
                GpuFilter filter = CameraActivity.this.filterAdapter.filters.get(getAdapterPosition());
                cameraFilterFactory.updateFavorite(filter.getName(),
                        mFavoriteStar.getVisibility() != View.VISIBLE);
                // Removing the applied filter from favorites moves the set border back to that
                // filter's own category.
                if (filterSetOpenedPosition == 1) {//favorite
                    if (getAdapterPosition() == 0) {
                        this.itemView.setAlpha(0);
                    }
                    if (filter.equals(CameraActivity.this.mCurrentFilter)) {
                        int temp = filterSetPosition;
                        filterSetPosition = cameraFilterFactory.getFilterCategory(CameraActivity.this.mCurrentFilter);
                        mFilterSetAdapter.notifyItemChanged(temp, UPDATE_BORDER);
                        mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                    }
                    // The item is removed from the adapter's list itself; an emptied favorites
                    // list returns to the set list through onCloseFilter.
                    filterAdapter.filters.remove(getAdapterPosition());
                    filterAdapter.notifyItemRemoved(getAdapterPosition());
                    if (filterAdapter.filters.size() == 0) {
                        onCloseFilter();
                    }
                } else {
                    filterAdapter.notifyItemChanged(getAdapterPosition());
                }
                // Rebinding every set runs FilterSetHolder.bind, which shows or hides set 1 from
                // the current favorite count.
                mFilterSetAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the filter sets, loaded once from the catalog in the constructor, with one border
     * drawable shared by all items; only the item at filterSetPosition shows it.
     */
    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {

        private final Drawable border;
        private final List<FilterSet> filterSets;

        /**
         * The sets are read once here; adding or removing favorites only changes which items bind
         * as visible, not the list size.
         */
        FilterSetAdapter() {
            filterSets = CameraActivity.this.getCameraFilterFactory().getFilterSets();
            border = ContextCompat.getDrawable(CameraActivity.this, R.drawable.selector_border);
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position,
                                     List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterSetHolder(
                    LayoutInflater.from(CameraActivity.this)
                            .inflate(R.layout.camera_filter_set_item, parent, false));
        }
    }

    /**
     * One set cell: tapping set 0 restores the plain filter, any other set opens its filter list.
     */
    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mFilterSetThumb;
        private final TextView mFilterSetName;

        public FilterSetHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = itemView.findViewById(R.id.filter_set_thumb);
            mFilterSetName = itemView.findViewById(R.id.filter_set_name);
        }

        /**
         * Binds thumbnail, title, colour band and border. Set 1 is hidden while there are no
         * favorites, e.g. an empty or null favorites set makes visible false.
         */
        public void bind(int position) {
            FilterSet filterSet = mFilterSetAdapter.filterSets.get(position);
            mFilterSetThumb.setImageResource(filterSet.getThumbRes());
            mFilterSetName.setText(filterSet.getTitle());
            mFilterSetName.setBackgroundColor(filterSet.getColor());
            setUpBorder(position);
            boolean visible = true;
            // Only position 1 depends on favorites; every other set is always visible.
            if (position == 1) {
                Set<String> favoriteFilters = cameraFilterFactory.getFavoriteKeys();
                visible = favoriteFilters != null && favoriteFilters.size() > 0;
            }
            setVisibility(visible);
        }

        /**
         * Set 0 applies originalFilter at once, hides the strength bar and moves the border to 0,
         * doing nothing if it is already there. Other sets open their filter list and may show the
         * first-time favorite tip.
         */
        @Override
        public void onClick(View v) {
            // Tapping set 0 when it already owns the applied filter returns at once and changes
            // nothing.
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0) {
                    return;
                }
                mCurrentFilter = originalFilter;
                mSeekBarLayout.setVisibility(View.INVISIBLE);
                mFilterSeekBar.setProgress(mCurrentFilter.getValue());
                mCameraView.setFilter(originalFilter);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                filterSetPosition = 0;
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                if (mPreviewView.isShown()) {
                    mPreviewView.changeFilter(mCurrentFilter);
                }
            } else {
                // The strength bar shows only when a real filter is applied and the preview view
                // is hidden.
                if (mPreviewView.getVisibility() == View.VISIBLE) { // if shown, hide
                    mSeekBarLayout.setVisibility(View.INVISIBLE);
                } else if (mCurrentFilter != originalFilter) {
                    mSeekBarLayout.setVisibility(View.VISIBLE);
                }

                filterAdapter.setData(getCameraFilterFactory().getFilterListByCategory(getAdapterPosition()));
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
                // -1 when the applied filter is not in the opened set; Math.max then scrolls to
                // the first item.
                final int currentIndex = filterAdapter.filters.indexOf(mCurrentFilter);
                mFilterRecyclerView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                filterCenterLM.smoothScrollToCenter(CameraActivity.this,
                                        Math.max(currentIndex, 0));
                            }
                        });
                // Tip 1 appears once: the pending flag is cleared first, the tip is placed 12 dp
                // above the panel's top edge, and dismissTip1Callback removes it after 5 s.
                if (CameraPrefs.getInstance().isNeedShowFilterAddToFavorite()) {
                    CameraPrefs.getInstance().setNeedShowFilterAddToFavorite(false);
                    final TextView textView = new TextView(CameraActivity.this);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    int constrain = DensityUtils.dp2px(CameraActivity.this, 12);
                    // e.g. screen 2000, panel top 1500 and 36 px give a bottom margin of 536.
                    lp.bottomMargin =
                            (int)
                                    (App.screenHeight
                                            - mFilterRootLayout.getY())
                                            + constrain;
                    lp.rightMargin = constrain;
                    lp.leftMargin = constrain;
                    textView.setPadding(constrain * 2, constrain, constrain * 2, constrain);
                    textView.setText(R.string.add_filter_to_favorite_tip1);
                    Drawable drawable =
                            ContextCompat.getDrawable(CameraActivity.this, R.drawable.dialog_fillet_bg);
                    drawable.setColorFilter(
                            new LightingColorFilter(
                                    ContextCompat.getColor(CameraActivity.this, R.color.colorAccent), 1));
                    textView.setBackground(drawable);
                    textView.setTextSize(12);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setTag(R.string.add_filter_to_favorite_tip1);
                    textView.setShadowLayer(1, 1, 1, 0x4D000000);
                    filterParentView.addView(textView, lp);
                    filterParentView.postDelayed(dismissTip1Callback, 5000);
                }
            }
        }

        /**
         * Draws the shared border as the item's foreground only at filterSetPosition.
         */
        public void setUpBorder(int position) {
            ((FrameLayout) this.itemView)
                    .setForeground(
                            filterSetPosition == position ? mFilterSetAdapter.border : null);
        }


        /**
         * Besides GONE, the width is zeroed so a hidden set leaves no gap in the horizontal list;
         * visible items get 64 dp.
         */
        public void setVisibility(boolean visible) {
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                layoutParams.width = DensityUtils.dp2px(CameraActivity.this, 64);
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                layoutParams.width = 0;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rotates the top bar icons, album, shutter, filter icon and more menu to match how the phone
     * is held, and keeps mJpegOrientation current for captures.
     */
    private class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        /**
         * Unknown readings are ignored. A new orientation counts only after moving more than 60
         * degrees from the current one, which stops icons flickering near a 45-degree boundary.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) return;
            // Because the orientation we get can be non-continuous (for example 355 ->
            // 5), we need to preprocess it before comparing it with some threshold.
            int diff = Math.abs(orientation - currentOrientation);
            // e.g. current 0 and reading 350 give 350, folded to 10, so no rotation happens.
            if (diff > 180) diff = 360 - diff;
            // Rounds to the nearest multiple of 90: 44 gives 0, 45 gives 90, 350 gives 360, which
            // becomes 0 below.
            int roundedOrientation = (orientation + 45) / 90 * 90;
            mJpegOrientation = roundedOrientation;
            // e.g. from 0, a reading of 70 passes the 60-degree check and rounds to 90, which
            // becomes the new orientation.
            if (diff > 60) {
                orientation = roundedOrientation % 360;
                if (orientation != currentOrientation) {
                    currentOrientation = orientation;
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            rotation = 0;
                            break;
                        case Surface.ROTATION_90:
                            rotation = 90;
                            break;
                        case Surface.ROTATION_180:
                            rotation = 180;
                            break;
                        case Surface.ROTATION_270:
                            rotation = 270;
                            break;
                        default:
                            rotation = 0;
                    }
                    // compensate the device orientation together with the display rotation
                    int orientation1 = (360 - (currentOrientation + rotation) % 360) % 360;
                    // e.g. device at 90 with display rotation 0 gives (360 - 90) % 360 = 270 for
                    // the icons; only top bar children that implement Rotatable turn.
                    for (int i = 0; i < mTopBar.getChildCount(); i++) {
                        View c = mTopBar.getChildAt(i);
                        if (c instanceof Rotatable) {
                            ((Rotatable) c).uiRotate(orientation1, true);
                        }
                    }
                    ivAlbum.uiRotate(orientation1, true);
                    ((Rotatable) findViewById(R.id.shutter_layout))
                            .uiRotate(orientation1, true);
                    mFilterIcon.uiRotate(orientation1, true);
                    mMoreView.uiRotate(orientation1, true);
                }
            }
        }
    }
}
