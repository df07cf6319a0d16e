/*
 * Base class for each camera mode's screen. The constructor inflates the subclass layout into the
 * given root, looks up the shared controls and routes their clicks to the subclass onClick. Layout
 * helpers compute preview top margins for 16:9, 1:1 and 4:3 frames from the screen size, status
 * bar, cutout and an extra bottom margin. Flash, torch and timer handlers step a value stored in
 * CameraPreferences, push it to the CameraController singleton and refresh the button icon.
 * Countdown, face, grid, level and rotation calls are passed on to CameraOverlayView, the popups
 * and the rotatable buttons.
 */
package com.prisario.camerapro.module;

import app.camera.CameraPreferences;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraCapabilities;
import app.camera2.CameraController;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.prisario.camera.view.visible.VisiableLinearLayout;
import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.dialog.MoreView;
import com.prisario.camerapro.dialog.PhotoResolutionView;
import com.prisario.camerapro.dialog.VideoResolutionView;
import com.prisario.camerapro.module.pano.WideAnglePanoramaUI;
import com.prisario.camerapro.module.pro.ProUI;
import com.prisario.camerapro.module.shortvideo.ShortVideoUI;
import com.prisario.camerapro.module.timelapse.TimeLapseUI;
import com.prisario.camerapro.views.CameraOverlayView;
import com.lb.library.ToastUtils;
import com.prisario.camerapro.views.CircleImageView;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.ShutterButton;
import com.prisario.camerapro.views.rotate.RotateImageView;
import com.lb.library.DensityUtils;

import app.camera.CameraAdHelper;

import photo.selfie.beauty.candy.camera.R;

import com.prisario.photoeditor.myview.rotate.Rotatable;

