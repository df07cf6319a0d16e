/*
 * Builds the manual ("pro") camera screen on top of CommonUI: ISO, exposure time, EV, AF and
 * white-balance buttons, each opening its own settings panel, plus vignette, blur, zoom, focus and
 * shutter controls. Overlay gestures come in through the GestureListener callbacks and become
 * focus, zoom, touch-to-shoot or panel-closing actions. Vignette and blur changes are sent both to
 * the camera view and to any matching GPU filter already in its chain. initControlView sets which
 * buttons show for a camera id and calls setupResolution, which lays out the preview, the shutter
 * buttons and the AE/AF lock label. Only one settings panel is tracked as current at a time,
 * through currentProView.
 */
package com.prisario.camerapro.module.pro;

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
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.dialog.ProResetDialogBuilder;
import com.prisario.camerapro.module.CommonUI;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.views.BlurView;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.DoubleLineTextView;
import com.prisario.camerapro.views.FloatingShutterButton;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.VerticalSeekBar;
import com.prisario.camerapro.views.rotate.RotateImageView;
import com.prisario.camerapro.views.rotate.RotateTextView;
import com.prisario.photoeditor.view.gesture.ScaleGestureDetector;
import com.lb.library.DensityUtils;
import com.lb.library.ColorUtils;

import java.nio.IntBuffer;

import adjust.VignetteFilter;
import filter.GpuFilter;
import blur.BlurFilter;

import photo.selfie.beauty.candy.camera.R;

public class ProUI extends CommonUI implements View.OnLongClickListener, CameraOverlayView.GestureListener {
    private FrameLayout mFunctionContainer;
    View mFunctionLayout;
    RotateTextView mZoomBtn;
    /**
     * Each manual-control button doubles as a label: initControlView resets its value text to
     * "AUTO" or "0.0", and clearSelect resets its text colour to white.
     */
    private DoubleLineTextView btnIso;
    private DoubleLineTextView btnExposureTime;
    private DoubleLineTextView btnEv;
    private DoubleLineTextView btnAF;
    private RotateImageView btnReset;
    private DoubleLineTextView btnAWB;
    private final TextView mAeAfLockText;
    private final VerticalSeekBar mVerticalSeekBar;
    private final BlurView mBlurView;
    /**
     * Distance in pixels from the screen bottom to the shutter area, set by updateShutterLayout in
     * setupResolution and used to place the floating shutter button when it is not draggable; it
     * stays 0 until setupResolution first runs.
     */
    private int cameraBtnPaddingBottom;
    private final FloatingShutterButton mFloatingShutterButton;
    private FrameLayout mFrameLayout;
    /**
     * The settings panel that is shown or was last shown in mFunctionContainer; clicks and taps
     * hide or swap this one, so at most one panel is visible.
     */
    private View currentProView;

    /**
     * Posted with a 1500 ms delay by the touch-to-shoot paths and cancelled by removeSnap, so a
     * fresh tap restarts the countdown rather than queuing a second shot.
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            mProModule.triggerShutter();
        }
    };
    private ProCameraModule mProModule;
    private ProAwbView mAwbFunctionView;
    private ProISOView mISOFunctionView;
    private ProExposureTimeView mExposureTimeFunctionView;
    private ProEVView mEVFunctionView;
    private ProAFView mAFFunctionView;
    /**
     * Remembered across the two frontFlash calls: it is only updated when flash is true, so the
     * later flash-off call sees the same value and passes the same AUTO check, which lets it undo
     * the white overlay.
     */
    private boolean openFlashDim = false;

