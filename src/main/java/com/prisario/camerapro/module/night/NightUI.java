/*
 * Runs the night-mode camera screen on top of the shared CommonUI base. It connects the preview,
 * the overlay gestures, the vignette slider, the blur picker, both shutter buttons and the ISO and
 * exposure-time pickers to NightModule, which receives capture, burst, ISO and exposure requests.
 * initControlView reads the chosen camera's capabilities, fills each picker with only the
 * supported values, resets both to auto, and calls setupResolution to size the preview and place
 * the controls around it. The enabled flag of the ISO and exposure buttons records whether the
 * camera supports that setting, and the countdown and picker code only shows a button again when
 * that flag is set.
 */
package com.prisario.camerapro.module.night;

import app.camera.CameraPreferences;
import app.camera.PhotoUtils;
import app.camera.PreviewLauncher;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import app.camera2.CameraUtils;
import app.effect.FilterManager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.widget.ImageViewCompat;

import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.module.CommonUI;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.views.BlurView;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.DoubleLineTextView;
import com.prisario.camerapro.views.FloatingShutterButton;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ProExposureTimeSeekBar;
import com.prisario.camerapro.views.ProISOSeekBar;
import com.prisario.camerapro.views.ProSeekBar;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.VerticalSeekBar;
import com.prisario.camerapro.views.rotate.RotateTextView;
import com.prisario.photoeditor.view.gesture.ScaleGestureDetector;
import com.lb.library.DensityUtils;
import com.lb.library.ColorUtils;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import adjust.VignetteFilter;
import filter.GpuFilter;
import blur.BlurFilter;

import photo.selfie.beauty.candy.camera.R;

/**
 * Is registered as the long-click listener of both shutters and as the overlay's gesture listener.
 * Plain clicks arrive through onClick, which overrides the base class handler and dispatches on
 * the view id.
 */
public class NightUI extends CommonUI implements View.OnLongClickListener, CameraOverlayView.GestureListener {
    private NightModule mNightModule;

    /**
     * Slider progress is pushed both into the preview's vignette parameter and into a
     * VignetteFilter, if one is in the active filter chain.
     */
    private final VerticalSeekBar mVerticalSeekBar;
    private final BlurView mBlurView;
    /**
     * Distance from the bottom of the screen to the shutter row, as returned by
     * updateShutterLayout in setupResolution. onFloatingShutterButtonChanged and setupResolution
     * use it to dock the floating shutter over the fixed one, and it stays zero until
     * setupResolution first runs.
     */
    private int cameraBtnPaddingBottom;

    RotateTextView mZoomBtn;
    DoubleLineTextView mIsoBtn;
    DoubleLineTextView mExposureBtn;
    /**
     * Pickers that open in place of the ISO and exposure buttons. Only one is shown at a time, and
     * hideSelectView closes whichever is open.
     */
    private ProISOSeekBar mISOSeekBar;
    private ProExposureTimeSeekBar mExposureTimeSeekBar;

    /**
     * Bottom margin is recomputed in setupResolution so the row sits above the control bar and any
     * space left below the preview.
     */
    View functionLayout;

    /**
     * Second shutter, found in the activity layout rather than mRootView. It can be docked over
     * the fixed shutter or dragged freely, and the shared preference decides which.
     */
    private final FloatingShutterButton mFloatingShutterButton;

