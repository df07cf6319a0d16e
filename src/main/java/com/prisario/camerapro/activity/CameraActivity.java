/*
 * Hosts the camera screen: it picks one capture module from the launch extra or the saved
 * preference and forwards lifecycle, touch, key, orientation and settings events to whichever
 * module is current. Module switches go through startModule, which closes the old module on its UI
 * thread before openModule builds the new one. Captured JPEG data comes back through savePicture,
 * which either writes the file on an IO thread and refreshes the gallery thumbnail, or opens the
 * review screen. Receivers, EventBus and the media loader are registered at the end of bindView
 * and released in onDestroy. A delayed runnable on the content view is restarted after each user
 * interaction.
 */
package com.prisario.camerapro.activity;

import app.camera.CameraAdHelper;
import app.camera.CameraPreferences;
import app.camera.ExifHelper;
import app.camera.ImageFileWriter;
import app.camera.LocationHelper;
import app.camera.OrientationSensor;
import app.camera.PhotoSaver;
import app.camera.PhotoUtils;
import app.camera.ScreenUtils;
import app.camera.ShutterSoundPlayer;
import app.camera.ThreadPools;
import app.camera.ThumbnailLoader;
import app.camera2.CameraController;
import app.effect.FilterManager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import com.prisario.photoeditor.myview.ShootView;
import com.prisario.camera.watermark.WatermarkManager;
import com.prisario.camerapro.entity.AutoLevelClipData;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.module.CameraModule;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.module.beauty.BeautyModule;
import com.prisario.camerapro.module.night.NightModule;
import com.prisario.camerapro.module.pano.PanoramaController;
import com.prisario.camerapro.module.photo.PhotoModule;
import com.prisario.camerapro.module.pro.ProCameraModule;
import com.prisario.camerapro.module.shortvideo.ShortVideoCameraModule;
import com.prisario.camerapro.module.timelapse.TimeLapseModule;
import com.prisario.camerapro.module.video.VideoModule;
import com.lb.library.ToastUtils;
import com.prisario.camerapro.views.CircleImageView;
import com.prisario.camerapro.views.FloatingShutterButton;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.photoeditor.gallery.receiver.DataChangeReceiver;
import com.prisario.photoeditor.gallery.receiver.LocaleChangeReceiver;
import com.prisario.photoeditor.utils.BlurUtils;
import com.prisario.update.UpdateManager;
import com.lb.library.AndroidUtil;
import com.lb.library.MainHandler;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionDeniedDialog;
import com.lb.library.permission.PermissionManager;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

import filter.GpuFilter;

import exif.ExifData;

import photo.selfie.beauty.candy.camera.R;

import event.AlbumChangedEvent;
import event.PhotoChangedEvent;

import core.app.editor.camera.gl.render.FilterRenderer;

import model.ViewLayoutInfo;

import media.MediaLoader;

import localization.LocaleHelper;

