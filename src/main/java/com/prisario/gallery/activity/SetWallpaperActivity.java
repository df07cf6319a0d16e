/*
 * Shows one image in a crop view, crops it when the user confirms, and sets the result as home
 * screen, lock screen or both wallpaper. The static helpers build the start intent with a file
 * URI, the image orientation and two target flags; interceptBeforeSetContentView reads these into
 * fields that bindView and setAsWallpaper then use. Loading, cropping and the wallpaper write each
 * report back through callbacks, and the load and crop failures show a toast and close the screen.
 */
package com.prisario.gallery.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.gallery.module.crop.CropLoadListener;
import com.prisario.gallery.module.crop.CropResultListener;
import com.prisario.gallery.module.crop.MaxImageView;
import com.lb.library.AndroidUtil;
import com.lb.library.ActivityMonitor;
import com.lb.library.ToastUtils;
import com.lb.library.WindowStyleUtil;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

import style.ActivityStyleUtil;
import com.prisario.photoeditor.utils.BackgroundExecutor;

public class SetWallpaperActivity extends BaseActivity {
    /**
     * Intent extra for the image's orientation, passed to the crop view when it loads the image.
     */
    public static final String IMAGE_ORIENTATION = "image_orientation";
    private static final String SET_HOME_SCREEN = "home_screen";
    private static final String SET_LOCK_SCREEN = "lock_screen";
    private boolean setHomeScreen;
    private boolean setLockScreen;
    private Uri mData;
    private View mLoadingView;
    private boolean isRunningSetWallpaper;
    private int mOrientation;
    private MaxImageView mMaxImageView;
    private View mCompleteView;

    public static void setBothScreen(BaseActivity activity, ImageEntity imageInfo) {
        Intent intent = new Intent();
        intent.putExtra(SET_HOME_SCREEN, true);
        intent.putExtra(SET_LOCK_SCREEN, true);
        setScreen(activity, imageInfo, intent);
    }

    public static void setHomeScreen(BaseActivity activity, ImageEntity imageInfo) {
        Intent intent = new Intent();
        intent.putExtra(SET_HOME_SCREEN, true);
        intent.putExtra(SET_LOCK_SCREEN, false);
        setScreen(activity, imageInfo, intent);
    }

    public static void setLockScreen(BaseActivity activity, ImageEntity imageInfo) {
        Intent intent = new Intent();
        intent.putExtra(SET_HOME_SCREEN, false);
        intent.putExtra(SET_LOCK_SCREEN, true);
        setScreen(activity, imageInfo, intent);
    }

    /**
     * A null intent is replaced by an empty one; the two flags then read as their true defaults,
     * so the image goes to both screens.
     */
    public static void setScreen(BaseActivity activity, ImageEntity targetImage, Intent intent) {
        if (intent == null)
            intent = new Intent();
        intent.setComponent(new ComponentName(activity, SetWallpaperActivity.class));
        // The image path becomes a file URI in the intent data; interceptBeforeSetContentView
        // closes the screen if that data is absent.
        intent.setData(Uri.fromFile(new File(targetImage.getPath())));
        intent.putExtra(IMAGE_ORIENTATION, targetImage.getOrientation());
        activity.startActivity(intent);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);

