/*
 * Full-screen screen that shows whatever the shared VideoPlayController singleton is playing. It
 * builds a TextureView, hands a Surface wrapping its texture to the controller as a SurfaceTarget
 * once the texture is available, and reacts to display, item, play-state and prepared events from
 * the app event bus. Media info mode 1 is the only mode in which the activity keeps running; other
 * modes make it finish. The texture stays transparent until the controller reports loading is
 * done, then scale is applied and it becomes visible. VideoController handles overlays,
 * brightness, speed and ratio, while the activity keeps scale type, zoom, a night-mode cover,
 * guide fragments and a closable native ad container.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.base.BaseFragment;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.control.SystemUiHelper;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayerPreferences;
import com.prisario.photoeditor.gallery.module.video.control.VideoScreenHelper;
import com.prisario.photoeditor.gallery.module.video.control.event.DisplayChangedEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.PlayStateEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MediaPreparedEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MediaItemChangedEvent;
import com.prisario.photoeditor.gallery.module.video.playback.SurfaceTarget;
import com.prisario.photoeditor.gallery.module.video.play.floating.FloatWindowPermissionChecker;
import com.prisario.photoeditor.gallery.module.video.play.fragment.FragmentVideoPlayGuide1;
import com.prisario.photoeditor.gallery.module.video.play.view.SurfaceOverlayView;
import com.prisario.photoeditor.gallery.module.video.play.view.VideoController;
import com.prisario.photoeditor.gallery.module.video.play.view.VideoOverlayView;
import com.lb.library.ToastUtils;
import com.lb.library.WindowStyleUtil;

import photo.selfie.beauty.candy.camera.R;

public class VideoPlayActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

    /**
     * Intent extra holding whether playback should start on the first resume.
     */
    private static final String KEY_AUTO_PLAY = "KEY_AUTO_PLAY";
    private TextureView mTextureView;
    private View mCoverSurface;
    private FrameLayout mPlayerParentView;
    /**
     * Passed to VideoScreenHelper.layoutVideoView and to the overlay's setRatio; reset to 0 for a
     * new texture or a different video.
     */
    private int mScaleType = 0;
    /**
     * Zoom factor used on relayout; setScale with noAnim set puts it back to 1.
     */
    private float mZoomScale = 1f;
    /**
     * Time of the last back press that showed the exit toast; 0 makes the first press always show
     * it.
     */
    private long mExitTime = 0;
    public VideoController mOverlayController;
    private NativeAdsContainer mNativeAdsContainer;
    private LinearLayout mNativeAdsContainerParent;

    /**
     * Set when the overlay permission screen returns, and read in onRestart.
     */
    private boolean getFloatPermissionRestart = false;

    /**
     * Tells onResume to start playback; seeded from the intent and set again in onPause if the
     * video was playing.
     */
    private boolean mAutoStartWhenSurfaceCreated = true;

    /**
     * Cleared on every onPause; otherwise only changed through the public setter.
     */
    public boolean beforeOperationalPlayerState = false;
    /**
     * Kept to spot a switch to a different file by comparing paths.
     */
    private ImageEntity mCurrentVideo = null;
    public static final int REQUEST_CODE_FLOAT_PERMISSION = 10119;

    private void initTextureView() {
        // The old view's listener is cleared before it is detached, so its surface callbacks no
        // longer reach this activity.
        if (mTextureView != null && mTextureView.getParent() != null) {
            mTextureView.setSurfaceTextureListener(null);
            ((ViewGroup) mTextureView.getParent()).removeView(mTextureView);
        }
        mTextureView = new TextureView(this);
        // Index 0 places the texture behind every other child of the player parent.
        mPlayerParentView.addView(mTextureView, 0);
        mScaleType = 0;
        mTextureView.setSurfaceTextureListener(this);
        // Kept invisible until onMediaPrepared sees that loading is over.
        mTextureView.setAlpha(0);
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VideoScreenHelper.setSystemBarColor(this, 0x4D000000);
        SystemUiHelper.setLayoutHideNavigation(this, true);
        WindowStyleUtil.applyWindowStyle(this);
        if (getIntent() != null) {
            // Unless the controller is already in mode 1, it gets a SurfaceTarget with no surface
            // until the texture is available.
            if (VideoPlayController.getInstance().getMediaInfo().getMode() != 1) {
                VideoPlayController.getInstance().setMediaInfo(SurfaceTarget.ofSurface(null));
            }
            // A missing extra means no automatic start.
            mAutoStartWhenSurfaceCreated = getIntent().getBooleanExtra(KEY_AUTO_PLAY, false);
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    public static void open(Context context, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(KEY_AUTO_PLAY, autoPlay);
        // Android requires the new-task flag when an activity is started from a context that is
        // not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        super.bindView(contentView, savedInstanceState);
        VideoScreenHelper.setSystemBarsVisible(this, true);
        VideoScreenHelper.applyOrientation(this);
        mOverlayController = new VideoController(this, (VideoOverlayView) findViewById(R.id.video_overlay_view),
                (SurfaceOverlayView) findViewById(R.id.surface_overlay_view));
        mOverlayController.onActivityCreated();
        mOverlayController.setBrightness(this, VideoPlayerPreferences.getInstance().getBrightness());
        mNativeAdsContainerParent = findViewById(R.id.player_native_ad_container_parent);
        mNativeAdsContainer = findViewById(R.id.player_native_ad_container);
        VideoScreenHelper.adjustAdsContainerSize(this, mNativeAdsContainer);
        findViewById(R.id.image_close_native_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseNativeAds();
            }
        });
        mPlayerParentView = findViewById(R.id.player_parent);
        mCoverSurface = contentView.findViewById(R.id.night_mode_cover_view);
        mCoverSurface.setVisibility(View.GONE);
        initTextureView();
        // Applies the current play state at once, so ads are hidden if a video is already playing.
        onMediaPlayStateChanged(PlayStateEvent.create(VideoPlayController.getInstance().isPlaying()));
        this.mCurrentVideo = VideoPlayController.getInstance().getCurrentEntity();
        // Without a current video that has a path there is nothing to show, so the activity
        // finishes.
        if (this.mCurrentVideo == null || TextUtils.isEmpty(mCurrentVideo.getPath())) {
            this.finish();
        }
        // 判断是否是第一次进入
        if (VideoPlayerPreferences.getInstance().isFirstTime()) {
            VideoPlayerPreferences.getInstance().markFirstTimeDone();
            startPlayGuide1();
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling goes in order: pop a back-stacked fragment, close the top overlay, then
        // require a second press within 2 seconds.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (mOverlayController.dismissTopOverlay()) {
            return;
        }
        // E.g. presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show the toast again
        // instead.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            mExitTime = System.currentTimeMillis();
            ToastUtils.show(this, R.string.video_exit);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface is handed over only in mode 1; the prepared handler is then called directly
        // with the current loading state, so an already prepared video becomes visible without
        // waiting for another event.
        if (VideoPlayController.getInstance().getMediaInfo().getMode() == 1) {
            VideoPlayController.getInstance().setMediaInfo(SurfaceTarget.ofSurface(new Surface(surface)));
            onMediaPrepared(MediaPreparedEvent.create(VideoPlayController.getInstance().isLoading()));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay controller is torn down before the base class.
        this.mOverlayController.onActivityDestroyed();
        super.onDestroy();
    }

    /**
     * Delivered because needRegisterAppBus returns true.
     */
    @Subscribe
    public void onMediaDisplayChanged(DisplayChangedEvent event) {
        // Once the controller renders to a target outside mode 1, this screen has no role and
        // closes.
        if (event.getTarget().getMode() != 1) {
            finish();
        }
    }

    @Subscribe
    public void onMediaItemChanged(MediaItemChangedEvent mediaItemChangedEvent) {
        ImageEntity newVideo = VideoPlayController.getInstance().getCurrentEntity();
        // mCurrentVideo is non-null here because bindView finishes otherwise; on a new path the
        // scale resets and the texture hides until that video's prepared event.
        if (!this.mCurrentVideo.getPath().equals(newVideo.getPath())) {
            mScaleType = 0;
            mTextureView.setAlpha(0);
        }
        this.mCurrentVideo = newVideo;
    }

    @Subscribe
    public void onMediaPlayStateChanged(PlayStateEvent event) {
        // Playing only hides ads; showing them again happens through showNativeAds.
        if (event.isPlaying()) {
            releaseNativeAds();
        }
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent event) {
        if (!event.isLoading()) {
            // noAnim set resets zoom to 1 before the layout for the new video.
            setScale(mScaleType, true, false);
            mTextureView.setAlpha(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FLOAT_PERMISSION) {
            // Only the overlay permission request sets the flag; the permission itself is checked
            // when the activity restarts.
            getFloatPermissionRestart = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The checker's flag is cleared so it is used once; after 500 ms the real overlay
        // permission is checked, and getFloatPermissionRestart stays set if it is still missing.
        if (getFloatPermissionRestart && FloatWindowPermissionChecker.isPermissionGranted()) {
            FloatWindowPermissionChecker.setPermissionGranted(false);
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FloatWindowPermissionChecker.hasOverlayPermission(VideoPlayActivity.this)) {
                        VideoPlayController.getInstance().showFloatingWindow();
                        getFloatPermissionRestart = false;
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        // In mode 1 a playing video marks itself for restart in onResume; the player is paused
        // either way.
        if (VideoPlayController.getInstance().getMediaInfo().getMode() == 1) {
            if (VideoPlayController.getInstance().isPlaying()) {
                mAutoStartWhenSurfaceCreated = true;
            }
            VideoPlayController.getInstance().pausePlayer();
        }
        setBeforeOperationalPlayerState(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed so a later resume after a pause that was not playing does not start
        // playback.
        if (VideoPlayController.getInstance().getMediaInfo().getMode() == 1 && mAutoStartWhenSurfaceCreated) {
            mAutoStartWhenSurfaceCreated = false;
            VideoPlayController.getInstance().playCurrent();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOverlayController.onConfigurationChanged(newConfig);
        // Relays out after rotation with the same scale type, keeping the current zoom and showing
        // no tip.
        setScale(mScaleType, false, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and set speed mode instead of changing volume: up passes true,
        // down passes false.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            this.mOverlayController.setSpeedMode(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            this.mOverlayController.setSpeedMode(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * noAnim resets zoom to 1; the layout always uses the stored zoom, and the overlay shows the
     * ratio tip only when showTip is set.
     */
    public void setScale(int scaleType, boolean noAnim, boolean showTip) {
        if (noAnim) {
            this.mZoomScale = 1f;
        }
        this.mScaleType = scaleType;
        VideoScreenHelper.layoutVideoView(this, mTextureView, mCoverSurface, mScaleType, getZoomScale());
        mOverlayController.setRatio(mScaleType, showTip);
    }

    /**
     * Lays out with a temporary zoom without storing it; setZoomScale stores a value for later
     * layouts.
     */
    public void setSurfaceViewZoom(float zoom) {
        VideoScreenHelper.layoutVideoView(this, mTextureView, mCoverSurface, mScaleType, zoom);
    }


    public float getZoomScale() {
        return mZoomScale;
    }

    public void setZoomScale(float zoomScale) {
        this.mZoomScale = zoomScale;
    }

    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    /**
     * Toggles the dark cover over the video; getNightMode reads the same visibility.
     */
    public void setNightMode() {
        if (mCoverSurface.getVisibility() == View.VISIBLE) {
            mCoverSurface.setVisibility(View.GONE);
        } else {
            mCoverSurface.setVisibility(View.VISIBLE);
        }
    }


    public boolean getNightMode() {
        return mCoverSurface.getVisibility() == View.VISIBLE;
    }

    public void showSubtitle() {
        mOverlayController.hideControls();
    }

    public int getScale() {
        return mScaleType;
    }

    /**
     * The first guide replaces the controller container with no back stack entry, so back does not
     * pop it.
     */
    public void startPlayGuide1() {
        BaseFragment fragment = FragmentVideoPlayGuide1.create();
        startFragment(fragment, false);
    }

    public void startPlayGuide2(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Same container and tag scheme as startFragment, never placed on the back stack.
        transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * With add set the fragment goes on the back stack, which onBackPressed pops first;
     * commitAllowingStateLoss lets it commit even after state has been saved, losing it on
     * restore.
     */
    public void startFragment(BaseFragment fragment, boolean add) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        if (add) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void closePlayGuide() {
        // Removes whichever fragment sits in the controller container, if any.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public boolean getBeforeOperationalPlayerState() {
        return this.beforeOperationalPlayerState;
    }

    public void setBeforeOperationalPlayerState(boolean state) {
        this.beforeOperationalPlayerState = state;
    }

    /**
     * The parent hides at once; the release is posted to the container's queue and happens only if
     * the parent was visible.
     */
    public void releaseNativeAds() {
        if (mNativeAdsContainerParent.getVisibility() == View.VISIBLE) {
            mNativeAdsContainerParent.setVisibility(View.GONE);
            mNativeAdsContainer.post(new Runnable() {
                @Override
                public void run() {
                    mNativeAdsContainer.release();
                }
            });

        }
    }

    /**
     * The container shows its content, and the parent becomes visible only if a child was actually
     * added.
     */
    public void showNativeAds() {
        mNativeAdsContainer.post(new Runnable() {
            @Override
            public void run() {
                mNativeAdsContainer.show();
                if (mNativeAdsContainer.getChildCount() > 0) {
                    mNativeAdsContainerParent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void finish() {
        // In mode 1 the controller gets an empty target and is paused, so it no longer renders
        // into this screen's surface after it closes.
        if (VideoPlayController.getInstance().getMediaInfo().getMode() == 1) {
            VideoPlayController.getInstance().setMediaInfo(SurfaceTarget.createEmpty());
            VideoPlayController.getInstance().pausePlayer();
        }
        super.finish();
    }

}