    public ProUI(CameraActivity activity, ProCameraModule module, ViewGroup viewRoot) {
        super(activity, viewRoot);
        mProModule = module;
        mFrameLayout = mRootView.findViewById(R.id.frame_layout);
        mFunctionLayout = mRootView.findViewById(R.id.pro_function_layout);
        mCameraView.setCameraListener(module);
        mCameraView.setFilter(FilterManager.getInstance().getCurrentFilter());

        mOverlayView.setGestureListener(this);
        mOverlayView.setOnCountDownFinishedListener(module);
        mZoomBtn = mRootView.findViewById(R.id.zoom_btn);
        mFunctionContainer = mRootView.findViewById(R.id.pro_function_container);

        btnReset = mRootView.findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);
        btnIso = mRootView.findViewById(R.id.btn_iso);
        btnIso.setOnClickListener(this);
        btnExposureTime = mRootView.findViewById(R.id.btn_exposure_time);
        btnExposureTime.setOnClickListener(this);
        btnEv = mRootView.findViewById(R.id.btn_ev);
        btnEv.setOnClickListener(this);
        btnAF = mRootView.findViewById(R.id.btn_af);
        btnAF.setOnClickListener(this);
        btnAWB = mRootView.findViewById(R.id.btn_awb);
        btnAWB.setOnClickListener(this);

        // The preview stays fully transparent until the delayed runnable in setupResolution sets
        // alpha back to 1, after the filter group has been updated.
        mCameraView.setAlpha(0);
        mAeAfLockText = mRootView.findViewById(R.id.ae_af_lock_text);

        mVerticalSeekBar = mRootView.findViewById(R.id.vignette_seekbar);
        // Each progress change goes to the camera view and, when a VignetteFilter is already in
        // its filter chain, to that filter as well, so the live filter and the stored parameter
        // stay in step.
        mVerticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        // A default strength of 80 is applied only when vignette is on; updateVignette repeats the
        // same setup when the preference changes later.
        if (CameraPreferences.getInstance().isVignetteEnabled()) {
            mVerticalSeekBar.setVisibility(View.VISIBLE);
            mCameraView.setVignetteParameter(80);
        }
        // 50 is the neutral starting colour temperature; the reset dialog sets it back to 50 too.
        mCameraView.setColorTemperature(50);

        mBlurView = mRootView.findViewById(R.id.blur_view);
        mBlurView.setOnBlurChangedListener(new BlurView.BlurChangedListener() {
            @Override
            public void onBlurRadiusChanged(int radius) {
                GpuFilter filter = mCameraView.getFilter(BlurFilter.class);
                if (filter != null) {
                    int min = Math.min(mCameraView.getWidth(), mCameraView.getHeight());
                    if (min > 0) {
                        float blurRadius = (float) radius / min;
                        mCameraView.setBlurRadius(blurRadius);
                        ((BlurFilter) filter).setRadius(blurRadius);
                    }
                }
            }

            @Override
            public void onSingleTap(int x, int y) {
                mOverlayView.startFocusAnim(x, y);
                mAeAfLockText.setVisibility(View.GONE);
                startFocus(x, y);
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
        });
        // Default normalised blur radius, in the same units as onBlurRadiusChanged produces.
        mCameraView.setBlurRadius(0.32f);

        mShutterBtn.setMode(ShutterButton.ShutterMode.PHOTO);
        mShutterBtn.setImageResource(R.drawable.vector_photo_shutter);
        // White when enabled and white at 0xcc alpha in the other state of the colour state list;
        // the floating button below gets the same tint so both look alike.
        ImageViewCompat.setImageTintList(mShutterBtn, ColorUtils.createColorStateList(Color.WHITE, 0xccffffff));
        mShutterBtn.setOnLongClickListener(this);
        mFloatingShutterButton = activity.getFloatingShutterBtn();
        mFloatingShutterButton.setImageResource(R.drawable.vector_photo_shutter);
        ImageViewCompat.setImageTintList(mFloatingShutterButton, ColorUtils.createColorStateList(Color.WHITE, 0xccffffff));
        mFloatingShutterButton.setOnClickListener(this);
        mFloatingShutterButton.setOnLongClickListener(this);
        // When dragging is turned on, the fixed shutter is shown next to the floating one. When it
        // is turned off, the floating button is moved back over the fixed shutter position, its
        // pressed state cleared and the shutter function refreshed.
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
        // Runs last so the buttons, flash, resolution layout and preview size match the saved
        // camera id; this also calls setupResolution, which sets cameraBtnPaddingBottom.
        initControlView(CameraPreferences.getInstance().getCameraId());
    }

