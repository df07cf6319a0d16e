/*
 * Home screen that wires a row of feature buttons and a looping header pager, and sends each tap
 * to another screen. Most entries first ask AdManager for an interstitial, and only inside its
 * completion Runnable do they reset the ad state and launch the target. The camera and beauty
 * entries reset and launch at once. The activity also listens to ActivityMonitor for
 * visible-activity counts, and marks ads as skipped when it launches certain in-app screens, so
 * these paths share AdManager state.
 */
package com.prisario.photoeditor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prisario.appwall.GiftActivity;
import com.prisario.photoeditor.adapter.HomePagerAdapter;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.myview.viewpager.LoopViewPager;
import com.prisario.photoeditor.myview.viewpager.ViewPagerIndicator;
import com.prisario.photoeditor.utils.AdManager;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.lb.library.ActivityMonitor;
import com.lb.library.AndroidUtil;
import com.lb.library.ClassCompare;
import com.lb.library.VersionCheck;

import photo.selfie.beauty.candy.camera.R;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, ActivityMonitor.VisibilityListener {
    public static final int REQUEST_IMAGE_EDIT = 2;
    public static final int REQUEST_CODE_ENTER_SELECT = 3;
    private LoopViewPager mHomeViewPager;
    private ViewPagerIndicator mPagerIndicator;
    /**
     * Previous visible-activity count from ActivityMonitor; starting at -1 means the first
     * callback can never look like a return from the background.
     */
    private int lastActivityCount = -1;

    /**
     * 创建Selector Drawable
     */
    private Drawable createSelectorDrawable(int resId) {
        // setCompoundDrawables draws with the drawable's own bounds, so the icon's bounds are set
        // here to its intrinsic size; otherwise the icon would have no size to draw at.
        Drawable normal = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, resId);
        normal.setBounds(0, 0, normal.getIntrinsicWidth(), normal.getIntrinsicHeight());
        // On Lollipop and up the icon becomes the content of a RippleDrawable with a white ripple
        // and no mask, and the ripple copies the icon's bounds for the same reason; older versions
        // get the plain icon with no press feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.WHITE), normal, null);
            rippleDrawable.setBounds(normal.getBounds());
            return rippleDrawable;
        } else {
            return normal;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // 4.4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat gets a translucent status bar; on 5.1 and up that flag is cleared again and
            // replaced by drawing a fully transparent bar, with layout flags that let the content
            // extend under it.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // 5.1
            if (VersionCheck.isAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

        // Each entry button gets its icon as the top compound drawable and shares this activity as
        // its click listener; onClick tells them apart by view id.
        TextView beautyBtn = (TextView) findViewById(R.id.main_beauty_btn);
        beautyBtn.setCompoundDrawables(null, createSelectorDrawable(R.drawable.main_home_beauty), null, null);
        beautyBtn.setOnClickListener(this);

        TextView mainEditBtn = (TextView) findViewById(R.id.main_edit_btn);
        mainEditBtn.setCompoundDrawables(null, createSelectorDrawable(R.drawable.main_home_edit), null, null);
        mainEditBtn.setOnClickListener(this);

        TextView mainGridBtn = (TextView) findViewById(R.id.main_grid_btn);
        mainGridBtn.setCompoundDrawables(null, createSelectorDrawable(R.drawable.main_home_collage), null, null);
        mainGridBtn.setOnClickListener(this);

        TextView mainFreeBtn = (TextView) findViewById(R.id.main_free_btn);
        mainFreeBtn.setCompoundDrawables(null, createSelectorDrawable(R.drawable.main_home_freestyle), null, null);
        mainFreeBtn.setOnClickListener(this);

        TextView picSewBtn = (TextView) findViewById(R.id.main_picsew_btn);
        picSewBtn.setCompoundDrawables(null, createSelectorDrawable(R.drawable.main_home_picsew), null, null);
        picSewBtn.setOnClickListener(this);

        ImageView mainCameraBtn = (ImageView) findViewById(R.id.main_camera_btn);
        mainCameraBtn.setImageDrawable(createSelectorDrawable(R.drawable.home_camera));
        mainCameraBtn.setOnClickListener(this);

        TextView mainGalleryBtn = (TextView) findViewById(R.id.main_gallery_btn);
        mainGalleryBtn.setOnClickListener(this);
        mainGalleryBtn.setCompoundDrawables(null, createSelectorDrawable(R.drawable.main_home_gallery), null, null);
        mainGalleryBtn.setOnClickListener(this);

        findViewById(R.id.main_setting_btn).setOnClickListener(this);

        // HomePagerAdapter fills the header pager, and the indicator is bound to the same pager so
        // it follows its pages.
        mHomeViewPager = (LoopViewPager) findViewById(R.id.home_pager);
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(this);
        mHomeViewPager.setAdapter(pagerAdapter);
        mHomeViewPager.addOnPageChangeListener(this);

        mPagerIndicator = (ViewPagerIndicator) findViewById(R.id.pager_indicator);
        mPagerIndicator.setViewPager(mHomeViewPager);
        // Registered here and removed in onDestroy, so visibility callbacks stop once the activity
        // is gone.
        ActivityMonitor.getInstance().addListener(this);
    }

    @Override
    public void onActivityVisibleChanged(int count) {
        // Only the change from zero visible activities to one, the app coming back to the
        // foreground, resets the ad state. Example: reported counts 1, 0, 1 give one reset on the
        // last call; the very first 1 gives none because the stored count is still -1.
        if (lastActivityCount == 0 && count == 1) {
            AdManager.resetAdState(true);
        }
        lastActivityCount = count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // Back shows the exit interstitial first; the activity is ended only inside the Runnable
        // handed to AdManager.
        AdManager.showExitInterstitial(this, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.end(MainActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.main_edit_btn) {
            startEdit();
        } else if (viewId == R.id.main_grid_btn) {
            startGridCollage();
        } else if (viewId == R.id.main_free_btn) {
            startFreestyleCollage();
        } else if (viewId == R.id.main_picsew_btn) {
            startPicSew();
        } else if (viewId == R.id.main_camera_btn) {
            // Camera opens CameraActivity straight away, with only an ad-state reset and no
            // interstitial.
            AdManager.resetAdState(true);
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.main_setting_btn) {
            AdManager.showCameraInterstitial(this, true, new Runnable() {
                @Override
                public void run() {
                    AdManager.resetAdState(true);
                    AndroidUtil.start(MainActivity.this, SettingActivity.class);
                }
            });
        } else if (viewId == R.id.main_gallery_btn) {
            startGallery();
        } else if (viewId == R.id.main_beauty_btn) {
            AdManager.resetAdState(true);
            // Beauty mode stores the front camera in the prefs before launch and flags the intent
            // with IS_BEAUTY_KEY.
            CameraPrefs.getInstance().setFront(true);
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("IS_BEAUTY_KEY", true);
            startActivity(intent);
        }
    }

    private void startEdit() {
        // Pattern shared by the start methods: interstitial first, then reset the ad state and
        // launch from the Runnable. Edit opens the picture picker with mode 0 and true; grid,
        // freestyle and picsew use 1, 2 and 3 with false.
        AdManager.showCameraInterstitial(this, true, new Runnable() {
            @Override
            public void run() {
                AdManager.resetAdState(true);
                PictureSelectActivity.openActivity(MainActivity.this, 0, true);
            }
        });
    }

    public void startFreestyleCollage() {
        AdManager.showCameraInterstitial(this, true, new Runnable() {
            @Override
            public void run() {
                AdManager.resetAdState(true);
                PictureSelectActivity.openActivity(MainActivity.this, 2, false);
            }
        });
    }

    private void startGridCollage() {
        AdManager.showCameraInterstitial(this, true, new Runnable() {
            @Override
            public void run() {
                AdManager.resetAdState(true);
                PictureSelectActivity.openActivity(MainActivity.this, 1, false);
            }
        });
    }

    private void startGallery() {
        AdManager.showCameraInterstitial(this, true, new Runnable() {
            @Override
            public void run() {
                AdManager.resetAdState(true);
                AndroidUtil.start(MainActivity.this, GalleryMainActivity.class);
            }
        });
    }

    private void startPicSew() {
        AdManager.showCameraInterstitial(this, true, new Runnable() {
            @Override
            public void run() {
                AdManager.resetAdState(true);
                PictureSelectActivity.openActivity(MainActivity.this, 3, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityMonitor.getInstance().removeListener(this);
    }

    public void onPagerClick(int currentPosition) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName component = intent.getComponent();
        if (component != null) {
            // Activity.startActivity also goes through this method with request code -1, so each
            // launch with an explicit component is checked here. When ClassCompare matches the
            // target class against either BaseActivity or GiftActivity, AdManager is told the ad
            // was skipped. Intents without a component are not checked.
            if (ClassCompare.matches(component.getClassName(), BaseActivity.class) || ClassCompare.matches(component.getClassName(), com.prisario.photoeditor.gallery.base.BaseActivity.class) || ClassCompare.matches(component.getClassName(), GiftActivity.class)) {
                AdManager.setAdSkipped(true);
            }
        }
    }
}