public abstract class CommonUI implements View.OnClickListener {
    protected View mRootView;
    public final FrameLayout previewLayout;
    protected TextureView mTextureView;
    protected final View switchCameraBtn;
    protected final AppCompatTextView moduleNameTextView;
    /**
     * Screen height divided by width, e.g. 2400/1080 ≈ 2.22; the layout helpers compare it with
     * 16/9 (≈ 1.78) to decide whether there is spare vertical space to spread out.
     */
    protected final float screenRate;
    protected CircleImageView mGalleryBtn;
    protected ShutterButton mShutterBtn;
    protected MoreView moreView;
    public PhotoCameraView mCameraView;
    protected RotateImageView mTorchBtnRecording;
    protected PhotoResolutionView photoResolutionView;
    protected VideoResolutionView videoResolutionView;
    protected CameraOverlayView mOverlayView;
    protected ViewGroup mTopBar;
    protected AppCompatImageView mFlashBtn, mResolutionBtn;
    protected ConstraintLayout mCameraBtnLayout;
    protected FrameLayout mRootFrameLayout;
    protected CameraCapabilities camera2Info;
    public CameraActivity mActivity;
    public VisiableLinearLayout mExposureWrap;
    /**
     * Registered with ScreenUtils in the constructor for the top bar; each cutout change makes the
     * top bar visible again.
     */
    protected ScreenUtils.CutoutChangedListener layoutInCutoutChangedListener = new ScreenUtils.CutoutChangedListener() {
        @Override
        public void onCutoutChanged() {
            mTopBar.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Null when the layout has no timer button; the setting and resolution buttons are wired only
     * when this button exists.
     */
    private final AppCompatImageView mTimerBtn;

    public CommonUI(CameraActivity mActivity, ViewGroup rootView) {
        this.mActivity = mActivity;
        // Clears the container before inflating so that only this module's controls remain under
        // it.
        rootView.removeAllViewsInLayout();
        screenRate = (float) App.screenHeight / App.screenWidth;
        camera2Info = CameraController.getInstance().getCapabilities();
        // getLayoutId runs during this constructor, before subclass field initialisers, so it must
        // not depend on subclass instance fields. Because attachToRoot is true, inflate returns
        // rootView itself, and every lookup below searches the whole container.
        mRootView = LayoutInflater.from(mActivity).inflate(getLayoutId(), rootView, true);
        mRootFrameLayout = mRootView.findViewById(R.id.frame_layout);
        previewLayout = mRootView.findViewById(R.id.preview_layout);
        mTopBar = mRootView.findViewById(R.id.top_bar);
        // When a top bar exists, top_bar_more is looked up without a null check, so any layout
        // with a top bar must also contain that button.
        if (mTopBar != null) {
            View mTopRecordingBar = mRootView.findViewById(R.id.top_bar_recording);
            ScreenUtils.addCutoutListener(mActivity, layoutInCutoutChangedListener, mTopBar, mTopRecordingBar);
            mRootView.findViewById(R.id.top_bar_more).setOnClickListener(this);
        }
        mTimerBtn = mRootView.findViewById(R.id.top_bar_timer);
        if (mTimerBtn != null) {
            mTimerBtn.setOnClickListener(this);
            // Shows the icon for the stored delay at startup. setTimerBtn has no null check, so it
            // is only safe while mTimerBtn is set.
            setTimerBtn();
            View mSettingBtn = mRootView.findViewById(R.id.top_bar_setting);
            if (mSettingBtn != null) {
                mSettingBtn.setOnClickListener(this);
            }
            mResolutionBtn = mRootView.findViewById(R.id.top_bar_resolution);
            if (mResolutionBtn != null) mResolutionBtn.setOnClickListener(this);
        }
        mExposureWrap = mRootView.findViewById(R.id.exposure_seek_bar_wrap);
        mOverlayView = mRootView.findViewById(R.id.gesture_view);
        // The same id gives a plain TextureView for the panorama UI and a PhotoCameraView
        // otherwise, so exactly one of mTextureView and mCameraView is set.
        if (this instanceof WideAnglePanoramaUI) {
            mTextureView = mRootView.findViewById(R.id.gl_surface_view);
        } else {
            mCameraView = mRootView.findViewById(R.id.gl_surface_view);
        }
        mFlashBtn = mRootView.findViewById(R.id.top_bar_flash);
        if (mFlashBtn != null) {
            // The recording torch button is looked up only when a flash button exists. So a
            // non-null mTorchBtnRecording means mFlashBtn is also non-null, which setupTorchButton
            // depends on.
            mTorchBtnRecording = mRootView.findViewById(R.id.top_bar_torch_recording);
            mFlashBtn.setOnClickListener(this);
        }
        mCameraBtnLayout = mRootView.findViewById(R.id.camera_btn_layout);
        // The shutter, gallery and module-name views are used without null checks, so every layout
        // returned by getLayoutId must contain them.
        mShutterBtn = mRootView.findViewById(R.id.shutter_btn);
        mShutterBtn.setOnClickListener(this);
        mGalleryBtn = mRootView.findViewById(R.id.gallery_btn);
        mGalleryBtn.setOnClickListener(this);
        switchCameraBtn = mRootView.findViewById(R.id.switch_camera_btn);
        moduleNameTextView = mRootView.findViewById(R.id.module_name);
        moduleNameTextView.setOnClickListener(this);
        if (switchCameraBtn != null) {
            switchCameraBtn.setOnClickListener(this);
        }
        ThreadPools.initExecutors(mActivity);
    }

    /**
     * Places a 16:9 preview. sHeight is the height left below a full-width 16:9 frame. Example: on
     * a 1080×2400 screen, sHeight = 2400 − 1920 = 480. With a 72 px status bar, an 80 px cutout
     * and 12 dp = 36 px, 480 ≥ 116, so gravity becomes TOP. mostMarginTop = (480 − 80 − 72) / 2 =
     * 164, and topMargin = 480 − 80 − 164 = 236.
     */
    protected FrameLayout.LayoutParams calculate16X9Rate(FrameLayout.LayoutParams layoutParams) {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);
        float sHeight = App.screenHeight - 16 * App.screenWidth / 9f;
        int cutoutHeight = ScreenUtils.getCutoutHeight(mActivity);
        if (sHeight >= statusBarHeight + cutoutHeight - DensityUtils.dp2px(mActivity, 12)) {
            layoutParams.gravity = Gravity.TOP;
            float mostMarginTop = (sHeight - cutoutHeight - statusBarHeight) / 2f;
            layoutParams.topMargin = (int) (mostMarginTop > 0 ? (App.screenHeight - 16 * App.screenWidth / 9f - cutoutHeight - mostMarginTop) : App.screenHeight - 16 * App.screenWidth / 9f - cutoutHeight);
        } else if (sHeight > ScreenUtils.getNavigationBarHeight(mActivity)) {
            layoutParams.gravity = Gravity.BOTTOM;
        }
        return layoutParams;
    }

    /**
     * Places a square preview below the status bar. On screens taller than 16:9, sHeight is the
     * height left after the status bar, the square, addBottomMargin and 56 dp. Part of the space
     * that calculateRemainDisposableSpace reports is then set aside before the remainder is
     * halved.
     */
    protected FrameLayout.LayoutParams calculate1X1Rate(FrameLayout.LayoutParams layoutParams, int addBottomMargin) {
        layoutParams.gravity = Gravity.TOP;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);
        if (screenRate > 16 / 9F) {
            float sHeight = App.screenHeight - statusBarHeight - App.screenWidth - addBottomMargin - DensityUtils.dp2px(mActivity, 56);
            float mostMarginTop = calculateRemainDisposableSpace(screenRate, addBottomMargin);
            // Example at 1080×2400, 72 px status bar, 3× density and addBottomMargin 0: sHeight =
            // 2400 − 72 − 1080 − 168 = 1080, and mostMarginTop = 652.8. That gives first = 261,
            // second = 326 and mostMarginTop2 = 493.
            int firstMostMarginTop = mostMarginTop > 0 ? (int) (0.4f * mostMarginTop) : 0;
            int secondMostMarginTop = mostMarginTop > 0 ? (int) (mostMarginTop / 2) : 0;
            float mostMarginTop2 = sHeight - firstMostMarginTop - secondMostMarginTop;
            if (mostMarginTop2 > 0) {
                // The cast applies before the division, so (int) 493 / 2 = 246, and topMargin =
                // 246 + 72 = 318. The fallbacks use 60% of sHeight, or only the status bar once
                // sHeight goes negative.
                layoutParams.topMargin = (int) mostMarginTop2 / 2 + statusBarHeight;
            } else if (sHeight >= 0) {
                layoutParams.topMargin = (int) (sHeight * 0.6f + statusBarHeight);
            } else {
                layoutParams.topMargin = statusBarHeight;
            }
        } else {
            layoutParams.topMargin = statusBarHeight;
        }
        return layoutParams;
    }