public class CameraActivity extends BaseActivity implements ThreadPools.LoadEndListener,
        PermissionManager.PermissionCallbacks, OrientationSensor.OrientationListener {
    /**
     * START_FOR values are read from the KEY_START_FOR extra in bindView to choose the first
     * module.
     */
    public static final int START_FOR_NORMAL = 0;
    public static final int START_FOR_BEAUTY = 1;
    public static final int START_FOR_FILTER = 2;
    /**
     * Shares the value 2 with REQUEST_CODE_FOR_CAMERA_PERMISSION, but one arrives through
     * onActivityResult and the other through the permission callbacks.
     */
    public static final int REVIEW_PICTURE_REQUEST_CODE = 2;
    /**
     * onActivityResult matches this code as the literal 1.
     */
    public static final int SETTING_CODE = 1;
    public static final int REQUEST_CODE_FOR_RECORD_AUDIO_PERMISSION = 1;
    public static final int REQUEST_CODE_FOR_CAMERA_PERMISSION = 2;
    public static final int REQUEST_CODE_FOR_RECORD_LOCATION = 3;
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, i.e. five minutes, the delay before sleepRunnable runs.
     */
    public static final int SECOND_300 = 5 * 60 * 1000;
    /**
     * Index 0 is the default picture mode; savePicture and the time-burst setting compare against
     * it.
     */
    public static final int[] pictureModes = new int[]{1, 18, 34, 52, 67, 83, 105};
    public static final String KEY_START_FOR = "KEY_START_FOR";
    private FloatingShutterButton mFloatingShutterBtn;
    /**
     * Set when savePicture opens the review screen, so onPause keeps the screen brightness;
     * onResume clears it.
     */
    private boolean mIntendedToReview;
    private int pictureMode;
    private CameraModule mCurrentModule;
    private OrientationSensor cameraSensorHelper;
    private FrameLayout moduleContainer;
    private ShootView mShootView;
    /**
     * Becomes true only at the end of bindView, so onDestroy unregisters only what bindView
     * registered.
     */
    private boolean isDataStart;
    private ImageView blurImageView;
    /**
     * Time of the last updateCLickShutterTime call, used by isCapturing.
     */
    private long clickShutter;
    private boolean isResume;
    /**
     * Cached review-picture preference, refreshed in onResume and when settings report a change.
     */
    private boolean reviewPicture;
    /**
     * Posted by startSleepModeDelay and cancelled in onPause; when it runs it calls the current
     * module's onCreate.
     */
    private final Runnable sleepRunnable = new Runnable() {
        @Override
        public void run() {
            mCurrentModule.onCreate();
        }
    };

    /**
     * Only VIDEO and PHOTO are stored as the module name, so only those can be restored when "save
     * previous mode" is on.
     */
    private void openModule(ModuleType moduleType) {
        if (moduleType == ModuleType.TIME_LAPSE) {
            mCurrentModule = new TimeLapseModule(this, moduleContainer);
        } else if (moduleType == ModuleType.NIGHT) {
            mCurrentModule = new NightModule(this, moduleContainer);
        } else if (moduleType == ModuleType.PRO) {
            mCurrentModule = new ProCameraModule(this, moduleContainer);
        } else if (moduleType == ModuleType.VIDEO) {
            CameraPreferences.getInstance().setModuleName(moduleType.name());
            mCurrentModule = new VideoModule(this, moduleContainer);
        } else if (moduleType == ModuleType.PHOTO) {
            CameraPreferences.getInstance().setModuleName(moduleType.name());
            mCurrentModule = new PhotoModule(this, moduleContainer);
        } else if (moduleType == ModuleType.BEAUTY) {
            mCurrentModule = new BeautyModule(this, moduleContainer);
        } else if (moduleType == ModuleType.SHORT_VIDEO) {
            mCurrentModule = new ShortVideoCameraModule(this, moduleContainer);
        } else if (moduleType == ModuleType.PANORAMA) {
            mCurrentModule = new PanoramaController(this, moduleContainer);
        }
        // After construction the new module gets onDestroy then onStart, the same pair onResume
        // calls around super.onResume.
        FilterManager.cameraModule = mCurrentModule.getModuleNameRes();
        mCurrentModule.onDestroy();
        mCurrentModule.onStart();
        // On the first call from bindView the sensor does not exist yet, so the module starts at
        // rotation 0 without animation.
        mCurrentModule.uiRotate(cameraSensorHelper == null ? 0 : cameraSensorHelper.getUiRotation(), false);
    }

    @Override
    protected void bindView(View parent, Bundle savedInstanceState) {
        // Privacy setup runs only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            CameraAdHelper.initPrivacy(this);
        }
        if (CameraPreferences.getInstance().isEnterCamera()) {
            UpdateManager.getInstance().checkUpdate(this, savedInstanceState);
        }
        int startFor = getIntent().getIntExtra(KEY_START_FOR, START_FOR_NORMAL);
        ScreenUtils.applyCutout(this);
        blurImageView = findViewById(R.id.blur_image_view);
        moduleContainer = findViewById(R.id.module_content_layout);
        // Each creation starts in the default picture mode.
        pictureMode = pictureModes[0];
        mFloatingShutterBtn = findViewById(R.id.floating_shutter_button);
        mShootView = findViewById(R.id.shoot_view);
        String moduleName;
        if (startFor == START_FOR_BEAUTY) {
            ModuleType moduleType = ModuleType.BEAUTY;
            moduleName = moduleType.name();
        } else if (startFor == START_FOR_FILTER) {
            ModuleType moduleType = ModuleType.PHOTO;
            moduleName = moduleType.name();
        } else {
            if (CameraPreferences.getInstance().isSavePreviousMode()) {
                moduleName = CameraPreferences.getInstance().getModuleName();
            } else {
                moduleName = ModuleType.PHOTO.name();
                CameraPreferences.getInstance().clearModuleName();
            }
            // An empty stored name falls back to PHOTO.
            if (TextUtils.isEmpty(moduleName)) {
                ModuleType moduleType = ModuleType.PHOTO;
                moduleName = moduleType.name();
            }
        }
        // valueOf throws IllegalArgumentException if the name matches no ModuleType constant.
        startModule(ModuleType.valueOf(moduleName));
        ShutterSoundPlayer.getInstance().loadSounds(getApplicationContext());
        com.prisario.camerapro.control.CameraController.getInstance().setActivity(this);
        cameraSensorHelper = new OrientationSensor(getApplication());
        cameraSensorHelper.setListener(this);
        LocationHelper.getInstance().restoreSavedLocation(this);
        WatermarkManager.init();
        DataChangeReceiver.getInstance().register(this);
        LocaleChangeReceiver.getInstance().register(this);
        EventBus.getDefault().register(this);
        MediaLoader.getInstance().init(getApplicationContext());
        // Set only after every registration above has run, so onDestroy undoes them only in that
        // case.
        isDataStart = true;
        if (startFor == START_FOR_FILTER) {
            // The cast holds because START_FOR_FILTER chose PHOTO and, with no module yet,
            // startModule opened it synchronously; the 300 ms delay lets the UI settle before the
            // filter panel opens.
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((PhotoModule) mCurrentModule).getPhotoUI().popupFilter();
                }
            }, 300);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 0 is MotionEvent.ACTION_DOWN, so the module's onStop is called on each new press.
        if (ev.getAction() == 0) {
            mCurrentModule.onStop();
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException illegalArgumentException) {
            return false;
        }
    }

    public CameraModule getCurrentModule() {
        return mCurrentModule;
    }

    public FloatingShutterButton getFloatingShutterBtn() {
        return mFloatingShutterBtn;
    }

    public int getLastOrientation() {
        return cameraSensorHelper.getLastOrientation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camerapro_activity_camera;
    }

    public int getPictureMode() {
        return pictureMode;
    }

    public ShootView getShootView() {
        return mShootView;
    }

    public int getShutterBtnDefaultHeight() {
        // Sum of the bottom padding and the button size, in pixels.
        return getResources().getDimensionPixelSize(R.dimen.shutter_button_padding_bottom) + getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
    }

    public int getUiRotation() {
        return cameraSensorHelper.getUiRotation();
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Forces light mode before the content view is set, then keeps the base behaviour of not
        // intercepting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    public boolean isCapturing() {
        // True within 300 ms of the last updateCLickShutterTime, e.g. clicked at t, true at t+250,
        // false from t+300.
        return System.currentTimeMillis() - clickShutter < 300;
    }

    public boolean isDim() {
        return cameraSensorHelper.isDark();
    }

    public boolean isResume() {
        return isResume;
    }

    public boolean isReviewPicture() {
        return reviewPicture;
    }

    /**
     * Skips the update once the activity is finishing or destroyed; called from onLoadEnd and from
     * the IO thread in savePicture, so off-main calls are posted to the UI thread.
     */
    public void loadThumb(final String path) {
        if (!isFinishing() && !isDestroyed()) {
            final CircleImageView circleImageView = findViewById(R.id.gallery_btn);
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                ThumbnailLoader.loadThumbnail(this.getApplicationContext(), circleImageView, path);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ThumbnailLoader.loadThumbnail(CameraActivity.this.getApplicationContext(), circleImageView, path);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns a SettingChangedValues parcel describing what changed.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                SettingChangedValues changedValues = data.getParcelableExtra("SETTING_CHANGED_VALUE");
                if (changedValues != null) {
                    if (changedValues.savePathChanged) ThreadPools.loadLatestPhotoPath(this);
                    if (changedValues.languageChanged) {
                        // English is used when that preference is set, otherwise the device
                        // default locale.
                        Locale locale;
                        if (CameraPreferences.getInstance().isUseEnglish()) {
                            locale = new Locale("en", "");
                        } else {
                            locale = Locale.getDefault();
                        }
                        Configuration configuration = getResources().getConfiguration();
                        configuration.setLocale(locale);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            configuration.setLocales(new LocaleList(locale));
                        }
                        // Goes through this class's override, which pushes the configuration into
                        // the resources before the locale is reapplied with no saved state.
                        onConfigurationChanged(configuration);
                        LocaleHelper.applyLocale(this, null);
                    }
                    // Turning time burst on forces the default picture mode. collageChanged is
                    // set only if the mode really changed.
                    if (changedValues.timeBurstChanged && CameraPreferences.getInstance().isTimeBurst()) {
                        if (pictureMode != pictureModes[0]) {
                            pictureMode = pictureModes[0];
                            changedValues.collageChanged = true;
                        }
                    }
                    // The module receives the values after collageChanged may have been set above.
                    mCurrentModule.onSettingChanged(changedValues);
                }
            }
        } else if (requestCode == REVIEW_PICTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ThreadPools.loadLatestPhotoPath(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Secondary modules that do not consume back return to PHOTO; PHOTO and VIDEO that do not
        // consume it open MainActivity and end this one.
        CameraModule cameraModule = mCurrentModule;
        if (!(cameraModule instanceof PhotoModule) && !(cameraModule instanceof VideoModule)) {
            if (!cameraModule.onBackPressed()) {
                startModule(ModuleType.PHOTO);
            }
        } else if (!cameraModule.onBackPressed()) {
            startActivity(new Intent(this, MainActivity.class));
            AndroidUtil.end(this);
        }
    }

    /**
     * When picture review is on the shoot animation is skipped; otherwise the shoot view takes the
     * given view's vertical bounds before animating.
     */
    public void onCaptureStarted(final View view) {
        if (!reviewPicture) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShootView.setTop(view.getTop());
                    mShootView.setBottom(view.getBottom());
                    mShootView.startAnimator();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Writes the configuration into the resources so strings loaded afterwards use the new
        // locale.
        getResources().updateConfiguration(newConfig, metrics);
    }

    @Subscribe
    public void onDataChanged(AlbumChangedEvent event) {
        ThreadPools.loadLatestPhotoPath(this);
    }

    @Subscribe
    public void onDataChanged(PhotoChangedEvent event) {
        ThreadPools.loadLatestPhotoPath(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the base class returned early, bindView never ran and nothing here was registered.
        if (isDataStart) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            MediaLoader.getInstance().release(getApplicationContext());
            DataChangeReceiver.getInstance().unregister(this);
            LocaleChangeReceiver.getInstance().unregister(this);
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isVolumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        // With volume-key control on, volume keys are consumed on key down and acted on in
        // onKeyUp.
        return CameraPreferences.getInstance().isVolumeKeyControl() && isVolumeKey || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isVolumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        if (CameraPreferences.getInstance().isVolumeKeyControl() && isVolumeKey) {
            // The volume key action is delivered to the module through onResume.
            mCurrentModule.onResume();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLevelChanged(float[] degrees) {
        // Passes the third angle first and the second angle second.
        mCurrentModule.updateLevelSpirit(degrees[2], degrees[1]);
    }

    @Override
    public void onLoadEnd(String path) {
        loadThumb(path);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mCurrentModule.onOrientationChanged(orientation);
    }

    @Override
    public void onPause() {
        if (cameraSensorHelper != null) {
            cameraSensorHelper.stop();
        }
        isResume = false;
        com.prisario.camerapro.control.CameraController.getInstance().stopSensor(false);
        if (LocationHelper.getInstance().hasLocationPermission(this)) {
            LocationHelper.getInstance().stopLocating();
        }
        // When leaving for the review screen the boosted brightness is kept.
        if (!mIntendedToReview && CameraPreferences.getInstance().isHdPreview()) {
            PhotoUtils.setScreenBrightness(this, false);
        }
        mCurrentModule.onShutterClick();
        mContentView.removeCallbacks(sleepRunnable);
        // Below Android N, if the camera opened less than 600 ms ago the main thread sleeps 500
        // ms, e.g. opened 200 ms ago means a 500 ms block before pausing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && System.currentTimeMillis() - CameraController.getInstance().getLastOpenTime() < 600) {
            SystemClock.sleep(500);
        }
        super.onPause();
        mCurrentModule.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A missing camera permission ends the activity; location and audio denials show a dialog
        // to ask again with a matching message.
        if (requestCode == REQUEST_CODE_FOR_CAMERA_PERMISSION) {
            AndroidUtil.end(this);
        } else {
            CommenMaterialDialog.DialogParams dialogParams = PhotoUtils.newMaterialDialog(this);
            dialogParams.message = getString(requestCode == REQUEST_CODE_FOR_RECORD_LOCATION ? R.string.m_permissions_location_ask_again : R.string.m_permissions_audio_ask_again);
            new PermissionDeniedDialog.Builder(this).setDialogParams(dialogParams).setRequestCode(requestCode).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-checks the real permission for the request code and treats a still-missing one as
        // denied; unknown codes are never treated as denied.
        boolean isDeny = false;
        if (requestCode == REQUEST_CODE_FOR_CAMERA_PERMISSION) {
            isDeny = !PermissionManager.hasPermissions(this, "android.permission.CAMERA");
        } else if (requestCode == REQUEST_CODE_FOR_RECORD_AUDIO_PERMISSION) {
            isDeny = !PermissionManager.hasPermissions(this, "android.permission.RECORD_AUDIO");
        } else if (requestCode == REQUEST_CODE_FOR_RECORD_LOCATION) {
            isDeny = !PermissionManager.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION");
        }
        if (isDeny) {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        MediaLoader.getInstance().loadMedia();
        if (cameraSensorHelper != null) {
            cameraSensorHelper.start();
        }
        mCurrentModule.onDestroy();
        mIntendedToReview = false;
        super.onResume();
        mCurrentModule.onStart();
        if (CameraPreferences.getInstance().isHdPreview()) {
            PhotoUtils.setScreenBrightness(this, true);
        }
        // Re-read on each resume because the setting may have changed in another screen.
        reviewPicture = CameraPreferences.getInstance().isReviewPicture();
        if (LocationHelper.getInstance().hasLocationPermission(this)) {
            LocationHelper.getInstance().startLocating(false);
        }
        isResume = true;
        startSleepModeDelay();
    }

    /**
     * The module sees the change before the cached review flag is refreshed.
     */
    public void onSettingChanged(SettingChangedValues settingChanged) {
        mCurrentModule.onSettingChanged(settingChanged);
        if (settingChanged.reviewPictureChanged) {
            reviewPicture = CameraPreferences.getInstance().isReviewPicture();
        }
    }

    @Override
    public void onUIRotate(int degree) {
        mCurrentModule.uiRotate(degree, true);
        mFloatingShutterBtn.uiRotate(degree, true);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        startSleepModeDelay();
    }

    public void savePicture(final byte[] jpegData, final int width, final int height, boolean reviewPreview, final float blurRatio, final float t, final float radius, final int filterWidth, final int filterHeight, final Bitmap bitmap, final AutoLevelClipData autoLevelClipData) {
        // Saving needs a non-null module filter and more free space than the JPEG size, e.g. a 4
        // MB JPEG with 3 MB free shows the failure toast.
        final GpuFilter filter = mCurrentModule.getCameraSettings();
        if (filter != null && ImageFileWriter.getAvailableSpace() > jpegData.length) {
            boolean savePicture;
            boolean mirror = false;
            // Mirroring needs both the front camera and the front-mirror preference.
            if (CameraController.getInstance().isFrontCamera() && CameraPreferences.getInstance().isFrontCameraMirror()) {
                mirror = true;
            }
            // Without review, the file is written in the background and this method returns
            // immediately.
            if (!reviewPicture && !reviewPreview) {
                // Final copy so the runnable can capture the mirror flag.
                final boolean mirrorCopy = mirror;
                ThreadPools.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        ExifData exif = ExifHelper.parseExif(jpegData);
                        int orientation = ExifHelper.getExifOrientation(exif);
                        int previewRotation = CameraController.getInstance().getSensorOrientation();
                        // Recomputes the blur center for the saved image from the sensor
                        // orientation and the EXIF orientation.
                        PointF newPoint = PhotoCameraView.getNewBlurCenterPoint(previewRotation, orientation, blurRatio, t);
                        GpuFilter gpuFilter = FilterManager.buildFilterChain(filter, false, true, newPoint.x, newPoint.y, radius, filterWidth, filterHeight);
                        FilterRenderer effect = null;
                        // A null filter chain leaves effect null and the JPEG is saved without a
                        // renderer.
                        if (gpuFilter != null) {
                            effect = new FilterRenderer(CameraActivity.this);
                            effect.setFilter(gpuFilter);
                        }
                        long dateTaken = System.currentTimeMillis();
                        String result = PhotoSaver.saveJpegData(jpegData, exif, orientation, mirrorCopy, effect, width, height, dateTaken, bitmap, autoLevelClipData);
                        // An empty result means nothing was saved, so the thumbnail is left as is.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        CameraActivity.this.loadThumb(result);
                    }
                });
                return;
            }
            ViewLayoutInfo layoutInfo = mCurrentModule.getModuleParams();
            // Marks the pause as a trip to review so onPause keeps the screen brightness.
            mIntendedToReview = true;
            // A non-default picture mode asks the review screen to save the picture.
            if (pictureMode != pictureModes[0]) {
                savePicture = true;
            } else {
                savePicture = false;
            }
            ReviewPictureActivity.open(this, layoutInfo, jpegData, filter, width, height, savePicture, mirror, blurRatio, t, radius, filterWidth, filterHeight, bitmap, autoLevelClipData);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(CameraActivity.this, R.string.failed_to_save_photo);
            }
        });
    }

    /**
     * Safe to call off the main thread because view updates are posted to the UI thread; a null
     * image or null layoutParams skips that part.
     */
    public void setBlurBitmap(final Bitmap image, FrameLayout.LayoutParams layoutParams, final boolean isVertical) {
        if (image != null) {
            final int width = image.getWidth();
            final int height = image.getHeight();
            Matrix matrix = new Matrix();
            if (isVertical) {
                // A vertical source is flipped top to bottom before scaling.
                matrix.setScale(1, -1);
            }
            // Shrinks to one eighth per side before blurring, e.g. 1080x1920 becomes 135x240,
            // which keeps the blur cheap.
            matrix.postScale(0.125f, 0.125f);
            final Bitmap blur = BlurUtils.blur(Bitmap.createBitmap(image, 0, 0, width, height, matrix, false), 25);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blurImageView.setImageBitmap(blur);
                }
            });
        }
        if (layoutParams != null) {
            // Only size, gravity and vertical margins are copied from the given params; the view's
            // other settings stay.
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) blurImageView.getLayoutParams();
            lp.width = layoutParams.width;
            lp.height = layoutParams.height;
            lp.gravity = layoutParams.gravity;
            lp.bottomMargin = layoutParams.bottomMargin;
            lp.topMargin = layoutParams.topMargin;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blurImageView.setLayoutParams(lp);
                }
            });
        }
    }

    public void setPictureMode(int pictureMode) {
        this.pictureMode = pictureMode;
    }

    /**
     * Opening VIDEO while VIDEO is current is ignored; otherwise the old module is closed and the
     * new one opened on the module's UI thread, or directly when no module exists yet.
     */
    public void startModule(final ModuleType moduleType) {
        if (!(mCurrentModule instanceof VideoModule) || moduleType != ModuleType.VIDEO) {
            if (mCurrentModule != null) {
                mCurrentModule.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentModule.close();
                        openModule(moduleType);
                    }
                });
            } else {
                openModule(moduleType);
            }
        }
    }

    public void startSleepModeDelay() {
        View view = this.mContentView;
        if (view != null) {
            // Removing first keeps at most one pending sleepRunnable.
            view.removeCallbacks(sleepRunnable);
            this.mContentView.postDelayed(sleepRunnable, SECOND_300);
        }
    }

    public void updateCLickShutterTime() {
        // Read by isCapturing to treat the next 300 ms as capturing.
        clickShutter = System.currentTimeMillis();
    }

}
