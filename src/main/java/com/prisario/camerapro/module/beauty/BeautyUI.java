/*
 * Drives the beauty camera screen by wiring the preview, overlay, seek bars, blur view and two
 * shutter buttons to a BeautyModule and to the shared CameraController singleton. Gestures and
 * seek-bar events arrive through the listener callbacks. They become focus, exposure, zoom, blur,
 * vignette and beauty-level changes, which are pushed both to the controller and to the GPU
 * filters on the camera view. Beauty levels are held per camera in two int fields and saved to
 * CameraPreferences when the beauty bar is released. initControlView runs at the end of
 * construction: it reloads preferences and calls setupResolution, which lays out the preview and
 * the controls and fades the preview back in after a snapshot-based transition. Runnables posted
 * with delays on specific views hide the exposure and beauty bars automatically and fire the
 * touch-to-shoot capture.
 */
package com.prisario.camerapro.module.beauty;

import app.camera.PhotoUtils;
import app.camera.CameraPreferences;
import app.camera.PreviewLauncher;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import app.camera2.CameraUtils;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.camera.view.BeautySeekBar;
import com.prisario.camera.view.visible.VisibleChangedListener;
import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.module.CommonUI;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.views.BlurView;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.ExposureSeekBar;
import com.prisario.camerapro.views.FloatingShutterButton;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.VerticalSeekBar;
import com.prisario.camerapro.views.ZoomSeekBar;
import com.prisario.camerapro.views.rotate.RotateImageView;
import com.prisario.camerapro.views.rotate.RotateTextView;
import com.prisario.photoeditor.view.gesture.ScaleGestureDetector;
import com.lb.library.DensityUtils;
import com.lb.library.ColorUtils;

import java.nio.IntBuffer;

import adjust.VignetteFilter;
import filter.GpuFilter;
import beauty.BeautyFilter;
import blur.BlurFilter;

import photo.selfie.beauty.candy.camera.R;

