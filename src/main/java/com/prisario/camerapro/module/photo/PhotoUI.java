/*
 * Runs the photo-capture screen on top of FilterUI. It connects the zoom, exposure and vignette
 * seek bars, the blur overlay, the watermark panel and a draggable floating shutter to the shared
 * CameraController singleton and to the PhotoModule. Taps start a focus, pinches and the zoom bar
 * change zoom, and shutter clicks, long clicks or a delayed tap-to-shoot call back into the module
 * to capture. initControlView reads each camera's capabilities and preferences, lays out the
 * controls through setupResolution, and starts a preview on an IO thread when the controller asks
 * for a size update. The timed-burst close button's tag holds a Boolean that the show and hide
 * paths read.
 */
package com.prisario.camerapro.module.photo;

import app.camera.PhotoUtils;
import app.camera.CameraPreferences;
import app.camera.PreviewLauncher;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import app.camera2.CameraUtils;
import app.effect.FilterManager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Pair;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.camera.watermark.WaterMarkDrawer;
import com.prisario.camera.watermark.WaterMarkInfo;
import com.prisario.camera.watermark.WaterMarkLayout;
import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.control.WatermarkControl;
import com.prisario.camerapro.module.FilterUI;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.views.BlurView;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.ExposureSeekBar;
import com.prisario.camerapro.views.FloatingShutterButton;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.VerticalSeekBar;
import com.prisario.camerapro.views.ZoomSeekBar;
import com.prisario.camerapro.views.rotate.RotateTextView;
import com.prisario.photoeditor.view.gesture.ScaleGestureDetector;
import com.lb.library.DensityUtils;
import com.lb.library.ColorUtils;

import java.nio.IntBuffer;

import adjust.VignetteFilter;
import filter.GpuFilter;
import blur.BlurFilter;

import photo.selfie.beauty.candy.camera.R;

/**
 * One instance receives every seek bar, long click, gesture and focus callback. The SeekBar
 * callbacks tell the three bars apart by comparing references.
 */