    /**
     * The constructor wires every view first and calls initControlView last, because that call
     * fills the pickers, sets the buttons and lays out the preview.
     */
    public NightUI(CameraActivity activity, NightModule module, ViewGroup parent) {
        super(activity, parent);
        this.mNightModule = module;

        mCameraView.setCameraListener(module);
        mCameraView.setFilter(FilterManager.getInstance().getCurrentFilter());

        mOverlayView.setGestureListener(this);
        mOverlayView.setOnCountDownFinishedListener(mNightModule);
        // The overlay's own exposure and lock controls are switched off, and exposure is set only
        // through the ISO and exposure-time pickers.
        mOverlayView.supportExposure(false);
        mOverlayView.setLockFocus(false);
        mOverlayView.supportLock(false);

        mZoomBtn = mRootView.findViewById(R.id.zoom_btn);

        mIsoBtn = mRootView.findViewById(R.id.iso_btn);
        mIsoBtn.setOnClickListener(this);
        mISOSeekBar = mRootView.findViewById(R.id.iso_select_view);

        mExposureBtn = mRootView.findViewById(R.id.exposure_time_btn);
        mExposureBtn.setOnClickListener(this);
        mExposureTimeSeekBar = mRootView.findViewById(R.id.exposure_time_select_view);

        functionLayout = mRootView.findViewById(R.id.function_layout);

        // The preview starts transparent. In setupResolution's shot callback, alpha 0 means no
        // snapshot bitmap is made, and the view becomes opaque only 700 ms after the layout
        // change.
        mCameraView.setAlpha(0f);
        mVerticalSeekBar = mRootView.findViewById(R.id.vignette_seekbar);
        mVerticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // getFilter returns null when no vignette filter is active, so only the stored
                // parameter changes in that case.
                mCameraView.setVignetteParameter(progress);
                GpuFilter filter = mCameraView.getFilter(VignetteFilter.class);
                if (filter != null) {
                    ((VignetteFilter) filter).setValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same default strength of 80 that updateVignette applies when the preference is turned
        // on.
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        }
        mCameraView.setColorTemperature(50);

        mBlurView = mRootView.findViewById(R.id.blur_view);
        mBlurView.setOnBlurChangedListener(new BlurView.BlurChangedListener() {
            @Override
            public void onBlurCenterChanged(float centerX, float centerY) {
                // The centre is kept on the view and also pushed into a live BlurFilter, if
                // present, so the change shows without rebuilding the chain.
                mCameraView.setBlurCenter(centerX, centerY);
                GpuFilter filter = mCameraView.getFilter(BlurFilter.class);
                if (filter != null) {
                    ((BlurFilter) filter).setCenter(centerX, centerY);
                }

            }

            @Override
            public boolean interceptTouch() {
                // Returning false leaves touches to pass on instead of being claimed by the blur
                // view.
                return false;
            }

            @Override
            public void onSingleTap(int x, int y) {
                // Focus, then optional touch-to-shoot. When focusAt returns false,
                // notifyFinishFocus ends the focus indicator at once instead of waiting for a
                // focus result.
                mOverlayView.startFocusAnim(x, y);
                mBlurView.setCenterPosition(x, y);
                if (!CameraController.getInstance().focusAt(false, x, y, mCameraView.getWidth(), mCameraView.getHeight())) {
                    notifyFinishFocus();
                }
                // Touch-to-shoot is skipped while moreView or photoResolutionView reports
                // canShow() false. Otherwise any pending snap is removed before a new one is
                // posted, so repeated taps restart the 1.5 s delay and at most one capture is
                // queued.
                if (CameraPreferences.getInstance().isTouchTakeShoot()) {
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
            public void onBlurRadiusChanged(int d) {
                GpuFilter filter = mCameraView.getFilter(BlurFilter.class);
                if (filter != null) {
                    // The radius is normalised by the shorter preview side. For example, d = 270
                    // on a 1080×1440 preview gives 270 / 1080 = 0.25. The wh > 0 check prevents a
                    // division by zero before the view is laid out.
                    int wh = Math.min(mCameraView.getWidth(), mCameraView.getHeight());
                    if (wh > 0) {
                        float r = d / (float) wh;
                        mCameraView.setBlurRadius(r);
                        ((BlurFilter) filter).setRadius(r);
                    }
                }
            }
        });
        // Default blur radius as a fraction of the shorter side, the same unit that
        // onBlurRadiusChanged produces.
        mCameraView.setBlurRadius(0.32f);

        mShutterBtn.setMode(ShutterButton.ShutterMode.PHOTO);
        mShutterBtn.setImageResource(R.drawable.vector_photo_shutter);
        ImageViewCompat.setImageTintList(mShutterBtn, ColorUtils.createColorStateList(Color.WHITE, 0xCCFFFFFF));
        mShutterBtn.setOnLongClickListener(this);

        // Looked up in the activity, not mRootView, so this button lives outside this module's own
        // layout.
        mFloatingShutterButton = activity.findViewById(R.id.floating_shutter_button);
        mFloatingShutterButton.setImageResource(R.drawable.vector_photo_shutter);
        ImageViewCompat.setImageTintList(mFloatingShutterButton, ColorUtils.createColorStateList(Color.WHITE, 0xCCFFFFFF));
        mFloatingShutterButton.setOnClickListener(this);
        mFloatingShutterButton.setOnLongClickListener(this);
        // When dragging is turned on, the fixed shutter becomes visible again. When it is turned
        // off, the floating button is re-docked, its pressed state is cleared and the shutter
        // functions are refreshed. onFloatingShutterButtonChanged reads the preference, not this
        // argument.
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

        // Runs last because it touches the pickers, the buttons, functionLayout and the floating
        // shutter assigned above.
        initControlView(CameraPreferences.getInstance().getCameraId());
    }

    /**
     * Ignored while a picture is being taken, while the activity is capturing, while the camera is
     * not opened or not ready, or while the preview is stopped. Otherwise it only asks the module
     * to refresh its controls.
     */
    private void onCameraSwitch() {
        if (CameraController.getInstance().isTakingPicture() || mActivity.isCapturing() || !CameraController.getInstance().isCameraOpened() || !CameraController.getInstance().isCameraReady() || mCameraView.isStop()) {
            return;
        }
        mNightModule.refreshControls();
    }

    @Override
    public void cancelCountDown() {
        super.cancelCountDown();

        // Restores the ISO and exposure buttons hidden by startCountDown. Only enabled ones
        // return, so a button the camera does not support stays INVISIBLE.
        updateShutterBtnFunction();
        if (mIsoBtn.isEnabled()) {
            mIsoBtn.setVisibility(View.VISIBLE);
        }
        if (mExposureBtn.isEnabled()) {
            mExposureBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.night_module;
    }

    /**
     * Closes the ISO picker first, or else the exposure picker, and shows the enabled buttons
     * again. Returns true when a picker was closed, so onSingleTapUp treats that tap as consumed;
     * returns false when none was open.
     */
    public boolean hideSelectView() {
        View view;
        if (mISOSeekBar.getVisibility() == View.VISIBLE) {
            if (mIsoBtn.isEnabled()) {
                mIsoBtn.setVisibility(View.VISIBLE);
            }
            if (mExposureBtn.isEnabled()) {
                mExposureBtn.setVisibility(View.VISIBLE);
            }
            view = mISOSeekBar;
        } else if (mExposureTimeSeekBar.getVisibility() == View.VISIBLE) {
            if (mIsoBtn.isEnabled()) {
                mIsoBtn.setVisibility(View.VISIBLE);
            }
            if (mExposureBtn.isEnabled()) {
                mExposureBtn.setVisibility(View.VISIBLE);
            }
            view = mExposureTimeSeekBar;
        } else {
            return false;
        }

        view.setVisibility(View.GONE);
        return true;
    }

    public void initControlView(final String cameraId) {

        // Pinch zoom is enabled on the overlay only when the camera can zoom beyond 1×, and the
        // label restarts at 1.0x for each camera.
        if (camera2Info.getMaxZoom(cameraId) > 1) {
            mZoomBtn.setText("1.0x");

            mOverlayView.setIsZoomSupport(true);
        } else {
            mOverlayView.setIsZoomSupport(false);
        }

        int resolutionLimit = camera2Info.getResolutionCount(cameraId);

        // The resolution button is hidden when the camera reports no resolutions.
        if (resolutionLimit <= 0) {
            mResolutionBtn.setVisibility(View.GONE);
        } else {
            mResolutionBtn.setVisibility(View.VISIBLE);
        }

        final Size requestedSize = CameraPreferences.getInstance().getPhotoSize(cameraId, false);
        // Width over height of the saved photo size. For example, 4000×3000 gives 1.333…, which
        // setupResolution handles as its 4:3 case.
        final float ratio = (float) requestedSize.getWidth() / requestedSize.getHeight();
        setupResolution(ratio);

        // A running preview is stopped and restarted on the IO pool. The restart uses the best
        // preview size for the new ratio and the requested photo size, so the size search and
        // restart stay off the UI thread.
        if (CameraController.getInstance().isPreviewing()) {
            CameraController.getInstance().stopPreview();
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    Size previewSize = CameraUtils.chooseBestSize(camera2Info.getSizes(cameraId), ratio);
                    CameraController.getInstance().startPreview(previewSize.getWidth(), previewSize.getHeight(), requestedSize.getWidth(), requestedSize.getHeight());
                }
            });
        }

        // Only listed ISO values inside the camera's range are offered. For example, a range of
        // 100–3200 drops 50 and 6400. isoValues is captured by this call's listener, so each call
        // replaces both the data and the mapping.
        final Range<Integer> isoRange = camera2Info.getIsoRange(cameraId);
        if (isoRange != null) {
            Integer rangeMin = isoRange.getLower();
            Integer rangeMax = isoRange.getUpper();
            final ArrayList<String> isoValues = new ArrayList<>();

            for (String val : CameraController.ISO_VALUES) {
                int index = Integer.parseInt(val);
                if (index <= rangeMax && index >= rangeMin) {
                    isoValues.add(val);
                }
            }

            mISOSeekBar.setData(isoValues);
            mISOSeekBar.setSelectListener(new ProSeekBar.SelectListener() {
                @Override
                public void onSelect(int index) {
                    // A negative index means auto, which sends null to the module and shows AUTO.
                    if (index >= 0) {
                        String iso = isoValues.get(index);
                        mIsoBtn.setValueText(iso);
                        mNightModule.setIsoValue(iso);
                    } else {
                        mIsoBtn.setValueText("AUTO");
                        mNightModule.setIsoValue(null);
                    }
                }
            });

            // The enabled flag set here is what cancelCountDown, hideSelectView and startCountDown
            // check before touching the button.
            mIsoBtn.setVisibility(View.VISIBLE);
            mIsoBtn.setEnabled(true);
        } else {
            mIsoBtn.setVisibility(View.INVISIBLE);
            mIsoBtn.setEnabled(false);
        }
        // Both settings return to auto whether supported or not, so a manual value is never
        // carried over from a previous camera.
        mISOSeekBar.reset();
        mIsoBtn.setValueText("AUTO");
        mNightModule.setIsoValue(null);

        Range<Long> exposureTimeRange = camera2Info.getExposureTimeRange(cameraId);
        if (exposureTimeRange != null) {
            final Long rangeMax = exposureTimeRange.getUpper();
            final Long rangeMin = exposureTimeRange.getLower();
            // Maps each kept label to its parsed seconds, so the listener passes the number
            // without parsing again.
            final HashMap<String, Float> maps = new HashMap<>();

            // range is in nanoseconds, the listed values in seconds
            float max = rangeMax.longValue() / 1000000000.0f;
            // Example: a range of 100000 ns to 1000000000 ns gives 0.0001 s to 1.0 s, so a value
            // parsing to 0.5 is kept and one parsing to 2.0 is dropped.
            float min = rangeMin.longValue() / 1000000000.0f;
            final ArrayList<String> exposureValues = new ArrayList<>();
            for (String val : CameraController.EXPOSURE_TIME_VALUES) {
                float exposure = PhotoUtils.parseRational(val);
                if (exposure <= max && exposure >= min) {
                    maps.put(val, exposure);
                    exposureValues.add(val);
                }
            }

            mExposureTimeSeekBar.setData(exposureValues);
            mExposureTimeSeekBar.update();
            mExposureTimeSeekBar.setSelectListener(new ProSeekBar.SelectListener() {
                @Override
                public void onSelect(int index) {
                    // Any index outside the list, negative included, falls back to auto with null
                    // seconds.
                    if (index >= 0 && index < exposureValues.size()) {
                        String val = exposureValues.get(index);
                        Float second = maps.get(val);
                        mExposureBtn.setValueText(val);
                        mNightModule.setExposureSeconds(second);
                    } else {
                        mExposureBtn.setValueText("AUTO");
                        mNightModule.setExposureSeconds(null);
                    }
                }
            });

            mExposureBtn.setVisibility(View.VISIBLE);
            mExposureBtn.setEnabled(true);
        } else {
            mExposureBtn.setVisibility(View.INVISIBLE);
            mExposureBtn.setEnabled(false);
        }
        // Reset to auto for the same reason as the ISO reset above.
        mExposureTimeSeekBar.reset();
        mExposureBtn.setValueText("AUTO");
        mNightModule.setExposureSeconds(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_setting) {
            SettingActivity.open(mActivity, mNightModule.getModuleNameRes());
        } else if (id == R.id.top_bar_resolution) {
            onClickResolution(view, false);
        } else if (id == R.id.top_bar_more) {
            onClickMore(view);
        } else if (id == R.id.top_bar_timer) {
            onTimerClick();
        } else if (id == R.id.iso_btn) {
            // Opening either picker hides both buttons. hideSelectView, or a countdown followed by
            // cancelCountDown, brings them back.
            mISOSeekBar.setVisibility(View.VISIBLE);
            mIsoBtn.setVisibility(View.INVISIBLE);
            mExposureBtn.setVisibility(View.INVISIBLE);
        } else if (id == R.id.exposure_time_btn) {
            mExposureTimeSeekBar.setVisibility(View.VISIBLE);
            mIsoBtn.setVisibility(View.INVISIBLE);
            mExposureBtn.setVisibility(View.INVISIBLE);
        } else if (id == R.id.floating_shutter_button || id == R.id.shutter_btn) {
            // Shutter presses are ignored while the controller is already taking a picture.
            if (!CameraController.getInstance().isTakingPicture()) {
                mNightModule.triggerCapture();
                mActivity.updateCLickShutterTime();
            }
        } else if (id == R.id.module_name) {
            mActivity.startModule(ModuleType.PHOTO);
        } else if (id == R.id.gallery_btn) {
            PreviewLauncher.openLastPhotoPreview(mActivity);
        } else if (id == R.id.switch_camera_btn) {
            onCameraSwitch();
        }
    }