public class BeautyUI extends CommonUI implements
    View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, CameraOverlayView.GestureListener, CameraOverlayView.FocusListener {

    /**
     * Its range is ten steps per exposure-compensation unit (see setUpExposure), so progress / 10
     * gives the compensation index.
     */
    ExposureSeekBar mExposureSeekBar;
    RotateTextView mZoomBtn;
    ZoomSeekBar zoomSeekBar;
    View mBeautySeekBarWrap;
    /**
     * Both defaults of 40 are replaced from CameraPreferences in initControlView. Camera id "0"
     * uses backBeautyParam; every other id uses frontBeautyParam.
     */
    private int frontBeautyParam = 40;
    private int backBeautyParam = 40;
    private BeautyFilter mCurrentFilter;
    private BeautyModule mBeautyModule;
    private final TextView mAeAfLockText;
    private RotateImageView mBeautyAdjustBtn;
    /**
     * Set by setupResolution from updateShutterLayout. The fixed (non-floating) shutter position
     * in onFloatingShutterButtonChanged and setupResolution subtracts it from the screen height,
     * so setupResolution must run first.
     */
    private int cameraBtnPaddingBottom;
    BeautySeekBar mBeautySeekBar;
    private FrameLayout mFrameLayout;
    private final VerticalSeekBar mVerticalSeekBar;
    private final BlurView mBlurView;
    private final FloatingShutterButton mFloatingShutterButton;

    /**
     * Listeners are registered before initControlView runs at the end, because that call sets
     * progress values and layout that the callbacks and layout code depend on.
     */
    public BeautyUI(CameraActivity activity, BeautyModule module, ViewGroup viewGroup) {
        super(activity, viewGroup);
        mBeautyModule = module;
        mFrameLayout = mRootView.findViewById(R.id.frame_layout);
        mCameraView.setCameraListener(module);
        // One BeautyFilter instance is kept for the life of the UI, and every beauty-level change
        // goes through it, both from the seek bar and from initControlView.
        mCurrentFilter = new BeautyFilter(activity, R.drawable.filter_thumb_people1);
        updateFilter();
        zoomSeekBar = mRootView.findViewById(R.id.zoom_seekbar);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        // The zoom bar and the beauty bar wrapper share screen space, so showing either one hides
        // the other.
        zoomSeekBar.setOnVisiableChangedListener(new VisibleChangedListener() {
            @Override
            public void onVisibleChanged() {
                mBeautySeekBarWrap.setVisibility(zoomSeekBar.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mExposureSeekBar = mRootView.findViewById(R.id.exposure_seek_bar);
        mExposureSeekBar.setThumb(
            VectorDrawableCompat.create(
                activity.getResources(), R.drawable.vector_exposure_bar_thumb, null));
        mExposureSeekBar.setOnSeekBarChangeListener(this);
        mBeautySeekBarWrap = mRootView.findViewById(R.id.beauty_seek_bar_wrap);
        mBeautyAdjustBtn = mRootView.findViewById(R.id.beauty_adjust_btn);
        mBeautyAdjustBtn.setOnClickListener(this);
        mBeautySeekBar = mRootView.findViewById(R.id.beauty_seek_bar);
        mBeautySeekBar.setOnSeekBarChangeListener(this);
        mBeautySeekBar.setMax(100);
        mOverlayView.setGestureListener(this);
        mOverlayView.setFocusListener(this);
        mOverlayView.setOnCountDownFinishedListener(module);

        mAeAfLockText = mRootView.findViewById(R.id.ae_af_lock_text);

        mZoomBtn = mRootView.findViewById(R.id.zoom_btn);
        zoomSeekBar.bindText(mZoomBtn);

        // The preview starts fully transparent. The delayed runnable queued by setupResolution's
        // takeShot callback makes it visible again after filters are applied.
        mCameraView.setAlpha(0f);

        mVerticalSeekBar = mRootView.findViewById(R.id.vignette_seekbar);
        mVerticalSeekBar.setOnSeekBarChangeListener(this);
        // When vignette is enabled, its bar is shown and the preview starts at a vignette
        // parameter of 80, the same default that updateVignette uses.
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        }

        mBlurView = mRootView.findViewById(R.id.blur_view);
        mBlurView.setOnBlurChangedListener(new BlurView.BlurChangedListener() {
            @Override
            public boolean interceptTouch() {
                return false;
            }

            @Override
            public void onSingleTap(int x, int y) {
                mOverlayView.startFocusAnim(x, y);
                mAeAfLockText.setVisibility(View.GONE);
                startFocus(x, y);
                // removeSnap runs before posting, so repeated taps restart the 1.5 s countdown and
                // leave only one pending capture. A shot is not scheduled when moreView or
                // photoResolutionView exists and its canShow() returns false.
                if (CameraPreferences.getInstance().isTouchTakeShoot()) {
                    if (moreView != null && !moreView.canShow()) return;
                    if (photoResolutionView != null && !photoResolutionView.canShow()) return;
                    removeSnap();
                    mRootView.postDelayed(snapRunnable, 1500);
                }
            }

            @Override
            public void onBlurRadiusChanged(int value) {
                // The radius arrives in pixels and is normalised by the shorter preview side. For
                // example, 270 px on a 1080x1440 view gives 270 / 1080 = 0.25. The min > 0 check
                // skips updates before the view has been measured.
                GpuFilter gpuFilter = mCameraView.getFilter(BlurFilter.class);
                if (gpuFilter != null) {
                    int min = Math.min(mCameraView.getWidth(), mCameraView.getHeight());
                    if (min > 0) {
                        float v = value / (float) min;
                        mCameraView.setBlurRadius(v);
                        ((BlurFilter) gpuFilter).setRadius(v);
                    }
                }
            }

            @Override
            public void onBlurCenterChanged(float x, float y) {
                mCameraView.setBlurCenter(x, y);
                GpuFilter gpuFilter = mCameraView.getFilter(BlurFilter.class);
                if (gpuFilter != null) {
                    ((BlurFilter) gpuFilter).setCenter(x, y);
                }
            }
        });
        // Initial normalised blur radius applied to the camera view before any user adjustment.
        mCameraView.setBlurRadius(0.32f);
        mShutterBtn.setMode(ShutterButton.ShutterMode.PHOTO);
        mShutterBtn.setImageResource(R.drawable.vector_photo_shutter);
        ImageViewCompat.setImageTintList(mShutterBtn,
            ColorUtils.createColorStateList(0xFFffffff, 0xCCFFFFFF));
        mShutterBtn.setOnLongClickListener(this);
        mFloatingShutterButton = activity.findViewById(R.id.floating_shutter_button);
        mFloatingShutterButton.setImageResource(R.drawable.vector_photo_shutter);
        ImageViewCompat.setImageTintList(mFloatingShutterButton,
            ColorUtils.createColorStateList(0xFFffffff, 0xCCFFFFFF));
        mFloatingShutterButton.setOnClickListener(this);
        mFloatingShutterButton.setOnLongClickListener(this);
        // When dragging is turned off, the floating button is moved back to the bottom-centre slot
        // and the regular shutter is hidden. When dragging is turned on, both buttons stay
        // visible.
        mFloatingShutterButton.setCanDragChangedListener(new FloatingShutterButton.CanDragChangedListener() {
            @Override
            public void onCanDragChanged(boolean canDrag) {
                if (canDrag) {
                    mShutterBtn.setVisibility(View.VISIBLE);
                } else {
                    //快门按钮放回中下方
                    onFloatingShutterButtonChanged();
                    mFloatingShutterButton.setPressed(false);
                    updateShutterBtnFunction();
                }
            }
        });
        updateShutterBtnFunction();
        initControlView(CameraPreferences.getInstance().getCameraId());
    }

    /**
     * Switching is ignored while the controller is busy, a capture is running, the camera is not
     * ready or disabled, or the preview is stopped. Otherwise the module reloads its controls.
     */
    private void onCameraSwitch() {
        if (!CameraController.getInstance().isBusy()
            && !mActivity.isCapturing()
            && CameraController.getInstance().isCameraReady()
            && CameraController.getInstance().getCapabilities().enabled
            && !mCameraView.isStop()) {
            mBeautyModule.loadControls();
        }
    }

    /**
     * The blur centre follows the focus point, and the exposure value is reset before a new focus
     * request. If focusAt returns false, focus is reported finished at once; if it returns true,
     * the zoom bar is hidden until focus completes.
     */
    private void startFocus(float x, float y) {
        mBlurView.setCenterPosition((int) x, (int) y);
        mOverlayView.resetExposureValue();
        CameraController.getInstance().resetFocus();
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.setVisibility(View.VISIBLE);
        mBeautySeekBar.setVisibility(View.INVISIBLE);
        if (CameraController.getInstance().focusAt(true, x, y, mCameraView.getWidth(), mCameraView.getHeight())) {
            zoomSeekBar.setVisibility(View.INVISIBLE);
        } else {
            notifyFinishFocus();
        }
    }

    @Override
    public void cancelCountDown() {
        super.cancelCountDown();
        updateShutterBtnFunction();
    }

    /**
     * Remembers the setBackLight flag from the last open call, so the matching close call in auto
     * flash mode undoes what the open call did.
     */
    private boolean openFlashDim = false;

    /**
     * Uses the screen as a fill light for a front camera without flash.
     *
     * @return whether the screen fill light is used.
     */
    public boolean frontFlash(boolean open, String cameraId, boolean setBackLight) {
        // Only camera id "1" without hardware flash uses the screen fill light. Because && binds
        // tighter than ||, FLASH_VALUE_ON always qualifies, and FLASH_VALUE_AUTO qualifies only
        // when openFlashDim is set.
        if ("1".equals(cameraId)
            && !CameraController.getInstance().getCapabilities().supportsFlash(cameraId)) {
            if (open) {
                openFlashDim = setBackLight;
            }
            String mode = CameraPreferences.getInstance().getFlashState("1");
            if ("FLASH_VALUE_ON".equals(mode) || "FLASH_VALUE_AUTO".equals(mode) && openFlashDim) {
                if (open) {
                    // A white foreground over the frame layout lights the subject. Screen
                    // brightness is changed too, except in HD preview mode.
                    mFrameLayout.setForeground(new ColorDrawable(0xFFffffff));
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

    public GpuFilter getCurrentFilter() {
        return mCurrentFilter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.beauty_module;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Loads the stored beauty level for the given camera and shows it on the bar, the filter and
     * the icon (plain icon at level 0). It then sets up exposure, zoom, flash, the resolution
     * button and the preview layout, and finally restarts the preview when the controller asks for
     * a size update.
     */
    public void initControlView(String cameraId) {
        backBeautyParam = CameraPreferences.getInstance().getBeautyParam(false);
        frontBeautyParam = CameraPreferences.getInstance().getBeautyParam(true);
        int param = "0".equals(cameraId) ? backBeautyParam : frontBeautyParam;
        mBeautySeekBar.setProgress(param);
        mCurrentFilter.setBeautyLevel(param);
        mBeautyAdjustBtn.setImageResource(param == 0
            ? R.drawable.vector_beauty_icon : R.drawable.vector_beauty_icon_selected);

        setUpExposure(cameraId);
        float maxZoom = camera2Info.getMaxZoom(cameraId);
        // Zoom is offered only when the maximum zoom exceeds 1.0. The seek bar's spacing is
        // derived from that maximum.
        if (maxZoom > 1.0) {
            mZoomBtn.setText("1.0x");
            mOverlayView.setIsZoomSupport(true);
            zoomSeekBar.setMaxSpaces(maxZoom);
        } else {
            mOverlayView.setIsZoomSupport(false);
        }

        setupFlashButton(CameraPreferences.getInstance().getFlashState(cameraId));

        final View resSpace = mRootView.findViewById(R.id.resolution_space);
        // The resolution button and its spacer are shown only when the camera reports at least one
        // picture size.
        if (camera2Info.getPictureSizeCount(cameraId) > 0) {
            mResolutionBtn.setVisibility(View.VISIBLE);
            resSpace.setVisibility(View.VISIBLE);
        } else {
            mResolutionBtn.setVisibility(View.GONE);
            resSpace.setVisibility(View.GONE);
        }

        Size photoSize = CameraPreferences.getInstance().getPhotoSize(cameraId, false);
        // Photo sizes are stored width over height, so a 4000x3000 size gives 1.333..., which
        // matches the 4:3 branch in setupResolution.
        final float aspectRatio = (float) photoSize.getWidth() / photoSize.getHeight();
        setupResolution(aspectRatio);

        if (CameraController.getInstance().needsSizeUpdate()) {
            // beginSizeUpdate is called on the calling thread before the work is queued. Choosing
            // the best preview size and starting the preview then run on an IO thread.
            CameraController.getInstance().beginSizeUpdate();
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    Size[] outputSizes = camera2Info.getOutputSizes(cameraId);
                    Size previewSize = CameraUtils.chooseBestSize(outputSizes, aspectRatio);
                    CameraController.getInstance().startPreview(previewSize.getWidth(), previewSize.getHeight(),
                            photoSize.getWidth(), photoSize.getHeight());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        case R.id.top_bar_setting:
            SettingActivity.open(mActivity, mBeautyModule.getModuleNameRes());
            break;

        case R.id.top_bar_flash:
            onClickFlash();
            break;

        case R.id.top_bar_resolution:
            onClickResolution(v, false);
            break;

        case R.id.top_bar_more:
            onClickMore(v);
            break;

        case R.id.top_bar_timer:
            onTimerClick();
            break;

        case R.id.beauty_adjust_btn:
            popupSeekBar();
            break;

        case R.id.shutter_btn:
        case R.id.floating_shutter_button:
            // Shutter presses from either button are dropped while the controller is busy. Each
            // accepted press records the click time on the activity.
            if (!CameraController.getInstance().isBusy()) {
                mBeautyModule.takePicture();
                mActivity.updateCLickShutterTime();
            }
            break;

        case R.id.switch_camera_btn:
            onCameraSwitch();
            break;

        case R.id.module_name:
            mActivity.startModule(ModuleType.PHOTO);
            break;

        case R.id.gallery_btn:
            PreviewLauncher.openLastPhotoPreview(mActivity);
            break;
        }
    }

    @Override
    public void onFlingOpenFilter() {
    }

    @Override
    public void onFlingSwitchCamera() {
        onCameraSwitch();
    }

    /**
     * Not floating: the button is centred horizontally, with its bottom edge
     * cameraBtnPaddingBottom above the screen bottom, and the regular shutter is hidden. For
     * example, a 1080 px width and a 200 px button give a start margin of 440. Floating: the
     * button sits 16dp from the right edge, centred at 45% of the screen height, and the regular
     * shutter is shown.
     */
    public void onFloatingShutterButtonChanged() {
        boolean isFloating = CameraPreferences.getInstance().isFloatingShutterButton();
        mFloatingShutterButton.setCanDrag(isFloating);
        final int size = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        if (!isFloating) {
            marginLayoutParams.setMarginStart((App.screenWidth - size) / 2);
            marginLayoutParams.topMargin = App.screenHeight - cameraBtnPaddingBottom - size;
            mShutterBtn.setVisibility(View.INVISIBLE);
        } else {
            marginLayoutParams.setMarginStart(App.screenWidth - size - DensityUtils.dp2px(mActivity,16));
            marginLayoutParams.topMargin = (int) (App.screenHeight * 0.45f - size / 2);
            mShutterBtn.setVisibility(View.VISIBLE);
        }
        mFloatingShutterButton.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        mAeAfLockText.setText(R.string.ae_af_lock);
        mBeautySeekBar.setText(mActivity.getString(R.string.beauty_param_adjust_text));
    }

    @Override
    public void onLockExposureStart() {
        // Removing the callback before reposting restarts the 2 s hide timer instead of adding a
        // second one.
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
    }

    @Override
    public boolean onLongClick(View v) {
        // When the hold-shutter preference is set, the long press is not consumed, so burst mode
        // is not started from either shutter button.
        if (CameraPreferences.getInstance().isHoldShutterButtonFunction())
            return false;
        mBeautyModule.onBurstClick(v);
        return true;
    }

    @Override
    public void onLongPress(float x, float y) {
        mAeAfLockText.setVisibility(View.VISIBLE);
        startFocus(x, y);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
        default:
            break;
        case R.id.beauty_seek_bar:
            // The level is stored for whichever camera is currently active. While the user drags,
            // the pending auto-hide is cancelled; onStopTrackingTouch reposts it and saves both
            // levels.
            String currentCameraId = CameraController.getInstance().getCameraId();
            if ("0".equals(currentCameraId)) {
                backBeautyParam = progress;
            } else {
                frontBeautyParam = progress;
            }
            mCurrentFilter.setBeautyLevel(progress);
            mBeautyAdjustBtn.setImageResource(
                progress == 0 ? R.drawable.vector_beauty_icon : R.drawable.vector_beauty_icon_selected
            );
            seekBar.removeCallbacks(beautySeekBarRunnable);
            break;

        case R.id.exposure_seek_bar:
            // Only user drags change exposure, so the programmatic setProgress in
            // onResetExposureValue does not reach the controller. Integer division maps ten seek
            // steps to one index: progress 127 gives 12. The theme changes when the resulting
            // index is 0.
            if (fromUser) {
                CameraController.getInstance().setExposureCompensation(progress / 10);
                int exposureIndex = CameraController.getInstance().getExposureCompensation();
                mExposureSeekBar.updateTheme(exposureIndex == 0);
            }
            break;

        case R.id.zoom_seekbar:
            if (fromUser) { // 设置缩放
                // Maps progress 0..100 linearly onto 1x..maxZoom. For example, maxZoom 8 and
                // progress 50 give 0.5 * 7 + 1 = 4.5. The label shows the level the controller
                // returns, rounded to one decimal place.
                float actualZoom = progress / 100f
                    * (CameraController
                    .getInstance()
                    .getCapabilities()
                    .getMaxZoom(CameraController.getInstance().getCameraId()) - 1f)
                    + 1f;
                float level = CameraController.getInstance().setZoom(actualZoom);
                mZoomBtn.setText((Math.round(level * 10) / 10f) + "x");
            }
            break;

        case R.id.vignette_seekbar:
            // The vignette value is kept on the camera view and, when a VignetteFilter is present
            // in the filter chain, pushed to that filter too.
            mCameraView.setVignetteParameter(progress);
            GpuFilter gpuFilter = mCameraView.getFilter(VignetteFilter.class);
            if (gpuFilter != null) {
                ((VignetteFilter) gpuFilter).setValue(progress);
            }
            break;
        }
    }

    @Override
    public void onResetExposureValue() {
        // The middle of the range is the neutral point. For example, a range of -12..12 gives max
        // 240, and the bar is reset to 120.
        int max = mExposureSeekBar.getMax();
        mExposureSeekBar.setProgress(max / 2);
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        float maxZoom = camera2Info
            .getMaxZoom(CameraController.getInstance().getCameraId());
        // This inverts the seek-bar mapping in onProgressChanged. An actual zoom of 4.5 with
        // maxZoom 8 gives (3.5 / 7) * 100 = 50, and the cast truncates the result toward zero.
        float actualZoom = CameraController.getInstance().scaleZoom(detector.getScaleFactor());
        mZoomBtn.setText((Math.round(actualZoom * 10) / 10f) + "x");
        int progress = (int) ((actualZoom - 1f) / (maxZoom - 1f) * 100);
        zoomSeekBar.setProgress(progress);
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {
        // Pending auto-hide callbacks on the zoom bar are cleared so it stays visible during the
        // pinch. The exposure and beauty bars are hidden to free the same area. onScaleEnd
        // schedules the hide again after 2.5 s.
        zoomSeekBar.removeCallbacks();
        zoomSeekBar.setVisibility(View.VISIBLE);
        mExposureWrap.setVisibility(View.INVISIBLE);
        mBeautySeekBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        zoomSeekBar.postCallbacks(2500);
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        mOverlayView.startFocusAnim(x, y);
        // A tap during a running countdown cancels it and captures at once. The argument is true
        // when the picture mode is not pictureModes[0]. No focus happens in this case.
        if (!this.isCountDownFinish()) {
            cancelCountDown();
            mBeautyModule.capture(
                mActivity.getPictureMode() != CameraActivity.pictureModes[0]);
            return;
        }

        mAeAfLockText.setVisibility(View.GONE);
        startFocus(x, y);
        // When touch-to-shoot returns early, the exposure auto-hide below is not rescheduled for
        // this tap.
        if (CameraPreferences.getInstance().isTouchTakeShoot()) {
            if (moreView != null && !moreView.canShow()) return;
            if (photoResolutionView != null && !photoResolutionView.canShow()) return;
            removeSnap();
            mRootView.postDelayed(snapRunnable, 1500);
        }
        //曝光
        mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
        mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
        default:
            break;

        case R.id.exposure_seek_bar:
            // While the exposure thumb is being dragged, the bar must not disappear, so its hide
            // timer is cancelled.
            mExposureWrap.removeCallbacks(hideExposureLayoutRunnable);
            break;

        case R.id.zoom_seekbar:
            zoomSeekBar.removeCallbacks();
            zoomSeekBar.setVisibility(View.VISIBLE);
            mExposureWrap.setVisibility(View.INVISIBLE);
            break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
        default:
            break;

        case R.id.exposure_seek_bar:
            mExposureWrap.postDelayed(hideExposureLayoutRunnable, 2000);
            // A themed bar switches back to the normal look 500 ms after release, shortly before
            // the whole bar hides at 2 s.
            if (mExposureSeekBar.isThemeColor()) {
                mExposureWrap.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExposureSeekBar.updateTheme(false);
                        mExposureSeekBar.invalidate();
                    }
                }, 500);
            }
            mOverlayView.stopExposure();
            break;

        case R.id.zoom_seekbar:
            zoomSeekBar.postCallbacks(2500);
            break;

        case R.id.beauty_seek_bar:
            seekBar.postDelayed(beautySeekBarRunnable, 3000);

            // Both levels are written on every release, even though only the one for the active
            // camera changed.
            CameraPreferences.getInstance().setBeautyParam(false, backBeautyParam);
            CameraPreferences.getInstance().setBeautyParam(true, frontBeautyParam);
            break;
        }
    }

    @Override
    public void startCountDown(int countDownSeconds) {
        super.startCountDown(countDownSeconds);
        // Only the floating shutter is hidden here. This class does not show it again itself;
        // later changes to its visibility come from other code.
        if (mFloatingShutterButton.getVisibility() == View.VISIBLE) {
            mFloatingShutterButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void uiRotate(int rotationDegree, boolean animation) {
        super.uiRotate(rotationDegree, animation);
        mBeautyAdjustBtn.uiRotate(rotationDegree, animation);
        mZoomBtn.uiRotate(rotationDegree, animation);
    }

    public void updateBlur() {
        // When blur is enabled, the blur view and the camera view's blur state are reset so every
        // enable starts from the default centre and radius.
        boolean blurEnabled = CameraPreferences.getInstance().isBlurEnabled();
        mBlurView.setVisibility(blurEnabled ? View.VISIBLE : View.INVISIBLE);
        if (blurEnabled) {
            mBlurView.reset();
            mCameraView.resetBlur();
        }
    }

    public void updateFilter() {
        mCameraView.setFilter(mCurrentFilter);
    }

    public void updateVignette() {
        // Disabling only hides the bar and leaves the current vignette parameter on the camera
        // view.
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        } else {
            mVerticalSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posted on mRootView by the touch-to-shoot paths and removed from the same view by
     * removeSnap. Posting and removal must stay on one view.
     */
    private final Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            mBeautyModule.takePicture();
        }
    };
    private final Runnable hideExposureLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            mExposureWrap.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Posted and removed on mBeautySeekBar. onProgressChanged and onStopTrackingTouch get the same
     * view as their seekBar argument.
     */
    private final Runnable beautySeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            mBeautySeekBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Toggles the beauty bar. Showing it hides the zoom and exposure bars at once and starts a
     * fresh 3 s auto-hide.
     */
    public void popupSeekBar() {
        if (mBeautySeekBar.getVisibility() == View.VISIBLE) {
            mBeautySeekBar.setVisibility(View.INVISIBLE);
        } else {
            mBeautySeekBar.setVisibility(View.VISIBLE);
            zoomSeekBar.setVisibility(View.INVISIBLE);
            hideExposureLayoutRunnable.run();
            mBeautySeekBar.removeCallbacks(beautySeekBarRunnable);
            mBeautySeekBar.postDelayed(beautySeekBarRunnable, 3000);
        }
    }

    public void removeSnap() {
        mRootView.removeCallbacks(snapRunnable);
    }

    public void setUpExposure(final String cameraId) {
        if (mExposureSeekBar != null) {
            // The exposure bar is offered only when the maximum compensation is positive. Its
            // range is ten steps per compensation unit; for example, min -12 and max 12 give a
            // range of 24 and a bar max of 240.
            int maxValue = camera2Info.getMaxExposureCompensation(cameraId);
            int minValue = camera2Info.getMinExposureCompensation(cameraId);
            mOverlayView.supportExposure(maxValue > 0);
            if (maxValue > 0) {
                int ran = maxValue - minValue;
                mExposureSeekBar.setMax(10 * ran);
                mOverlayView.resetExposureValue();
            } else {
                mExposureWrap.setVisibility(View.GONE);
            }
            mOverlayView.setLockFocus(false);
            // Focus lock is cleared straight away. Cancelling the focus drawing and hiding the
            // lock label go through runOnUiThread so they update the UI from the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOverlayView.cancelFocus(false);
                    mAeAfLockText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void setWhichCollage(int which) {
        mOverlayView.setWhich(which);
        String mode = CameraPreferences.getInstance().getFlashState(CameraController.getInstance().getCameraId());
        setupFlashButton(mode);
        // The flash button still shows the stored mode, but the controller's flash is forced off
        // whenever the picture mode is not pictureModes[0].
        if (mActivity.getPictureMode() != CameraActivity.pictureModes[0]) {
            CameraController.getInstance().setFlashMode("FLASH_VALUE_OFF", false);
        } else {
            CameraController.getInstance().setFlashMode(mode, false);
        }
    }

    public void setupResolution(final float aspectRatio) {
        FrameLayout.LayoutParams previewLp = resetPreviewLayoutParams();
        int footHeight = mActivity.getShutterBtnDefaultHeight();
        float previewRate = aspectRatio;
        // The ratios are compared with exact float equality, so only values built the same way as
        // 1, 4/3 or 16/9 match. Any other ratio uses the screen's height/width ratio.
        if (aspectRatio == 1.0f) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution1x1);
            calculate1X1Rate(previewLp, footHeight);
        } else if (aspectRatio == 4.0f / 3.0f) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution4x3);
            calculate4X3Rate(previewLp, footHeight);
        } else if (aspectRatio == 16.0f / 9.0f) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution16x9);
            calculate16X9Rate(previewLp);
        } else {
            previewRate = App.screenHeight / (float) App.screenWidth;
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_full);
        }

        // Only positive remaining space is added to the 24dp top offset. Each overlay bar is then
        // placed relative to footHeight + topHeight.
        float remain = calculateRemainDisposableSpace(screenRate, footHeight);
        cameraBtnPaddingBottom = updateShutterLayout(remain);
        int topHeight = DensityUtils.dp2px(mActivity, 24);
        float disPosSpace = 0;
        if (remain > 0) {
            disPosSpace = remain;
        }
        topHeight += disPosSpace;
        // Width is always the screen width and height follows the ratio. For example, 1080 at 4/3
        // gives 1440.
        previewLp.height = (int) ((previewLp.width = App.screenWidth) * previewRate);
        int bottomMargin = footHeight + topHeight;
        FrameLayout.LayoutParams exposureLp = (FrameLayout.LayoutParams) mExposureWrap.getLayoutParams();
        exposureLp.bottomMargin = bottomMargin + DensityUtils.dp2px(mActivity, 16);
        mExposureWrap.setLayoutParams(exposureLp);

        FrameLayout.LayoutParams beautyLp = (FrameLayout.LayoutParams) mBeautySeekBarWrap.getLayoutParams();
        beautyLp.bottomMargin = bottomMargin + DensityUtils.dp2px(mActivity, 16);
        mBeautySeekBarWrap.setLayoutParams(beautyLp);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) zoomSeekBar.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        zoomSeekBar.setLayoutParams(lp);

        FrameLayout.LayoutParams mbtnLp = (FrameLayout.LayoutParams) mZoomBtn.getLayoutParams();
        mbtnLp.bottomMargin = bottomMargin + DensityUtils.dp2px(mActivity, 56);
        mZoomBtn.setLayoutParams(mbtnLp);

        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        // The anchor is the centre of the fixed bottom shutter slot. A draggable button is moved
        // to the right-side default only when both margins are still 0, so a position set by
        // dragging is kept.
        mFloatingShutterButton.setAncherPosition(App.screenWidth / 2,
            App.screenHeight - cameraBtnPaddingBottom - size / 2);
        if (!mFloatingShutterButton.canDrag()) {
            marginLayoutParams.setMarginStart((App.screenWidth - size) / 2);
            marginLayoutParams.topMargin = App.screenHeight - cameraBtnPaddingBottom - size;
        } else {
            if (marginLayoutParams.getMarginStart() == 0 && marginLayoutParams.topMargin == 0) {
                marginLayoutParams.setMarginStart(App.screenWidth - size - DensityUtils.dp2px(mActivity, 16));
                marginLayoutParams.topMargin = (int) (App.screenHeight * 0.45f - size / 2);
            }
        }
        mFloatingShutterButton.setLayoutParams(marginLayoutParams);

        mBlurView.setVisibility(CameraPreferences.getInstance().isBlurEnabled()
            ? View.VISIBLE : View.INVISIBLE);
        mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer buffer, final int width, final int height) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        // A frame is copied into a bitmap only while the preview is visible, and
                        // the preview is hidden in the same step. When it is already transparent,
                        // a null bitmap is passed to setBlurBitmap.
                        if (mCameraView.getAlpha() != 0) {
                            mCameraView.setAlpha(0);
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(buffer);
                        }
                        mActivity.setBlurBitmap(bitmap, previewLp, true);
                        previewLayout.setLayoutParams(previewLp);
                        mCameraView.post(new Runnable() {
                            @Override
                            public void run() {
                                // After layout, the AE/AF label goes 12dp below the preview top
                                // when that top lies between the status bar and 1.5 label heights
                                // below it. Otherwise it goes 6dp below the status bar. For
                                // example, a status bar of 72 and a label of 40 allow tops from 72
                                // to 132.
                                int top = previewLayout.getTop();
                                int statusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAeAfLockText.getLayoutParams();
                                if (top < statusBarHeight || top > statusBarHeight + 1.5f * mAeAfLockText.getHeight()) {
                                    lp.topMargin = DensityUtils.dp2px(mActivity, 6) + statusBarHeight;
                                } else {
                                    lp.topMargin = DensityUtils.dp2px(mActivity, 12) + top;
                                }
                                mAeAfLockText.setLayoutParams(lp);
                                mAeAfLockText.setAlpha(1.0f);
                            }
                        });
                        // After 700 ms the group filter is rebuilt and the preview is made visible
                        // again. This is the only place in this class that restores the alpha set
                        // to 0 in the constructor.
                        mCameraView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCameraView.updateGroupFilter();
                                mCameraView.setAlpha(1.0f);
                            }
                        }, 700);
                    }
                });
            }
        });
    }
}