public class PhotoUI extends FilterUI implements View.OnLongClickListener, SeekBar.OnSeekBarChangeListener,
        CameraOverlayView.GestureListener, CameraOverlayView.FocusListener {

    /**
     * Container whose foreground frontFlash sets to white and later clears, to light the scene
     * from the screen.
     */
    private FrameLayout mFrameLayout;
    /**
     * onProgressChanged and onScale treat its progress as a fraction of 100, mapped linearly onto
     * zoom from 1.0 to the camera's maximum.
     */
    ZoomSeekBar zoomSeekBar;
    /**
     * setUpExposure gives it ten progress steps per compensation unit. onResetExposureValue puts
     * it back at the midpoint.
     */
    ExposureSeekBar mExposureSeekBar;
    /**
     * Shows the current zoom rounded to one decimal, followed by "x".
     */
    RotateTextView mZoomBtn;
    /**
     * Shown only after setupResolution has placed it relative to the status bar and the preview's
     * top edge.
     */
    private final View mTopTipLayout;
    /**
     * Long press makes this visible. Single taps and setUpExposure hide it again.
     */
    private final TextView mAeAfLockText;
    /**
     * Its tag holds the timed-burst state as a Boolean. updateBurstView and the close click keep
     * that tag in step with the preference.
     */
    private final TextView timedBurstCloseBtn;
    /**
     * Controls vignette strength. Its progress goes to both the camera view and any active
     * VignetteFilter.
     */
    private final VerticalSeekBar mVerticalSeekBar;
    private final BlurView mBlurView;
    /**
     * Sized to match the preview in setupResolution and in onWatermarkSelected, so watermarks line
     * up with the picture.
     */
    private final WaterMarkLayout waterMarkLayout;
    private final WatermarkControl watermarkControl;
    /**
     * Supplied by the activity rather than inflated here. It shares click and long-click handling
     * with the regular shutter.
     */
    private final FloatingShutterButton mFloatingShutterButton;

    /**
     * The order of steps matters. The module is stored before any listener can fire.
     * updateBurstView sets the close button's tag before any code casts it. initControlView runs
     * last, because it positions views that earlier steps looked up.
     */
    public PhotoUI(CameraActivity activity, final PhotoModule module, ViewGroup rootView) {
        super(activity, rootView);
        mPhotoModule = module;
        mFrameLayout = mRootView.findViewById(R.id.frame_layout);
        mCameraView.setCameraListener(module);
        //缩放变焦
        zoomSeekBar = mRootView.findViewById(R.id.zoom_seekbar);
        zoomSeekBar.setOnSeekBarChangeListener(this);

        //曝光补偿
        mExposureSeekBar = mRootView.findViewById(R.id.exposure_seek_bar);
        mExposureSeekBar.setThumb(VectorDrawableCompat.create(activity.getResources(),
                R.drawable.vector_exposure_bar_thumb, null));
        mExposureSeekBar.setOnSeekBarChangeListener(this);


        mOverlayView.setGestureListener(this);
        mOverlayView.setFocusListener(this);
        mOverlayView.setOnCountDownFinishedListener(module);


        mZoomBtn = mRootView.findViewById(R.id.zoom_btn);
        zoomSeekBar.bindText(mZoomBtn);
        // The camera view starts transparent. Later the shot callback in setupResolution keeps it
        // transparent until its 700 ms runnable sets the alpha to 1.
        mCameraView.setAlpha(0);

        setFilterRecyclerView(mRootView);

        mRootView.findViewById(R.id.close_filter).setOnClickListener(this);

        mRootView.findViewById(R.id.top_bar_watermarks).setOnClickListener(this);

        mBurstCountText = mRootView.findViewById(R.id.burst_count_text);
        mTopTipLayout = mRootView.findViewById(R.id.top_tip_layout);
        mAeAfLockText = mRootView.findViewById(R.id.ae_af_lock_text);
        timedBurstCloseBtn = mRootView.findViewById(R.id.timed_burst_close_btn);
        timedBurstCloseBtn.setOnClickListener(this);
        mTimedBurstCountTimeView = mRootView.findViewById(R.id.timed_burst_count_time_view);
        // Casting a null tag to boolean throws NullPointerException, so the tag must be set before
        // cancelCountDown, hiddenViews, showViews or startCountDown read it.
        updateBurstView();

        mShutterBtn.setMode(ShutterButton.ShutterMode.PHOTO);
        mShutterBtn.setImageResource(R.drawable.vector_photo_shutter);
        ImageViewCompat.setImageTintList(mShutterBtn, ColorUtils.createColorStateList(Color.WHITE, 0xccffffff));
        mShutterBtn.setOnLongClickListener(this);

        mRootView.findViewById(R.id.switch_video_btn).setOnClickListener(this);

        mVerticalSeekBar = mRootView.findViewById(R.id.vignette_seekbar);
        mVerticalSeekBar.setOnSeekBarChangeListener(this);
        // When vignette is on, the bar appears and the strength starts at 80. When it is off, the
        // bar keeps its layout visibility.
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        }

        // Initial colour temperature handed to the camera view.
        mCameraView.setColorTemperature(50);

        mBlurView = mRootView.findViewById(R.id.blur_view);
        // Blur overlay callbacks. Changes go to the camera view and, when a BlurFilter is active,
        // to that filter as well, so both stay in step.
        mBlurView.setOnBlurChangedListener(new BlurView.BlurChangedListener() {
            @Override
            public void onBlurCenterChanged(float x, float y) {
                mCameraView.setBlurCenter(x, y);
                GpuFilter filter = mCameraView.getFilter(BlurFilter.class);
                if (filter != null) {
                    ((BlurFilter) filter).setCenter(x, y);
                }
            }

            @Override
            public boolean interceptTouch() {
                return false;
            }

            @Override
            public void onSingleTap(int x, int y) {
                mOverlayView.startFocusAnim(x, y);
                mAeAfLockText.setVisibility(View.GONE);
                startFocus(x, y);
                closeFilterPopup();
                if (!module.getCaptureControl().isBusy()
                        && CameraPreferences.getInstance().isTouchTakeShoot()) {
                    if (moreView != null && !moreView.canShow()) {
                        return;
                    }
                    if (photoResolutionView != null && !photoResolutionView.canShow()) {
                        return;
                    }
                    removeSnap();
                    mRootView.postDelayed(snapRunnable, 1500);
                }
            }

            @Override
            public void onBlurRadiusChanged(int radius) {
                GpuFilter filter = mCameraView.getFilter(BlurFilter.class);
                if (filter != null) {
                    int min = Math.min(mCameraView.getWidth(), mCameraView.getHeight());
                    if (min > 0) {
                        float scale = radius / (float) min;
                        mCameraView.setBlurRadius(scale);
                        ((BlurFilter) filter).setRadius(scale);
                    }
                }
            }
        });
        // Starting radius, in the same normalized units that onBlurRadiusChanged passes.
        mCameraView.setBlurRadius(0.32f);

        waterMarkLayout = mRootView.findViewById(R.id.water_mark_layout);
        // The watermark panel can shoot through startShutter. It measures the bottom offset from
        // the shutter bar's parent. While open it hides both the floating shutter and that bar.
        // Before drawing a selected watermark, it resizes the layer to the preview.
        watermarkControl = new WatermarkControl(mRootView, activity, new WatermarkControl.WatermarkListener() {
            @Override
            public void onShoot() {
                startShutter();
            }

            @Override
            public int getBottomOffset() {
                return ((View) mCameraBtnLayout.getParent()).getHeight();
            }

            @Override
            public void onVisibilityChanged(boolean open) {
                mFloatingShutterButton.setShow(!open);
                ((View) mCameraBtnLayout.getParent()).setVisibility(open ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onWatermarkSelected(WaterMarkInfo info) {
                waterMarkLayout.setLayoutParams(previewLayout.getWidth(), previewLayout.getHeight());
                WaterMarkDrawer.draw(info, waterMarkLayout);
            }
        });
        // Gets the same icon, tint and click handlers as the regular shutter. onClick maps both
        // ids to startShutter.
        mFloatingShutterButton = activity.getFloatingShutterBtn();
        mFloatingShutterButton.setImageResource(R.drawable.vector_photo_shutter);
        ImageViewCompat.setImageTintList(mFloatingShutterButton, ColorUtils.createColorStateList(Color.WHITE, 0xccffffff));
        mFloatingShutterButton.setOnClickListener(this);

        mFloatingShutterButton.setOnLongClickListener(this);
        // Turning dragging on also shows the regular shutter. Turning it off snaps the floating
        // button back to the shutter slot, clears its stuck pressed state and refreshes the
        // shutter function.
        mFloatingShutterButton.setCanDragChangedListener(new FloatingShutterButton.CanDragChangedListener() {
            @Override
            public void onCanDragChanged(boolean canDrag) {
                if (canDrag) {
                    mShutterBtn.setVisibility(View.VISIBLE);
                } else {
                    onFloatingShutterButtonChanged();
                    mFloatingShutterButton.setPressed(false);
                    updateShutterBtnFunction();
                }
            }
        });
        updateShutterBtnFunction();

        // Sets up controls for the camera id saved in preferences.
        initControlView(CameraPreferences.getInstance().getCameraId());
    }

    /**
     * Asks the module to reload controls only when the controller is idle and previewing, its
     * capabilities are available, the activity is not capturing and the view is not stopped. In
     * every other case the request is dropped without notice.
     */
    private void onCameraSwitch() {
        if (!CameraController.getInstance().isBusy()
                && !mActivity.isCapturing()
                && CameraController.getInstance().isPreviewing()
                && CameraController.getInstance().getCapabilities().available
                && !mCameraView.isStop()) {
            mPhotoModule.reloadControlView();
        }
    }

    /**
     * Cancels any pending hide of the exposure controls and shows them. It moves the blur centre
     * to the touch point and resets both focus and exposure. When focusAt reports that a focus
     * started, the zoom bar is hidden. Otherwise notifyFinishFocus is called at once.
     */
    private void startFocus(float x, float y) {
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.setVisibility(View.VISIBLE);
        mBlurView.setCenterPosition((int) x, (int) y);
        CameraController.getInstance().resetFocus();
        mOverlayView.resetExposureValue();
        if (CameraController.getInstance().focusAt(true, x, y,
                mCameraView.getWidth(), mCameraView.getHeight())) {
            zoomSeekBar.setVisibility(View.INVISIBLE);
        } else {
            notifyFinishFocus();
        }
    }

    /**
     * Undoes startCountDown. It restores the shutter function and shows the timed-burst close
     * button again when the tag says timed burst is on.
     */
    @Override
    public void cancelCountDown() {
        super.cancelCountDown();
        updateShutterBtnFunction();
        if ((boolean) timedBurstCloseBtn.getTag()) {
            timedBurstCloseBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 前置摄像头不支持闪光灯时，用白色前景和屏幕亮度补光
     */
    private boolean openFlashDim = false;

    /**
     * Handles a screen flash only when frontCameraId is "1" and the controller reports no flash
     * for it. FLASH_VALUE_ON always qualifies. FLASH_VALUE_AUTO qualifies only when openFlashDim
     * is true. On start the foreground turns white, and on stop it clears. Screen brightness is
     * changed only when HD preview is off. Returns true when a screen flash was applied or
     * removed, otherwise false.
     */
    public boolean frontFlash(boolean started, String frontCameraId, boolean delay) {
        if ("1".equals(frontCameraId)
                && !CameraController.getInstance().getCapabilities().supportsFlash(frontCameraId)) {
            if (started) {
                // Only start calls record delay, so the matching stop call sees the same
                // openFlashDim value and undoes what the start applied.
                openFlashDim = delay;
            }
            String frontFlash = CameraPreferences.getInstance().getFlashState("1");
            if ("FLASH_VALUE_ON".equals(frontFlash) || "FLASH_VALUE_AUTO".equals(frontFlash) && openFlashDim) {
                if (started) {
                    mFrameLayout.setForeground(new ColorDrawable(Color.WHITE));
                    if (!CameraPreferences.getInstance().isHdPreview()) {
                        PhotoUtils.setScreenBrightness(mActivity, true);
                    }
                } else {
                    mFrameLayout.setForeground(null);
                    if (!CameraPreferences.getInstance().isHdPreview()) {
                        PhotoUtils.setScreenBrightness(mActivity, false);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.photo_module;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public WaterMarkLayout getWaterMarkLayout() {
        return waterMarkLayout;
    }

    public WatermarkControl getWatermarkControl() {
        return watermarkControl;
    }

    /**
     * Hides the top and bottom controls and turns off dragging and pinch zoom. When the floating
     * shutter can drag, its current margins are saved first so onFloatingShutterButtonChanged can
     * restore them later.
     */
    public void hiddenViews() {
        mTopBar.setVisibility(View.INVISIBLE);
        mCameraBtnLayout.setVisibility(View.INVISIBLE);
        if ((boolean) timedBurstCloseBtn.getTag()) {
            timedBurstCloseBtn.setVisibility(View.GONE);
        }
        mFloatingShutterButton.setEnableDrag(false);
        mOverlayView.setIsZoomSupport(false);
        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        if (mFloatingShutterButton.canDrag()) {
            floatingActionButtonPosition = new Pair<>(params.getMarginStart(), params.topMargin);
        }
        // Centres the button horizontally. For example, a 1080 px screen and a 200 px button give
        // a start margin of (1080 - 200) / 2 = 440.
        params.setMarginStart((App.screenWidth - size) / 2);
        // Places the button's bottom edge cameraBtnPaddingBottom above the screen bottom, matching
        // the shutter slot.
        params.topMargin = App.screenHeight - cameraBtnPaddingBottom - size;
        mFloatingShutterButton.setCanDrag(false);
        // When the hold-shutter function is off, the regular shutter is hidden and the centred
        // floating button takes its place. When it is on, the floating button is made visible.
        if (!CameraPreferences.getInstance().isHoldShutterButtonFunction()) {
            mShutterBtn.setVisibility(View.INVISIBLE);
        } else {
            mFloatingShutterButton.setVisibility(View.VISIBLE);
        }
        mFloatingShutterButton.setLayoutParams(params);

        closeFilterPopup();
    }

    /**
     * Removing the pending runnable keeps a delayed hide from firing later.
     */
    public void hideExposureLayout() {
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs in this order: exposure range, zoom, flash button, resolution button, preview layout,
     * and finally a preview restart if the controller needs one.
     */
    public void initControlView(String id) {
        setUpExposure(id);
        float maxZoom = camera2Info.getMaxZoom(id);
        // Zoom is offered only when the camera can zoom past 1.0. Each setup resets the zoom to
        // 1.0x.
        if (maxZoom > 1.0) {
            zoomSeekBar.postCallbacks(0);
            mZoomBtn.setText("1.0x");
            CameraController.getInstance().setZoom(1.0f);
            mOverlayView.setIsZoomSupport(true);
            zoomSeekBar.setMaxSpaces(maxZoom);
        } else {
            mOverlayView.setIsZoomSupport(false);
        }
        String flashMode = CameraPreferences.getInstance().getFlashState(id);
        setupFlashButton(flashMode);

        View resolutionSpace = mRootView.findViewById(R.id.resolution_space);
        // The resolution button and its spacer appear only when the camera reports at least one
        // resolution.
        if (camera2Info.getResolutionCount(id) > 0) {
            mResolutionBtn.setVisibility(View.VISIBLE);
            resolutionSpace.setVisibility(View.VISIBLE);
        } else {
            mResolutionBtn.setVisibility(View.GONE);
            resolutionSpace.setVisibility(View.GONE);
        }

        Size photoSize = CameraPreferences.getInstance().getPhotoSize(id, false);
        // Width over height of the saved photo size. For example, 4000x3000 gives 1.333, which
        // picks the 4:3 layout.
        float sizeRatio = (float) photoSize.getWidth() / photoSize.getHeight();
        setupResolution(sizeRatio);

        // beginSizeUpdate marks the update as started before the IO task runs. The task picks the
        // preview size closest to the photo ratio and starts the preview with both sizes.
        if (CameraController.getInstance().needsSizeUpdate()) {
            CameraController.getInstance().beginSizeUpdate();
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    // 按照片比例选择预览尺寸
                    Size size = CameraUtils.chooseBestSize(camera2Info.getSizes(id), sizeRatio);
                    CameraController.getInstance().startPreview(
                            size.getWidth(), size.getHeight(), photoSize.getWidth(), photoSize.getHeight());
                }
            });
        }
    }

    /**
     * Routes clicks by view id. The resolution popup opens only when it does not exist yet or its
     * canShow returns true.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_setting) {
            SettingActivity.open(mActivity, mPhotoModule.getModuleNameRes());
        } else if (id == R.id.top_bar_flash) {
            onClickFlash();
        } else if (id == R.id.top_bar_resolution) {
            if (photoResolutionView == null || photoResolutionView.canShow()) {
                closeFilterPopup();
                onClickResolution(v, false);
            }
        } else if (id == R.id.top_bar_timer) {
            onTimerClick();
        } else if (id == R.id.top_bar_more) {
            onClickMore(v);
        } else if (id == R.id.close_filter) {
            onCloseFilter();
        } else if (id == R.id.floating_shutter_button || id == R.id.shutter_btn) {
            startShutter();
        } else if (id == R.id.timed_burst_close_btn) {
            // Turns timed burst off and clears the tag, so later show paths keep the button
            // hidden.
            CameraPreferences.getInstance().setTimeBurst(false);
            timedBurstCloseBtn.setVisibility(View.GONE);
            timedBurstCloseBtn.setTag(false);
        } else if (id == R.id.switch_video_btn) {
            mActivity.startModule(ModuleType.VIDEO);
        } else if (id == R.id.gallery_btn) {
            PreviewLauncher.openLastPhotoPreview(mActivity);
        } else if (id == R.id.switch_camera_btn) {
            onCameraSwitch();
        } else if (id == R.id.filter_btn) {
            popupFilter();
        } else if (id == R.id.top_bar_watermarks) {
            closeFilterPopup();
            watermarkControl.pop();
        }
    }

    @Override
    public void onFilterViewVisibilityChanged(boolean visible) {
    }

    /**
     * Opens the filter list only when no capture is running, no countdown is active and the list
     * is not already showing.
     */
    @Override
    public void onFlingOpenFilter() {
        if (!mPhotoModule.getCaptureControl().isBusy()
                && isCountDownFinish()
                && !isFilterRecyclerViewVisible()) {
            popupFilter();
        }
    }

    @Override
    public void onFlingSwitchCamera() {
        // The swipe is ignored while a capture is running. onCameraSwitch applies its own further
        // checks.
        if (!mPhotoModule.getCaptureControl().isBusy()) {
            onCameraSwitch();
        }
    }

    /**
     * Reads the draggable preference. When dragging is off, the button is centred in the shutter
     * slot and the regular shutter is hidden. When it is on, the button goes back to the position
     * saved by hiddenViews. With no saved position, it goes 16 dp from the end edge, centred at
     * 45% of the screen height.
     */
    public void onFloatingShutterButtonChanged() {
        boolean draggable = CameraPreferences.getInstance().isFloatingShutterButton();
        mFloatingShutterButton.setCanDrag(draggable);
        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        if (!draggable) {
            params.setMarginStart((App.screenWidth - size) / 2);
            params.topMargin = App.screenHeight - cameraBtnPaddingBottom - size;
            mShutterBtn.setVisibility(View.INVISIBLE);
        } else {
            if (floatingActionButtonPosition != null) {
                params.setMarginStart(floatingActionButtonPosition.first);
                params.topMargin = floatingActionButtonPosition.second;
            } else {
                params.setMarginStart(App.screenWidth - size - DensityUtils.dp2px(mActivity, 16));
                // For example, a 2340 px screen with a 200 px button gives 2340 * 0.45 - 100 =
                // 953.
                params.topMargin = (int) (App.screenHeight * 0.45f - size / 2);
            }
            mShutterBtn.setVisibility(View.VISIBLE);
        }
        mFloatingShutterButton.setLayoutParams(params);
    }

    /**
     * Reapplies localized strings that this class set itself, after the parent's refresh.
     */
    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        updateFilterList();
        watermarkControl.updateTitle();
        timedBurstCloseBtn.setText(R.string.setting_timed_burst_primary_text);
        mAeAfLockText.setText(R.string.ae_af_lock);
    }

    @Override
    public void onLockExposureStart() {
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
    }

    @Override
    public boolean onLongClick(View v) {
        if (CameraPreferences.getInstance().isHoldShutterButtonFunction()) {
            return false;
        }
        hideExposureLayout();
        if (isFilterRecyclerViewVisible()) {
            popupFilter();
        }
        mPhotoModule.captureFromView(v);
        return true;
    }

    @Override
    public void onLongPress(float x, float y) {
        mAeAfLockText.setVisibility(View.VISIBLE);
        startFocus(x, y);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == mExposureSeekBar) {
            if (fromUser) {
                // Integer division turns ten progress steps into one unit, so progress 37 passes
                // 3. The theme then follows the value read back from the controller.
                CameraController.getInstance().setExposureCompensation(progress / 10);
                int exposureValue = CameraController.getInstance().getExposureCompensation();
                mExposureSeekBar.updateTheme(exposureValue == 0);
            }
        } else if (seekBar == zoomSeekBar) {
            if (fromUser) {
                float max = CameraController.getInstance().getCapabilities()
                        .getMaxZoom(CameraController.getInstance().getCameraId());
                // Maps progress linearly onto the zoom range. For example, with max 8, progress 50
                // gives 0.5 * 7 + 1 = 4.5. The label shows the zoom the controller actually
                // applied, rounded to one decimal, so 4.46 shows as 4.5x.
                float zoom = progress / 100.0f * (max - 1.0f) + 1.0f;
                float realZoom = CameraController.getInstance().setZoom(zoom);
                mZoomBtn.setText(Math.round(realZoom * 10) / 10.0f + "x");
            }
        } else if (seekBar == mVerticalSeekBar) {
            mCameraView.setVignetteParameter(progress);
            GpuFilter filter = mCameraView.getFilter(VignetteFilter.class);
            if (filter != null) {
                ((VignetteFilter) filter).setValue(progress);
            }
        }
    }

    @Override
    public void onResetExposureValue() {
        int max = mExposureSeekBar.getMax();
        mExposureSeekBar.setProgress(max / 2);
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        if (!mPhotoModule.getCaptureControl().isBusy()) {
            float max = camera2Info.getMaxZoom(
                    CameraController.getInstance().getCameraId());
            float realZoom = CameraController.getInstance().scaleZoom(detector.getScaleFactor());
            mZoomBtn.setText(Math.round(realZoom * 10) / 10.0f + "x");
            zoomSeekBar.setProgress((int) ((realZoom - 1.0f) / (max - 1.0f) * 100.0f));
        }
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {
        if (!mPhotoModule.getCaptureControl().isBusy()) {
            closeFilterPopup();
            zoomSeekBar.removeCallbacks();
            zoomSeekBar.setVisibility(View.VISIBLE);
            mExposureWrap.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (!mPhotoModule.getCaptureControl().isBusy()) {
            zoomSeekBar.postCallbacks(2500);
        }
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        if (!closeFilterPopup() && !watermarkControl.hidden()) {
            mOverlayView.startFocusAnim(x, y);
            if (!isCountDownFinish()) {
                cancelCountDown();
                mPhotoModule.dispatchCapture(mActivity.getPictureMode() != CameraActivity.pictureModes[0]);
            } else {
                mAeAfLockText.setVisibility(View.GONE);
                startFocus(x, y);
                closeFilterPopup();
                // Tap-to-shoot works as in the blur overlay's onSingleTap. The early returns also
                // skip scheduling the exposure hide that follows.
                if (!mPhotoModule.getCaptureControl().isBusy()
                        && CameraPreferences.getInstance().isTouchTakeShoot()) {
                    if (moreView != null && !moreView.canShow()) {
                        return;
                    }
                    if (photoResolutionView != null && !photoResolutionView.canShow()) {
                        return;
                    }
                    removeSnap();
                    mRootView.postDelayed(snapRunnable, 1500);
                }
                mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
                mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == mExposureSeekBar) {
            mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        } else if (seekBar == zoomSeekBar) {
            zoomSeekBar.removeCallbacks();
            zoomSeekBar.setVisibility(View.VISIBLE);
            mExposureWrap.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == mExposureSeekBar) {
            mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
            if (mExposureSeekBar.isThemeColor()) {
                mExposureWrap.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExposureSeekBar.updateTheme(false);
                        mExposureSeekBar.invalidate();
                    }
                }, 500);
                mOverlayView.stopExposure();
            }
        } else if (seekBar == zoomSeekBar) {
            zoomSeekBar.postCallbacks(2500);
        }
    }

    @Override
    public void popupFilter() {
        zoomSeekBar.setVisibility(View.INVISIBLE);
        hideExposureLayout();
        watermarkControl.hidden();
        super.popupFilter();
    }

    /**
     * Only works because snapRunnable is a single shared instance, which removeCallbacks matches
     * by identity.
     */
    public void removeSnap() {
        mRootView.removeCallbacks(snapRunnable);
    }

    @Override
    protected void setFilter(final GpuFilter filter) {
        mCameraView.setFilter(filter);
        final GpuFilter currentFilter = FilterManager.getInstance().getCurrentFilter();
        if (Thread.currentThread() == Looper.getMainLooper().getThread() && mFilterBtn != null) {
            mFilterBtn.setImageResource(filter == currentFilter ? R.drawable.vector_filter : R.drawable.vector_filter_selected);
        } else {
            mCameraView.post(new Runnable() {
                @Override
                public void run() {
                    if (mFilterBtn != null) {
                        mFilterBtn.setImageResource(filter == currentFilter ? R.drawable.vector_filter : R.drawable.vector_filter_selected);
                    }
                }
            });
        }
    }

    /**
     * A maximum of 0 or less means the camera has no exposure compensation, so the controls are
     * hidden. Otherwise the bar gets ten steps per unit. For example, a range of -12 to 12 gives
     * max 240.
     */
    public void setUpExposure(String id) {
        int max = camera2Info.getMaxExposure(id);
        int min = camera2Info.getMinExposure(id);
        mOverlayView.supportExposure(max > 0);
        if (max > 0) {
            mExposureSeekBar.setMax((max - min) * 10);
            mOverlayView.resetExposureValue();
        } else {
            mExposureWrap.setVisibility(View.GONE);
        }
        mOverlayView.setLockFocus(false);
        // runOnUiThread runs the block immediately on the main thread and posts it otherwise.
        // Either way, the focus box and lock label are cleared on the UI thread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mOverlayView.cancelFocus(false);
                mAeAfLockText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Refreshes the flash button from the saved state. Outside the first picture mode, the
     * controller's flash is forced off while the button still shows the saved state.
     */
    public void setWhichCollage(int which) {
        mOverlayView.setWhich(which);
        String id = CameraController.getInstance().getCameraId();
        String flashMode = CameraPreferences.getInstance().getFlashState(id);
        setupFlashButton(flashMode);
        if (mActivity.getPictureMode() != CameraActivity.pictureModes[0]) {
            CameraController.getInstance().setFlashMode("FLASH_VALUE_OFF", false);
        } else {
            CameraController.getInstance().setFlashMode(flashMode, false);
        }
    }

    /**
     * Chooses the preview size and stacks the bottom controls from the photo ratio. The ratio is
     * compared exactly against 1, 4f/3 and 16f/9. Any other ratio is treated as full screen, using
     * screen height over width instead, for example 2340/1080 ≈ 2.17.
     */
    public void setupResolution(float sizeRatio) {
        FrameLayout.LayoutParams previewParams = resetPreviewLayoutParams();

        int shutterButtonSize = mActivity.getShutterBtnDefaultHeight();
        if (sizeRatio == 1) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution1x1);
            calculate1X1Rate(previewParams, shutterButtonSize);
        } else if (sizeRatio == 4f / 3) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution4x3);
            calculate4X3Rate(previewParams, shutterButtonSize);
        } else if (sizeRatio == 16f / 9) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution16x9);
            calculate16X9Rate(previewParams);
        } else {
            sizeRatio = (float) App.screenHeight / App.screenWidth;
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_full);
        }
        float remainDisposableSpace = calculateRemainDisposableSpace(screenRate, shutterButtonSize);
        cameraBtnPaddingBottom = updateShutterLayout(remainDisposableSpace);

        // A negative remaining space counts as 0. Every bottom margin below builds on this value
        // plus 24 dp.
        int bottomSpace = (int) ((remainDisposableSpace > 0 ? remainDisposableSpace : 0)
                + DensityUtils.dp2px(mActivity, 24));

        previewParams.width = App.screenWidth;
        // Preview spans the screen width. For example, 1080 px at 4:3 gives a height of 1440 px.
        previewParams.height = (int) (previewParams.width * sizeRatio);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                mExposureWrap.getLayoutParams();
        // Controls stack upward from the shutter: the zoom bar directly above it, the exposure
        // controls 16 dp higher, and the zoom button 50 dp above the shutter.
        layoutParams.bottomMargin = bottomSpace + shutterButtonSize + DensityUtils.dp2px(mActivity, 16);
        mExposureWrap.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) zoomSeekBar.getLayoutParams();
        params.bottomMargin = bottomSpace + shutterButtonSize;
        zoomSeekBar.setLayoutParams(params);

        FrameLayout.LayoutParams zoomLayoutParams = (FrameLayout.LayoutParams) mZoomBtn.getLayoutParams();
        zoomLayoutParams.bottomMargin = bottomSpace + shutterButtonSize + DensityUtils.dp2px(mActivity, 50);
        mZoomBtn.setLayoutParams(zoomLayoutParams);

        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        // The anchor is the centre of the shutter slot. That slot depends on
        // cameraBtnPaddingBottom, set just above.
        mFloatingShutterButton.setAncherPosition(App.screenWidth / 2, App.screenHeight - cameraBtnPaddingBottom - size / 2);
        if (!mFloatingShutterButton.canDrag()) {
            marginLayoutParams.setMarginStart((App.screenWidth - size) / 2);
            marginLayoutParams.topMargin = App.screenHeight - cameraBtnPaddingBottom - size;
        } else if (marginLayoutParams.getMarginStart() == 0 && marginLayoutParams.topMargin == 0) {
            marginLayoutParams.setMarginStart(App.screenWidth - size - DensityUtils.dp2px(mActivity, 16));
            marginLayoutParams.topMargin = (int) (App.screenHeight * 0.45f - size / 2);
        }

        mFloatingShutterButton.setLayoutParams(marginLayoutParams);

        FrameLayout.LayoutParams burstLayoutParams = (FrameLayout.LayoutParams) mBurstCountText.getLayoutParams();
        burstLayoutParams.bottomMargin = layoutParams.bottomMargin + DensityUtils.dp2px(mActivity, 26);
        // The burst text's tag stores the exposure controls' bottom margin. The burst text itself
        // sits 26 dp above them.
        mBurstCountText.setTag((int) layoutParams.bottomMargin);
        mBurstCountText.setLayoutParams(burstLayoutParams);

        waterMarkLayout.setLayoutParams(previewParams.width, previewParams.height);

        mBlurView.setVisibility(CameraPreferences.getInstance().isBlurEnabled() ? View.VISIBLE : View.INVISIBLE);

        // Grabs a frame from the camera view to hide the relayout. On the UI thread, a visible
        // view is copied into an ARGB_8888 bitmap for the activity to show blurred, and the view
        // is made transparent. While the view is still transparent, as on the first setup, the
        // bitmap stays null.
        mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer intBuffer, final int width, final int height) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        if (mCameraView.getAlpha() != 0) {
                            mCameraView.setAlpha(0);
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(intBuffer);
                        }
                        mActivity.setBlurBitmap(bitmap, previewParams, true);
                        previewLayout.setLayoutParams(previewParams);

                        // Posted so that previewLayout has been laid out before its top is read.
                        mCameraView.post(new Runnable() {
                            @Override
                            public void run() {
                                int top = previewLayout.getTop();
                                int statusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTopTipLayout.getLayoutParams();
                                // The tip goes 6 dp below the status bar when the preview's top is
                                // above the status bar or more than 1.5 tip heights below it.
                                // Otherwise it goes 12 dp below the preview's top. For example,
                                // with a 72 px status bar and a 60 px tip, tops from 72 to 162
                                // follow the preview.
                                if (top < statusBarHeight || top > statusBarHeight + mTopTipLayout.getHeight() * 1.5f) {
                                    layoutParams.topMargin = statusBarHeight + DensityUtils.dp2px(mActivity, 6);
                                } else {
                                    layoutParams.topMargin = top + DensityUtils.dp2px(mActivity, 12);
                                }
                                mTopTipLayout.setLayoutParams(layoutParams);
                                mTopTipLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // After 700 ms, filters are rebuilt and the camera view is revealed,
                        // replacing the placeholder.
                        mCameraView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCameraView.updateGroupFilter();
                                mCameraView.setAlpha(1);
                            }
                        }, 700);
                    }
                });
            }
        });
    }

    /**
     * Reverses hiddenViews. Pinch zoom comes back only when the camera can zoom, and
     * onFloatingShutterButtonChanged restores the button position saved earlier.
     */
    public void showViews() {
        mTopBar.setVisibility(View.VISIBLE);
        mCameraBtnLayout.setVisibility(View.VISIBLE);
        if ((boolean) timedBurstCloseBtn.getTag()) {
            timedBurstCloseBtn.setVisibility(View.VISIBLE);
        }
        mFloatingShutterButton.setEnableDrag(true);
        if (camera2Info.getMaxZoom(CameraController.getInstance().getCameraId()) > 1.0) {
            mOverlayView.setIsZoomSupport(true);
        }
        onFloatingShutterButtonChanged();
        updateShutterBtnFunction();
    }

    @Override
    public void startCountDown(int delay) {
        watermarkControl.hidden();
        super.startCountDown(delay);
        if (mFloatingShutterButton.getVisibility() == View.VISIBLE) {
            mFloatingShutterButton.setVisibility(View.INVISIBLE);
        }
        closeFilterPopup();
        if ((boolean) timedBurstCloseBtn.getTag()) {
            timedBurstCloseBtn.setVisibility(View.GONE);
        }
    }

    public void startShutter() {
        // Ignored while the controller is busy. Otherwise it records the click time after asking
        // the module to capture.
        if (!CameraController.getInstance().isBusy()) {
            mPhotoModule.requestCapture();
            mActivity.updateCLickShutterTime();
        }
    }

    @Override
    public void uiRotate(int rotation, boolean animation) {
        super.uiRotate(rotation, animation);
        mZoomBtn.uiRotate(rotation, animation);
        // The watermark layer is rotated within the current preview dimensions so it stays inside
        // the frame.
        waterMarkLayout.setRotation(rotation, previewLayout.getWidth(), previewLayout.getHeight());
    }

    public void updateBlur() {
        // Enabling blur resets both the overlay and the camera view's blur state.
        boolean isBlurEnabled = CameraPreferences.getInstance().isBlurEnabled();
        mBlurView.setVisibility(isBlurEnabled ? View.VISIBLE : View.INVISIBLE);
        if (isBlurEnabled) {
            mBlurView.reset();
            mCameraView.resetBlur();
        }
    }

    public void updateBurstView() {
        // Shows or hides the close button and countdown view, and records the state in the tag
        // that other methods read.
        boolean timeBurstEnable = CameraPreferences.getInstance().isTimeBurst();
        if (timeBurstEnable) {
            timedBurstCloseBtn.setVisibility(View.VISIBLE);
            mTimedBurstCountTimeView.setVisibility(View.VISIBLE);
        } else {
            timedBurstCloseBtn.setVisibility(View.GONE);
            mTimedBurstCountTimeView.setVisibility(View.INVISIBLE);
        }
        timedBurstCloseBtn.setTag(timeBurstEnable);
    }

    public void updateFilter() {
        mCameraView.updateGroupFilter();
    }

    /**
     * Posted 1500 ms after a tap when tap-to-shoot is on. It is held in one field so removeSnap
     * can cancel it.
     */
    private final Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            mPhotoModule.requestCapture();
        }
    };

    /**
     * Shared instance, so every removeCallbacks call cancels the same pending hide.
     */
    private final Runnable hideExposureLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            mExposureWrap.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Enabling vignette shows the bar and resets the strength to 80. Disabling it only hides the
     * bar.
     */
    public void updateVignette() {
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        } else {
            mVerticalSeekBar.setVisibility(View.GONE);
        }
    }

    private PhotoModule mPhotoModule;
    /**
     * Its tag holds the exposure controls' bottom margin, set by setupResolution.
     */
    public TextView mBurstCountText;

    /**
     * Filled by updateShutterLayout in setupResolution. It sets how far above the screen bottom
     * the shutter slot ends.
     */
    private int cameraBtnPaddingBottom;
    /**
     * Null until hiddenViews saves the dragged position. onFloatingShutterButtonChanged restores
     * it.
     */
    private Pair<Integer, Integer> floatingActionButtonPosition;
    public TextView mTimedBurstCountTimeView;
}