    /**
     * Calls resetToDefaults only when no picture or activity capture is in progress, the preview
     * is running, the camera reports canSwitchCamera and the camera view is not stopped; otherwise
     * the request is dropped.
     */
    private void onCameraSwitch() {
        boolean canSwitch = !CameraController.getInstance().isTakingPicture() && !mActivity.isCapturing()
                && CameraController.getInstance().isPreviewing()
                && CameraController.getInstance().getCapabilities().canSwitchCamera && !mCameraView.isStop();
        if (canSwitch) {
            mProModule.resetToDefaults();
        }
    }

    /**
     * Resets the overlay exposure value and moves the blur centre to the touch point before
     * focusing. A started focus resets the AF panel, so it no longer shows a manual value; if
     * focusAt reports that focusing could not start, the finish notification is sent at once.
     */
    private void startFocus(float x, float y) {
        mOverlayView.resetExposureValue();
        mBlurView.setCenterPosition((int) x, (int) y);
        if (CameraController.getInstance().focusAt(false, x, y, mCameraView.getWidth(), mCameraView.getHeight())) {
            if (mAFFunctionView != null) {
                mAFFunctionView.reset();
            }
        } else {
            // focusing could not start, reset the status immediately
            notifyFinishFocus();
        }
    }

    @Override
    public void cancelCountDown() {
        super.cancelCountDown();

        mRootView.findViewById(R.id.pro_function_layout).setVisibility(View.VISIBLE);
        updateShutterBtnFunction();
    }

    /**
     * Only deselects reset and AWB and whitens the four text buttons; value texts and panels are
     * left as they are.
     */
    public void clearSelect() {
        btnReset.setSelected(false);
        btnAWB.setSelected(false);
        btnIso.setTextColor(Color.WHITE);
        btnExposureTime.setTextColor(Color.WHITE);
        btnEv.setTextColor(Color.WHITE);
        btnAF.setTextColor(Color.WHITE);
    }