    @Override
    public void onFlingSwitchCamera() {
        onCameraSwitch();
    }

    /**
     * Flinging to the filter panel does nothing in this mode.
     */
    @Override
    public void onFlingOpenFilter() {
    }

    /**
     * Docked: centred horizontally with its bottom edge cameraBtnPaddingBottom above the screen
     * bottom, and the fixed shutter made INVISIBLE so only one shows. For example, a width of 1080
     * and a size of 200 give a start margin of 440. Draggable: 16 dp from the right edge, centred
     * at 45% of screen height, with the fixed shutter visible.
     */
    public void onFloatingShutterButtonChanged() {
        boolean canDrag = CameraPreferences.getInstance().isFloatingShutterButton();
        mFloatingShutterButton.setCanDrag(canDrag);
        int shutterButtonSize = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        if (!canDrag) {
            layoutParams.setMarginStart((App.screenWidth - shutterButtonSize) / 2);
            layoutParams.topMargin = App.screenHeight - cameraBtnPaddingBottom - shutterButtonSize;
            mShutterBtn.setVisibility(View.INVISIBLE);
        } else {
            layoutParams.setMarginStart(App.screenWidth - shutterButtonSize - DensityUtils.dp2px(mActivity, 16.0f));
            layoutParams.topMargin = (int) (App.screenHeight * 0.45f - shutterButtonSize / 2);
            mShutterBtn.setVisibility(View.VISIBLE);
        }
        mFloatingShutterButton.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onLongClick(View view) {
        // If the hold-shutter preference is set, this returns false and the long press is not
        // consumed here. Otherwise it starts a burst through the module and consumes the press.
        if (CameraPreferences.getInstance().isHoldShutterButtonFunction()) {
            return false;
        }
        mNightModule.onBurstClicked(view);
        return true;
    }

    @Override
    public void onLongPress(float x, float y) {
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        // The controller applies the pinch factor and returns the new zoom. The label rounds it to
        // one decimal: 2.347 becomes 23.47, then 23, then 2.3x.
        float newZoom = CameraController.getInstance().scaleZoom(detector.getScaleFactor());
        mZoomBtn.setText(Math.round(newZoom * 10) / 10.0f + "x");
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {
        // The zoom label shows only while a pinch is in progress.
        mZoomBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mZoomBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        // An open picker takes the tap and closes, with no focus or capture.
        if (hideSelectView()) {
            return;
        }
        mOverlayView.startFocusAnim(x, y);

        // During a countdown, a tap cancels both the countdown and the pending capture instead of
        // focusing.
        if (!isCountDownFinish()) {
            cancelCountDown();
            CameraController.getInstance().cancelCapture();
            return;
        }

        // From here on it matches the blur view's onSingleTap: set the blur centre, focus, then
        // optionally schedule a touch capture.
        mBlurView.setCenterPosition((int) x, (int) y);
        if (!CameraController.getInstance().focusAt(false, x, y, mCameraView.getWidth(), mCameraView.getHeight())) {
            notifyFinishFocus();
        }
        if (CameraPreferences.getInstance().isTouchTakeShoot()) {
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

    /**
     * A single shared instance, so removeSnap can cancel a queued capture by identity.
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            mNightModule.triggerCapture();
        }
    };

    public void removeSnap() {
        mRootView.removeCallbacks(snapRunnable);
    }

    /**
     * Picks the icon and the preview layout for the 1:1, 4:3 and 16:9 ratios. Any other ratio is
     * treated as full screen, and the ratio is replaced with the screen's own height over width.
     */
    public void setupResolution(float ratio) {
        final FrameLayout.LayoutParams previewLayoutParams = resetPreviewLayoutParams();

        int controlBarHeight = mActivity.getShutterBtnDefaultHeight();

        if (ratio == (1.0f / 1.0f)) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution1x1);
            calculate1X1Rate(previewLayoutParams, controlBarHeight);
        } else if (ratio == (4.0f / 3.0f)) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution4x3);
            calculate4X3Rate(previewLayoutParams, controlBarHeight);
        } else if (ratio == (16.0f / 9.0f)) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution16x9);
            calculate16X9Rate(previewLayoutParams);
        } else {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_full);
            // full screen: the preview takes the screen's aspect ratio
            ratio = (float) App.screenHeight / App.screenWidth;
        }

        // Space left below the preview, computed by the base class from screenRate and the control
        // bar height. A non-positive value adds nothing to the margins below.
        float remainHeight = calculateRemainDisposableSpace(screenRate, controlBarHeight);
        cameraBtnPaddingBottom = updateShutterLayout(remainHeight);

        // Example: with 24 dp converting to 72 px and remainHeight 150, the margin is 222 px. With
        // remainHeight −40, it is 72 px.
        int functionLayoutBottomMargin = (int) (DensityUtils.dp2px(mActivity, 24.0f) + (remainHeight > 0 ? remainHeight : 0.0f));

        previewLayoutParams.width = App.screenWidth;
        // The ratio is applied as height over width of the portrait preview. For example, 1080 px
        // wide at 4:3 gives 1440 px.
        previewLayoutParams.height = (int) (previewLayoutParams.width * ratio);

        FrameLayout.LayoutParams functionLayoutParams = (FrameLayout.LayoutParams) functionLayout.getLayoutParams();
        functionLayoutParams.bottomMargin = functionLayoutBottomMargin + controlBarHeight;
        functionLayout.setLayoutParams(functionLayoutParams);

        FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) mIsoBtn.getLayoutParams();
        // The ISO and exposure buttons sit 16 dp above the function row.
        linearLayoutParams.bottomMargin = functionLayoutBottomMargin + controlBarHeight + DensityUtils.dp2px(mActivity, 16.0f);
        mIsoBtn.setLayoutParams(linearLayoutParams);

        FrameLayout.LayoutParams linearLayoutParams2 = (FrameLayout.LayoutParams) mExposureBtn.getLayoutParams();
        linearLayoutParams2.bottomMargin = functionLayoutBottomMargin + controlBarHeight + DensityUtils.dp2px(mActivity, 16.0f);
        mExposureBtn.setLayoutParams(linearLayoutParams2);

        int mShutterButtonSize = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        // The anchor is the centre of the fixed shutter's slot. A draggable button is moved to its
        // default spot only when both margins are still zero, so a position the user dragged to is
        // kept.
        mFloatingShutterButton.setAncherPosition(App.screenWidth / 2, App.screenHeight - cameraBtnPaddingBottom - mShutterButtonSize / 2);
        if (!mFloatingShutterButton.canDrag()) {
            layoutParams.setMarginStart((App.screenWidth - mShutterButtonSize) / 2);
            layoutParams.topMargin = App.screenHeight - cameraBtnPaddingBottom - mShutterButtonSize;
        } else if (layoutParams.getMarginStart() == 0 && layoutParams.topMargin == 0) {
            layoutParams.setMarginStart(App.screenWidth - mShutterButtonSize - DensityUtils.dp2px(mActivity, 16.0f));
            layoutParams.topMargin = (int) (App.screenHeight * 0.45f - mShutterButtonSize / 2);
        }
        mFloatingShutterButton.setLayoutParams(layoutParams);

        mBlurView.setVisibility(CameraPreferences.getInstance().isBlurEnabled() ? View.VISIBLE : View.INVISIBLE);
        // capture the current frame to show it blurred while the preview is resized
        mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer data, final int width, final int height) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        if (mCameraView.getAlpha() != 0.0f) {
                            mCameraView.setAlpha(0f);
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(data);
                        }
                        mActivity.setBlurBitmap(bitmap, previewLayoutParams, true);
                        previewLayout.setLayoutParams(previewLayoutParams);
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

    @Override
    public void startCountDown(int second) {
        super.startCountDown(second);

        if (mFloatingShutterButton.getVisibility() == View.VISIBLE) {
            mFloatingShutterButton.setVisibility(View.INVISIBLE);
        }
        if (mISOSeekBar.getVisibility() == View.VISIBLE) {
            mISOSeekBar.setVisibility(View.GONE);
        }
        if (mExposureTimeSeekBar.getVisibility() == View.VISIBLE) {
            mExposureTimeSeekBar.setVisibility(View.GONE);
        }
        if (mIsoBtn.isEnabled()) {
            mIsoBtn.setVisibility(View.INVISIBLE);
        }
        if (mExposureBtn.isEnabled()) {
            mExposureBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void uiRotate(int rotation, boolean animation) {
        super.uiRotate(rotation, animation);
        mIsoBtn.uiRotate(rotation, animation);
        mExposureBtn.uiRotate(rotation, animation);
        mZoomBtn.uiRotate(rotation, animation);
    }

    /**
     * Turning blur on resets both the picker and the preview's blur, so a previous centre and
     * radius do not return.
     */
    public void updateBlur() {
        boolean isBlurEnabled = CameraPreferences.getInstance().isBlurEnabled();
        mBlurView.setVisibility(isBlurEnabled ? View.VISIBLE : View.INVISIBLE);
        if (isBlurEnabled) {
            mBlurView.reset();
            mCameraView.resetBlur();
        }
    }

    /**
     * Turning vignette on re-applies strength 80 to the preview, and turning it off only hides the
     * slider.
     */
    public void updateVignette() {
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        } else {
            mVerticalSeekBar.setVisibility(View.GONE);
        }
    }

}