        findViewById(R.id.crop_back).setOnClickListener(view1 -> onBackPressed());
        mCompleteView = findViewById(R.id.crop_complete);
        mCompleteView.setOnClickListener(view1 -> cropImage());
        TextView completeTextView = findViewById(R.id.crop_complete_text);
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        // Lock and home can be chosen separately only from API 24 (N), the same check
        // setAsWallpaper uses, so older devices always show the home screen label.
        if (currentVersion >= android.os.Build.VERSION_CODES.N) {
            if (setHomeScreen && setLockScreen) {
                completeTextView.setText(R.string.set_both_screen);
            } else if (!setLockScreen) {
                completeTextView.setText(R.string.set_home_screen);
            } else {
                completeTextView.setText(R.string.set_lock_screen);
            }
        } else {
            completeTextView.setText(R.string.set_home_screen);
        }
        mLoadingView = findViewById(R.id.load_anim_view);
        mMaxImageView = findViewById(R.id.crop_view);
        // Success reveals the complete button, which starts cropImage; failure closes the screen
        // with a toast.
        mMaxImageView.setImageUri(this, mData, mOrientation, new CropLoadListener() {
            @Override
            public void onLoadSuccess() {
                mLoadingView.setVisibility(View.GONE);
                mCompleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {
                ToastUtils.show(SetWallpaperActivity.this, R.string.wallpaper_set_failed);
                finish();
            }
        });
    }

    protected void cropImage() {
        // The loading view stays up while cropping and writing; setAsWallpaper hides it only when
        // it rejects the bitmap, otherwise the screen finishes.
        mLoadingView.setVisibility(View.VISIBLE);
        mMaxImageView.cropImage(new CropResultListener() {
            @Override
            public void onCropFailed() {
                ToastUtils.show(SetWallpaperActivity.this, R.string.wallpaper_set_failed);
                finish();
            }

            @Override
            public void onCropped(Bitmap bitmap) {
                setAsWallpaper(bitmap);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_wallpaper;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mData = intent.getData();
        if (mData == null) {
            ToastUtils.show(this, R.string.wallpaper_set_failed);
            AndroidUtil.end(this);
            // Returns true after ending the activity, so the rest of this setup, including the
            // flag and orientation fields, is skipped.
            return true;
        }
        // Both flags default to true, so an intent without them targets both screens.
        setHomeScreen = intent.getBooleanExtra(SET_HOME_SCREEN, true);
        setLockScreen = intent.getBooleanExtra(SET_LOCK_SCREEN, true);
        mOrientation = intent.getIntExtra(IMAGE_ORIENTATION, 0);
        WindowStyleUtil.applyWindowStyle(this);
        ActivityStyleUtil.setTransparentStatusBar(this, true);
        ActivityStyleUtil.setTransparentNavigationBar(this, true);
        ActivityStyleUtil.setTransparentActionBar(this, true);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    public void setAsWallpaper(Bitmap bitmap) {
        // A null crop result, or a write already in progress, is reported as a failure and leaves
        // the screen open with the loading view hidden.
        if (isRunningSetWallpaper || bitmap == null) {
            ToastUtils.show(this, R.string.wallpaper_set_failed);
            mLoadingView.setVisibility(View.GONE);
            return;
        }
        final WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
        // The wallpaper write runs on the executor thread; its toasts use the application context
        // and finish is posted back to the UI thread.
        BackgroundExecutor.getExecutor().execute(() -> {
            isRunningSetWallpaper = true;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // Both flags give FLAG_LOCK | FLAG_SYSTEM, lock only gives FLAG_LOCK, and
                    // anything else, including both false, gives FLAG_SYSTEM; the null crop hint
                    // uses the whole bitmap and true allows the wallpaper to be backed up.
                    wallpaperManager.setBitmap(bitmap, null, true, setHomeScreen && setLockScreen ? WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM : (setLockScreen ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM));
                } else {
                    // Before API 24 only this plain call is available, which sets the home screen
                    // wallpaper whatever the flags say.
                    wallpaperManager.setBitmap(bitmap);
                }
                ToastUtils.show(ActivityMonitor.getInstance().getApplication(), R.string.wallpaper_set_successfully);
            } catch (Exception e) {
                ToastUtils.show(ActivityMonitor.getInstance().getApplication(), R.string.wallpaper_set_failed);
            } finally {
                // The bitmap is recycled once the write has ended either way, so it must not be
                // used after this call; then the flag is reset and the screen closes on the UI
                // thread.
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                isRunningSetWallpaper = false;
                runOnUiThread(this::finish);
            }
        });
    }
}