    /**
     * Screen-flash handling, used only for camera id "1" when that camera reports no flash. With
     * flash state ON, or AUTO together with openFlashDim, a true flash fills the frame with a
     * white foreground and raises screen brightness, and a false flash removes both. Brightness is
     * left alone when HD preview is on. Returns true only when this path handled the flash, so the
     * caller can tell whether the screen was used.
     */
    public boolean frontFlash(boolean flash, String cameraId, boolean openFlashDim) {
        if ("1".equals(cameraId) && !CameraController.getInstance().getCapabilities().hasFlash(cameraId)) {
            if (flash) {
                this.openFlashDim = openFlashDim;
            }
            String flashValue = CameraPreferences.getInstance().getFlashState("1");
            if ("FLASH_VALUE_ON".equals(flashValue) || ("FLASH_VALUE_AUTO".equals(flashValue) && this.openFlashDim)) {
                if (flash) {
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
        return R.layout.pro_module;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Returns true when it closed a visible panel, so a caller can treat the event as handled;
     * returns false if no panel was open.
     */
    public boolean hideProFunctionView() {
        if (null != currentProView && currentProView.getVisibility() == View.VISIBLE) {
            currentProView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the controls for one camera id. All inflated panels are removed, so the next button
     * click inflates a fresh one. Each manual button is shown only when the camera reports that
     * capability (ISO range, exposure-time range, positive max EV, manual focus, non-empty AWB
     * modes), with its label reset to the automatic value.
     */
    public void initControlView(String cameraId) {
        mFunctionContainer.removeAllViews();
        // Zoom is allowed only when max zoom exceeds 1.0, and the label starts at "1.0x" to match.
        if (camera2Info.getMaxZoom(cameraId) > 1.0) {
            mZoomBtn.setText("1.0x");
            mOverlayView.setIsZoomSupport(true);
        } else {
            mOverlayView.setIsZoomSupport(false);
        }
        mFlashBtn.setOnClickListener(this);
        setupFlashButton(CameraPreferences.getInstance().getFlashState(cameraId));

        View space = mRootView.findViewById(R.id.resolution_space);
        if (camera2Info.getPictureSizeCount(cameraId) > 0) {
            mResolutionBtn.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
        } else {
            mResolutionBtn.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        }
        // The saved photo size sets the aspect ratio, e.g. 4000×3000 gives 1.333…, which
        // setupResolution then matches against its known ratios.
        Size previewSize = CameraPreferences.getInstance().getPhotoSize(cameraId, false);
        float ratio = (float) previewSize.getWidth() / (float) previewSize.getHeight();
        setupResolution(ratio);

        // If the camera is already open, the preview is stopped here and restarted on an IO thread
        // with the YUV size that best fits the new ratio, so size selection and startPreview run
        // off the UI thread.
        if (CameraController.getInstance().isCameraOpened()) {
            CameraController.getInstance().stopPreview();
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    Size size = CameraUtils.chooseBestSize(camera2Info.getYuvSizes(cameraId), ratio);
                    CameraController.getInstance().startPreview(size.getWidth(), size.getHeight(), previewSize.getWidth(), previewSize.getHeight());
                }
            });
        }

        if (camera2Info.getIsoRange(cameraId) != null) {
            btnIso.setVisibility(View.VISIBLE);
            btnIso.setTextColor(Color.WHITE);
            btnIso.setValueText("AUTO");
        } else {
            btnIso.setVisibility(View.GONE);
        }
        if (camera2Info.getExposureTimeRange(cameraId) != null) {
            btnExposureTime.setVisibility(View.VISIBLE);
            btnExposureTime.setTextColor(Color.WHITE);
            btnExposureTime.setValueText("AUTO");
        } else {
            btnExposureTime.setVisibility(View.GONE);
        }
        if (camera2Info.getMaxExposureCompensation(cameraId) > 0) {
            btnEv.setVisibility(View.VISIBLE);
            btnEv.setTextColor(Color.WHITE);
            btnEv.setValueText("0.0");
        } else {
            btnEv.setVisibility(View.GONE);
        }
        if (camera2Info.isManualFocusSupported(cameraId)) {
            btnAF.setVisibility(View.VISIBLE);
            btnAF.setTextColor(Color.WHITE);
            btnAF.setValueText("AUTO");
        } else {
            btnAF.setVisibility(View.GONE);
        }
        int[] awbSupport = camera2Info.getAwbModes(cameraId);
        if (awbSupport != null && awbSupport.length > 0) {
            btnAWB.setVisibility(View.VISIBLE);
            btnAWB.setSelected(false);
            btnAWB.setTextColor(Color.WHITE);
            btnAWB.setValueText("AUTO");
        } else {
            btnAWB.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_setting) {
            SettingActivity.open(mActivity, mProModule.getModuleNameRes());
        } else if (id == R.id.top_bar_flash) {
            onClickFlash();
        } else if (id == R.id.top_bar_resolution) {
            onClickResolution(v, false);
        } else if (id == R.id.top_bar_more) {
            onClickMore(v);
        } else if (id == R.id.top_bar_timer) {
            onTimerClick();
        } else if (id == R.id.btn_reset) {
            // The confirm dialog opens only when the module reports manual settings. On confirm,
            // the module, the camera controller, the colour temperature and every panel inflated
            // so far are reset, so both the camera and the panel UIs return to automatic values.
            if (mProModule.hasManualSettings()) {
                new ProResetDialogBuilder(mActivity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProModule.resetManualSettings();
                        CameraController.getInstance().resetManualParameters();
                        mCameraView.setColorTemperature(50);
                        if (mAwbFunctionView != null) {
                            mAwbFunctionView.reset();
                        }
                        if (mAFFunctionView != null) {
                            mAFFunctionView.reset();
                        }
                        if (mExposureTimeFunctionView != null) {
                            mExposureTimeFunctionView.reset();
                        }
                        if (mISOFunctionView != null) {
                            mISOFunctionView.reset();
                        }
                        if (mEVFunctionView != null) {
                            mEVFunctionView.reset();
                        }
                    }
                });
            }
        } else if (id == R.id.btn_iso) {
            // Panel switching, repeated for each manual control: when the container has no panel
            // of this kind, the current panel is hidden and a new one is inflated, bound to its
            // button and module, and added. Clicking the same button again toggles that panel's
            // visibility; clicking another button hides the current panel and shows the existing
            // one.
            mISOFunctionView = mFunctionContainer.findViewById(R.id.iso_function_view);
            if (mISOFunctionView == null) {
                if (currentProView != null) {
                    currentProView.setVisibility(View.GONE);
                }
                mISOFunctionView = (ProISOView) LayoutInflater.from(mActivity).inflate(R.layout.pro_iso_layout, null);
                currentProView = mISOFunctionView;
                mISOFunctionView.bindView(v, mProModule);
                mFunctionContainer.addView(mISOFunctionView);
            } else {
                if (currentProView == mISOFunctionView) {
                    if (currentProView.getVisibility() == View.GONE) {
                        currentProView.setVisibility(View.VISIBLE);
                    } else {
                        currentProView.setVisibility(View.GONE);
                    }
                } else {
                    currentProView.setVisibility(View.GONE);
                    currentProView = mISOFunctionView;
                    currentProView.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.btn_exposure_time) {
            mExposureTimeFunctionView = mFunctionContainer.findViewById(R.id.exposure_time_function_view);
            if (mExposureTimeFunctionView == null) {
                if (currentProView != null) {
                    currentProView.setVisibility(View.GONE);
                }
                mExposureTimeFunctionView = (ProExposureTimeView) LayoutInflater.from(mActivity).inflate(R.layout.pro_exposure_time_layout, null);
                currentProView = mExposureTimeFunctionView;
                mExposureTimeFunctionView.bindView(v, mProModule);
                mFunctionContainer.addView(mExposureTimeFunctionView);
            } else {
                if (currentProView == mExposureTimeFunctionView) {
                    if (currentProView.getVisibility() == View.GONE) {
                        currentProView.setVisibility(View.VISIBLE);
                    } else {
                        currentProView.setVisibility(View.GONE);
                    }
                } else {
                    currentProView.setVisibility(View.GONE);
                    currentProView = mExposureTimeFunctionView;
                    currentProView.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.btn_ev) {
            mEVFunctionView = mFunctionContainer.findViewById(R.id.ev_function_view);
            if (mEVFunctionView == null) {
                if (currentProView != null) {
                    currentProView.setVisibility(View.GONE);
                }
                mEVFunctionView = (ProEVView) LayoutInflater.from(mActivity).inflate(R.layout.pro_ev_layout, null);
                currentProView = mEVFunctionView;
                mEVFunctionView.bindView(v, mProModule);
                mFunctionContainer.addView(mEVFunctionView);
            } else {
                if (currentProView == mEVFunctionView) {
                    if (currentProView.getVisibility() == View.GONE) {
                        currentProView.setVisibility(View.VISIBLE);
                    } else {
                        currentProView.setVisibility(View.GONE);
                    }
                } else {
                    currentProView.setVisibility(View.GONE);
                    currentProView = mEVFunctionView;
                    currentProView.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.btn_af) {
            mAFFunctionView = mFunctionContainer.findViewById(R.id.af_function_view);
            if (mAFFunctionView == null) {
                if (currentProView != null) {
                    currentProView.setVisibility(View.GONE);
                }
                mAFFunctionView = (ProAFView) LayoutInflater.from(mActivity).inflate(R.layout.pro_af_layout, null);
                currentProView = mAFFunctionView;
                mAFFunctionView.bindView(v, mProModule);
                mFunctionContainer.addView(mAFFunctionView);
            } else {
                if (currentProView == mAFFunctionView) {
                    if (currentProView.getVisibility() == View.GONE) {
                        currentProView.setVisibility(View.VISIBLE);
                    } else {
                        currentProView.setVisibility(View.GONE);
                    }
                } else {
                    currentProView.setVisibility(View.GONE);
                    currentProView = mAFFunctionView;
                    currentProView.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.btn_awb) {
            mAwbFunctionView = mFunctionContainer.findViewById(R.id.awb_function_view);
            if (mAwbFunctionView == null) {
                if (currentProView != null) {
                    currentProView.setVisibility(View.GONE);
                }
                mAwbFunctionView = (ProAwbView) LayoutInflater.from(mActivity).inflate(R.layout.pro_awb_layout, null);
                currentProView = mAwbFunctionView;
                mAwbFunctionView.bindView(v, mProModule);
                mFunctionContainer.addView(mAwbFunctionView);
            } else {
                if (currentProView == mAwbFunctionView) {
                    if (currentProView.getVisibility() == View.GONE) {
                        currentProView.setVisibility(View.VISIBLE);
                    } else {
                        currentProView.setVisibility(View.GONE);
                    }
                } else {
                    currentProView.setVisibility(View.GONE);
                    currentProView = mAwbFunctionView;
                    currentProView.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.floating_shutter_button || id == R.id.shutter_btn) {
            // Shutter clicks are ignored while a picture is being taken, which stops repeated taps
            // from starting overlapping captures.
            if (!CameraController.getInstance().isTakingPicture()) {
                mProModule.triggerShutter();
                mActivity.updateCLickShutterTime();
            }
            return;
        } else if (id == R.id.switch_camera_btn) {
            onCameraSwitch();
            return;
        } else if (id == R.id.module_name) {
            mActivity.startModule(ModuleType.PHOTO);
            return;
        } else if (id == R.id.gallery_btn) {
            PreviewLauncher.openLastPhotoPreview(mActivity);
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
     * Positions the floating shutter from the preference. Fixed mode centres it over the shutter
     * area, e.g. screen width 1080 and size 200 give a start margin of 440, with its top at
     * screenHeight − cameraBtnPaddingBottom − 200, and hides the fixed shutter. Drag mode puts it
     * 16 dp from the end edge, vertically centred at 45% of screen height.
     */
    public void onFloatingShutterButtonChanged() {
        boolean canDrag = CameraPreferences.getInstance().isFloatingShutterButton();
        mFloatingShutterButton.setCanDrag(canDrag);
        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        if (!canDrag) {
            params.setMarginStart((App.screenWidth - size) / 2);
            params.topMargin = App.screenHeight - cameraBtnPaddingBottom - size;
            mShutterBtn.setVisibility(View.INVISIBLE);
        } else {
            params.setMarginStart(App.screenWidth - size - DensityUtils.dp2px(mActivity, 16f));
            params.topMargin = (int) (App.screenHeight * 0.45f - size / 2);
            mShutterBtn.setVisibility(View.VISIBLE);
        }
        mFloatingShutterButton.setLayoutParams(params);
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        // The lock label's text is set again so it picks up the new language's string.
        mAeAfLockText.setText(R.string.ae_af_lock);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed when the hold-shutter preference is on;
        // otherwise the long press starts a burst through the module and is consumed.
        if (CameraPreferences.getInstance().isHoldShutterButtonFunction()) {
            return false;
        }
        mProModule.onBurstClick(v);
        return true;
    }

    @Override
    public void onLongPress(float x, float y) {
        mAeAfLockText.setVisibility(View.VISIBLE);
        startFocus(x, y);
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        // The controller applies the pinch factor and returns the resulting zoom. The label rounds
        // it to one decimal, e.g. 2.346 → round(23.46) = 23 → "2.3x".
        float factor = detector.getScaleFactor();
        float value = CameraController.getInstance().scaleZoom(factor);
        mZoomBtn.setText((Math.round(value * 10) / 10f) + "x");
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {
        mZoomBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mZoomBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        if (null != currentProView && currentProView.getVisibility() == View.VISIBLE) {
            currentProView.setVisibility(View.GONE);
            return;
        }
        mOverlayView.startFocusAnim(x, y);
        if (!isCountDownFinish()) {
            cancelCountDown();
            CameraController.getInstance().cancelCapture();
        } else {
            mAeAfLockText.setVisibility(View.GONE);
            startFocus(x, y);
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
    }

    /**
     * Cancels a pending touch shot; snapRunnable is posted on mRootView, so it must be removed
     * from that same view.
     */
    public void removeSnap() {
        mRootView.removeCallbacks(snapRunnable);
    }

    /**
     * Focus lock is cleared on the calling thread, while the overlay and label changes are posted
     * to the UI thread, so this may be called from a camera callback thread.
     */
    public void setUpExposure(String value) {
        mOverlayView.setLockFocus(false);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOverlayView.cancelFocus(false);
                mAeAfLockText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lays out the preview for an aspect ratio. 1:1, 4:3 and 16:9 are matched by exact float
     * equality and get their own icon and layout math; any other ratio is treated as full screen,
     * using screenHeight/screenWidth. The preview height is screenWidth × ratio, e.g. 1080 × 4/3 =
     * 1440.
     */
    public void setupResolution(float ratio) {
        FrameLayout.LayoutParams previewLayoutParams = resetPreviewLayoutParams();
        int shutterBtnDefaultHeight = mActivity.getShutterBtnDefaultHeight();
        if (ratio == 1f) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution1x1);
            calculate1X1Rate(previewLayoutParams, shutterBtnDefaultHeight);
        } else if (ratio == 4f / 3f) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution4x3);
            calculate4X3Rate(previewLayoutParams, shutterBtnDefaultHeight);
        } else if (ratio == 16f / 9f) {
            mResolutionBtn.setImageResource(R.drawable.vector_resolution16x9);
            calculate16X9Rate(previewLayoutParams);
        } else {
            ratio = (float) App.screenHeight / App.screenWidth;
            mResolutionBtn.setImageResource(R.drawable.vector_resolution_full);
        }

        // Leftover space below the preview sets both the shutter layout padding and the function
        // row offset; negative space adds nothing to the row's padding.
        float disposableSpace = calculateRemainDisposableSpace(screenRate, shutterBtnDefaultHeight);
        cameraBtnPaddingBottom = updateShutterLayout(disposableSpace);

        float distance = 0;
        if (disposableSpace > 0) {
            distance += disposableSpace;
        }
        int paddingBottom = (int) (DensityUtils.dp2px(mActivity, 24f) + distance);

        previewLayoutParams.width = App.screenWidth;
        previewLayoutParams.height = (int) (App.screenWidth * ratio);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFunctionLayout.getLayoutParams();
        // Places the function row above the shutter: 24 dp plus any positive leftover space, plus
        // the default shutter height, plus a 4 dp gap.
        params.bottomMargin = paddingBottom + shutterBtnDefaultHeight + DensityUtils.dp2px(mActivity, 4f);
        mFunctionLayout.setLayoutParams(params);

        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mFloatingShutterButton.getLayoutParams();
        // The drag anchor is the centre of the fixed shutter position, so the floating button is
        // anchored to where the fixed shutter sits.
        mFloatingShutterButton.setAncherPosition(App.screenWidth / 2, App.screenHeight - cameraBtnPaddingBottom - size / 2);

        if (!mFloatingShutterButton.canDrag()) {
            marginLayoutParams.setMarginStart((App.screenWidth - size) / 2);
            marginLayoutParams.topMargin = App.screenHeight - cameraBtnPaddingBottom - size;
        } else {
            // In drag mode, a user-placed position is kept; the default end-edge position is
            // applied only when both margins are still zero.
            if (marginLayoutParams.getMarginStart() == 0 && marginLayoutParams.topMargin == 0) {
                marginLayoutParams.setMarginStart(App.screenWidth - size - DensityUtils.dp2px(mActivity, 16f));
                marginLayoutParams.topMargin = (int) (App.screenHeight * 0.45f - size / 2);
            }
        }
        mFloatingShutterButton.setLayoutParams(marginLayoutParams);

        mBlurView.setVisibility(CameraPreferences.getInstance().isBlurEnabled() ? View.VISIBLE : View.INVISIBLE);

        // Captures the current preview frame before resizing. If the preview was visible, it is
        // hidden and the frame is copied into a bitmap for the activity to show blurred during the
        // change. On the first call alpha is already 0, so a null bitmap is passed.
        mCameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(IntBuffer v, int width, int height) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        if (mCameraView.getAlpha() != 0) {
                            mCameraView.setAlpha(0);
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(v);
                        }
                        mActivity.setBlurBitmap(bitmap, previewLayoutParams, true);
                        previewLayout.setLayoutParams(previewLayoutParams);
                        mCameraView.post(new Runnable() {
                            @Override
                            public void run() {
                                int previewTop = previewLayout.getTop();
                                int statusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);

                                // place the lock text just below the preview when the preview starts close under the status bar
                                boolean condition = previewTop >= statusBarHeight
                                        && !(previewTop > statusBarHeight + mAeAfLockText.getHeight() * 1.5f);

                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAeAfLockText.getLayoutParams();
                                if (condition) {
                                    params.topMargin = previewTop + DensityUtils.dp2px(mActivity, 12f);
                                } else {
                                    params.topMargin = statusBarHeight + DensityUtils.dp2px(mActivity, 6f);
                                }
                                mAeAfLockText.setLayoutParams(params);
                                mAeAfLockText.setAlpha(1f);
                            }
                        });
                        // After 700 ms the filter group is rebuilt and the preview made visible
                        // again, ending the transparent period started in the constructor or in
                        // the snapshot above.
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

    @Override
    public void startCountDown(int second) {
        super.startCountDown(second);

        mRootView.findViewById(R.id.pro_function_layout).setVisibility(View.INVISIBLE);
        if (mFloatingShutterButton.getVisibility() == View.VISIBLE) {
            mFloatingShutterButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Recursively descends through nested groups and rotates only non-group children that are
     * RotateImageView; other leaves are skipped, and a null group is a no-op.
     */
    public void traversalViewGroup(ViewGroup viewGroup, int orientate, boolean isUi) {
        if (viewGroup == null) {
            return;
        }
        int layoutChildCount = viewGroup.getChildCount();
        for (int j = 0; j < layoutChildCount; j++) {
            View childView = viewGroup.getChildAt(j);
            if (childView instanceof ViewGroup) {
                traversalViewGroup((ViewGroup) childView, orientate, isUi);
            } else {
                if (childView instanceof RotateImageView) {
                    ((RotateImageView) childView).uiRotate(orientate, isUi);
                }
            }
        }
    }

    /**
     * Rotates the fixed buttons and zoom label. Of the settings panels, only the AWB panel's image
     * children are rotated, through traversalViewGroup, and only after it has been inflated.
     */
    @Override
    public void uiRotate(int orientate, boolean isUi) {
        super.uiRotate(orientate, isUi);
        btnReset.uiRotate(orientate, isUi);
        btnAWB.uiRotate(orientate, isUi);
        btnIso.uiRotate(orientate, isUi);
        btnExposureTime.uiRotate(orientate, isUi);
        btnEv.uiRotate(orientate, isUi);
        btnAF.uiRotate(orientate, isUi);
        mZoomBtn.uiRotate(orientate, isUi);
        traversalViewGroup(mAwbFunctionView, orientate, isUi);
    }

    /**
     * When blur is turned on, both the blur view and the camera view's blur are reset. When it is
     * off, the view is only made invisible and the camera blur is left as it is.
     */
    public void updateBlur() {
        boolean enabled = CameraPreferences.getInstance().isBlurEnabled();
        mBlurView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            mBlurView.reset();
            mCameraView.resetBlur();
        }
    }

    /**
     * Turning vignette on shows the seek bar and applies strength 80 again; turning it off only
     * hides the seek bar.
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