    /**
     * Places a 4:3 preview. On screens taller than 16:9, 20% of the leftover height is added below
     * the status bar. Example at 1080×2400, 72 px status bar, 56 dp = 168 px: sHeight = 2400 − 72
     * − 1440 − 168 = 720, giving topMargin 216. Otherwise the preview sits at ScreenUtils'
     * safe-area inset.
     */
    protected FrameLayout.LayoutParams calculate4X3Rate(FrameLayout.LayoutParams layoutParams, int addBottomMargin) {
        layoutParams.gravity = Gravity.TOP;
        if (screenRate > 16 / 9F) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);
            float sHeight = App.screenHeight - statusBarHeight - 4 * App.screenWidth / 3f - addBottomMargin - DensityUtils.dp2px(mActivity, 56);
            if (sHeight > 0) {
                layoutParams.topMargin = (int) (statusBarHeight + sHeight * 0.2f);
            } else {
                layoutParams.topMargin = ScreenUtils.getSafeAreaInset(mActivity);
            }
        } else {
            layoutParams.topMargin = ScreenUtils.getSafeAreaInset(mActivity);
        }

        return layoutParams;
    }

    /**
     * The screenRate parameter shadows the field, so callers may pass any ratio. For ratios up to
     * 16:9 the result is a fixed 12 dp. Otherwise it is the height left below a 4:3 frame after
     * the status bar, addBottomMargin and 24 dp.
     */
    public float calculateRemainDisposableSpace(float screenRate, int addBottomMargin) {
        float mostMarginTop;
        if (screenRate > 16 / 9F) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);
            float sHeight = App.screenHeight - statusBarHeight - 4 * App.screenWidth / 3f - addBottomMargin
                    - DensityUtils.dp2px(mActivity, 24);
            // A positive remainder is scaled to 80%: at 1080×2400 with a 72 px status bar and 24
            // dp = 72 px, 816 becomes 652.8. A negative remainder has the 24 dp added back, so the
            // result can still be negative, and calculate1X1Rate treats that as zero.
            mostMarginTop = sHeight > 0 ? (0.8f * sHeight) : (sHeight + DensityUtils.dp2px(mActivity, 24));
        } else {
            mostMarginTop = DensityUtils.dp2px(mActivity, 12);
        }
        return mostMarginTop;
    }

    /**
     * 取消定时拍摄
     */
    public void cancelCountDown() {
        mOverlayView.countDownEnd();
        mTopBar.setVisibility(View.VISIBLE);
        mCameraBtnLayout.setVisibility(View.VISIBLE);
        moduleNameTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭正在显示的弹窗
     */
    public boolean dismissPopup() {
        // Closes at most one popup, checking the video resolution, photo resolution and more
        // popups in that order. Returns true only if one was showing, so the caller knows the back
        // press was used.
        if (videoResolutionView != null && videoResolutionView.isShowing()) {
            videoResolutionView.dismiss();
            return true;
        } else if (photoResolutionView != null && photoResolutionView.isShowing()) {
            photoResolutionView.dismiss();
            return true;
        } else if (moreView != null && moreView.isShowing()) {
            moreView.dismiss();
            return true;
        }
        return false;
    }

    public PhotoCameraView getCameraView() {
        return mCameraView;
    }

    abstract public int getLayoutId();

    public CameraOverlayView getOverlayView() {
        return mOverlayView;
    }

    public View getPreviewLayout() {
        return previewLayout;
    }

    public FrameLayout.LayoutParams getPreviewLayoutParams() {
        // Returns the preview's own params object, not a copy, so helpers that change it affect
        // the preview.
        return (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
    }

    public View getRootView() {
        return mRootView;
    }

    public ShutterButton getShutterBtn() {
        return mShutterBtn;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public boolean isCountDownFinish() {
        return mOverlayView.isCountDownFinish();
    }

    public void notifyFinishFocus() {
        mOverlayView.setFocusEnd();
    }

    @Override
    abstract public void onClick(View view);

    public void onClickFlash() {
        String newFlashValue;
        int tips;
        // The Pro UI only needs a flash unit. Other UIs also need the first picture mode; in any
        // other mode the click does nothing.
        if (this instanceof ProUI) {
            if (!CameraController.getInstance().hasFlash()) {
                return;
            }
        } else {
            if (mActivity.getPictureMode() != CameraActivity.pictureModes[0]) {
                return;
            }
            if (!CameraController.getInstance().hasFlash()) {
                return;
            }
        }
        String mCurrentCameraId = CameraController.getInstance().getCameraId();
        // In flash-supported mode the stored value cycles AUTO → ON → OFF → AUTO, and any
        // unrecognised value, including OFF, becomes AUTO. A string switch throws on null, so the
        // stored state must be non-null.
        if (CameraController.getInstance().isFlashSupportedMode()) {
            String newValue = CameraPreferences.getInstance().getFlashState(mCurrentCameraId);
            switch (newValue) {
                case "FLASH_VALUE_ON": {
                    newFlashValue = "FLASH_VALUE_OFF";
                    tips = R.string.camera_flashmode_off;
                    break;
                }
                case "FLASH_VALUE_AUTO": {
                    newFlashValue = "FLASH_VALUE_ON";
                    tips = R.string.camera_flashmode_on;
                    break;
                }
                default: {
                    newFlashValue = "FLASH_VALUE_AUTO";
                    tips = R.string.camera_flashmode_auto;
                    break;
                }
            }
        } else {
            // Without flash-supported mode, TORCH is added to the cycle: AUTO → ON → TORCH → OFF →
            // AUTO.
            String newValue = CameraPreferences.getInstance().getFlashState(mCurrentCameraId);
            switch (newValue) {
                case "FLASH_VALUE_ON": {
                    newFlashValue = "FLASH_VALUE_TORCH";
                    tips = R.string.camera_flashmode_torch;
                    break;
                }
                case "FLASH_VALUE_AUTO": {
                    newFlashValue = "FLASH_VALUE_ON";
                    tips = R.string.camera_flashmode_on;
                    break;
                }
                case "FLASH_VALUE_TORCH": {
                    newFlashValue = "FLASH_VALUE_OFF";
                    tips = R.string.camera_flashmode_off;
                    break;
                }
                default: {
                    newFlashValue = "FLASH_VALUE_AUTO";
                    tips = R.string.camera_flashmode_auto;
                    break;
                }
            }
        }
        ToastUtils.show(mActivity, tips);
        // The value is applied to the controller and the icon before it is saved under the current
        // camera id, so each camera keeps its own flash setting.
        CameraController.getInstance().setFlashMode(newFlashValue, false);
        CameraController.getInstance().setFlashChanged(false);
        setupFlashButton(newFlashValue);
        CameraPreferences.getInstance().setFlashState(mCurrentCameraId, newFlashValue);
    }

    public void onClickMore(View view) {
        // A new popup is created only when none exists or the current one reports canShow. The
        // request goes through CameraAdHelper.showFeatureInterstitial with a MoreViewPoster, which
        // builds and shows the popup when it runs.
        if (moreView == null || moreView.canShow()) {
            CameraAdHelper.showFeatureInterstitial(mActivity, 1, new MoreViewPoster(this, view));
        }
    }

    public void onClickResolution(View view, boolean isVideo) {
        if (isVideo) {
            if (videoResolutionView == null || videoResolutionView.canShow()) {
                if (mExposureWrap != null) mExposureWrap.setVisibility(View.INVISIBLE);
                // A new popup is built on every allowed click, and the old one is dropped. The
                // exposure bar is hidden first. The flag passed in marks the time-lapse UI for
                // video and the short-video UI for photo.
                videoResolutionView = new VideoResolutionView(mActivity, (this instanceof TimeLapseUI));
                videoResolutionView.show(view);
            }
        } else {
            if (photoResolutionView == null || photoResolutionView.canShow()) {
                if (mExposureWrap != null) mExposureWrap.setVisibility(View.INVISIBLE);
                photoResolutionView = new PhotoResolutionView(mActivity, (this instanceof ShortVideoUI));
                photoResolutionView.show(view);
            }
        }

    }

    public void onClickTorch() {
        String mCurrentCameraId = CameraController.getInstance().getCameraId();
        String newFlashValue = CameraPreferences.getInstance().getTorchState(mCurrentCameraId);
        // The torch state is stored apart from the flash state and only toggles: TORCH becomes
        // OFF, and any other value becomes TORCH. The stored value must be non-null because equals
        // is called on it.
        boolean torchOpened = newFlashValue.equals("FLASH_VALUE_TORCH");
        newFlashValue = torchOpened ? "FLASH_VALUE_OFF" : "FLASH_VALUE_TORCH";
        ToastUtils.show(mActivity, torchOpened ? R.string.camera_flashmode_off : R.string.camera_flashmode_torch);
        CameraController.getInstance().setFlashMode(newFlashValue, true);
        setupTorchButton(newFlashValue);
        CameraPreferences.getInstance().setTorchState(mCurrentCameraId, newFlashValue);
    }

    public void onFaceDetect(Face[] faces) {
        mOverlayView.setFaceRect(faces);
    }

    public void onFaceParameterChanged(boolean mirror, Rect clipBounds, int displayOrientation) {
        mOverlayView.updateFaceParameter(mirror, clipBounds, displayOrientation);
    }

    public void onLanguageChanged() {
        moduleNameTextView.setText(mActivity.getCurrentModule().getModuleNameRes());
    }

    public void onOrientationChanged(int orientation, boolean uiRotateAnimated, boolean remove) {
        mOverlayView.setAngle(orientation, uiRotateAnimated, remove);
    }

    protected void onTimerClick() {
        if (mTimerBtn != null) {
            int delaySeconds = CameraPreferences.getInstance().getTimerSeconds();
            // Steps the delay 0 → 3 → 5 → 10 → 0 seconds. Any other stored value falls back to 0,
            // and the icon is changed together with the saved value.
            switch (delaySeconds) {
                case 0:
                    mTimerBtn.setImageResource(R.drawable.vector_timer3);
                    CameraPreferences.getInstance().setTimerSeconds(3);
                    break;
                case 3:
                    mTimerBtn.setImageResource(R.drawable.vector_timer5);
                    CameraPreferences.getInstance().setTimerSeconds(5);
                    break;
                case 5:
                    mTimerBtn.setImageResource(R.drawable.vector_timer10);
                    CameraPreferences.getInstance().setTimerSeconds(10);
                    break;
                default:
                    mTimerBtn.setImageResource(R.drawable.vector_timer);
                    CameraPreferences.getInstance().setTimerSeconds(0);
                    break;
            }
        }

    }

    protected FrameLayout.LayoutParams resetPreviewLayoutParams() {
        FrameLayout.LayoutParams layoutParams = getPreviewLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        return layoutParams;
    }

    public void setTimerBtn() {
        int delaySeconds = CameraPreferences.getInstance().getTimerSeconds();
        // The default case covers 0 and any unrecognised value, both of which show the plain timer
        // icon.
        switch (delaySeconds) {
            default:
                mTimerBtn.setImageResource(R.drawable.vector_timer);
                break;
            case 3:
                mTimerBtn.setImageResource(R.drawable.vector_timer3);
                break;
            case 5:
                mTimerBtn.setImageResource(R.drawable.vector_timer5);
                break;
            case 10:
                mTimerBtn.setImageResource(R.drawable.vector_timer10);
                break;
        }
    }

    protected void setupFlashButton(String newFlashValue) {
        if (mFlashBtn != null) {
            // Outside the first picture mode, the Pro UI still shows the real state, while other
            // UIs always show the off icon. An unknown value leaves the icon unchanged.
            if (mActivity.getPictureMode() == CameraActivity.pictureModes[0] || this instanceof ProUI) {
                switch (newFlashValue) {
                    case "FLASH_VALUE_ON":
                        mFlashBtn.setImageResource(R.drawable.vector_flash_on);
                        break;
                    case "FLASH_VALUE_OFF":
                        mFlashBtn.setImageResource(R.drawable.vector_flash_off);
                        break;
                    case "FLASH_VALUE_AUTO":
                        mFlashBtn.setImageResource(R.drawable.vector_flash_auto);
                        break;
                    case "FLASH_VALUE_TORCH":
                        mFlashBtn.setImageResource(R.drawable.vector_flash_torch);
                        break;
                }
            } else {
                mFlashBtn.setImageResource(R.drawable.vector_flash_off);
            }
        }
    }

    protected void setupTorchButton(String flashMode) {
        // Writing mFlashBtn is safe here because mTorchBtnRecording is assigned only when
        // mFlashBtn exists. Only OFF and TORCH change the icons.
        if (mTorchBtnRecording != null) {
            switch (flashMode) {
                case "FLASH_VALUE_OFF":
                    mFlashBtn.setImageResource(R.drawable.vector_flash_off);
                    mTorchBtnRecording.setImageResource(R.drawable.vector_flash_off);
                    break;
                case "FLASH_VALUE_TORCH":
                    mFlashBtn.setImageResource(R.drawable.vector_flash_torch);
                    mTorchBtnRecording.setImageResource(R.drawable.vector_flash_torch);
                    break;
            }
        }
    }

    /**
     * 开启定时拍摄
     */
    public void startCountDown(int delaySeconds) {
        // Hides the top bar, the button row and the module name while the overlay counts down;
        // cancelCountDown shows them again.
        mOverlayView.startCountDown(delaySeconds);
        mTopBar.setVisibility(View.INVISIBLE);
        mCameraBtnLayout.setVisibility(View.INVISIBLE);
        moduleNameTextView.setVisibility(View.INVISIBLE);
    }

    public void uiRotate(int degrees, boolean anim) {
        if (mTopBar != null) {
            for (int i = 0, n = mTopBar.getChildCount(); i < n; i++) {
                View v = mTopBar.getChildAt(i);
                // Only RotateImageView children of the top bar follow the anim flag. The popups
                // are rotated even when not showing, so they open with the right angle.
                if (v instanceof RotateImageView) {
                    ((RotateImageView) v).uiRotate(degrees, anim);
                }
            }
        }
        if (moreView != null) {
            moreView.uiRotate(degrees, anim);
        }
        if (photoResolutionView != null) {
            photoResolutionView.uiRotate(degrees, anim);
        }
        if (videoResolutionView != null) {
            videoResolutionView.uiRotate(degrees, anim);
        }

        if (mShutterBtn != null) {
            // The shutter, gallery and switch-camera buttons always rotate with animation,
            // whatever anim says.
            mShutterBtn.uiRotate(degrees, true);
        }
        if (mGalleryBtn != null) {
            mGalleryBtn.uiRotate(degrees, true);
        }
        if (switchCameraBtn instanceof Rotatable) {
            ((Rotatable) switchCameraBtn).uiRotate(degrees, true);
        }
    }

    public void updateGridLine() {
        mOverlayView.setGridEnable(CameraPreferences.getInstance().getLineType());
    }

    public void updateLevelSpirit(float angleX, float angleY) {
        mOverlayView.setAngle(angleX, angleY);
    }

    public void updateShutterBtnFunction() {
        boolean isFloatingShutterBtn = CameraPreferences.getInstance().isFloatingShutterButton();
        // The floating shutter is made visible in both branches. The setting only decides whether
        // the normal shutter is hidden (false) or shown (true).
        if (!isFloatingShutterBtn) {
            mActivity.getFloatingShutterBtn().setVisibility(View.VISIBLE);
            mShutterBtn.setVisibility(View.INVISIBLE);
        } else {
            mActivity.getFloatingShutterBtn().setVisibility(View.VISIBLE);
            mShutterBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits a positive extra margin evenly between top and bottom padding, keeping the original
     * bottom padding on top. Example: extra 200, original 48 gives top 100 and bottom 148. Returns
     * the resulting bottom padding.
     */
    protected int updateShutterLayout(float addMarginBottom) {
        int originalPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.shutter_button_padding_bottom);
        if (addMarginBottom > 0) {
            mCameraBtnLayout.setPadding(mCameraBtnLayout.getPaddingLeft(), (int) (addMarginBottom / 2f), mCameraBtnLayout.getPaddingRight(), (int) (((addMarginBottom / 2f)) + originalPadding));
        } else {
            mCameraBtnLayout.setPadding(mCameraBtnLayout.getPaddingLeft(), 0, mCameraBtnLayout.getPaddingRight(), originalPadding);
        }
        return mCameraBtnLayout.getPaddingBottom();
    }
}
