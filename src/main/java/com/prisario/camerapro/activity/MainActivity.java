/*
 * Runs the app's home screen, which routes taps on a three-page banner pager and a grid of buttons
 * to the camera, the photo editor tools, the gallery and settings. Camera and settings taps set
 * the CameraAdHelper pending flag and navigate at once. Editor, gallery and the third banner first
 * call showFeatureInterstitial and only navigate inside the Runnable it is given. The gallery
 * button's thumbnail comes from ThreadPools.loadLatestPhotoPath, whose result returns through
 * onLoadEnd. That load is requested at setup, after a settings result that changed the save path,
 * and on album or photo events received through EventBus.
 */
package com.prisario.camerapro.activity;

import app.camera.CameraAdHelper;
import app.camera.ScreenUtils;
import app.camera.CameraPreferences;
import app.camera.ThreadPools;
import app.camera.ThumbnailLoader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.utils.PhotoSelectImp;
import com.prisario.camerapro.views.CircleImageView;
import com.prisario.photoeditor.myview.viewpager.LoopViewPager;
import com.prisario.photoeditor.myview.viewpager.PagerAdapter;
import com.prisario.photoeditor.myview.viewpager.ViewPagerIndicator;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.PosterParams;
import com.prisario.update.UpdateManager;
import com.lb.library.AndroidUtil;
import com.lb.library.ViewUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import photo.selfie.beauty.candy.camera.R;

import event.AlbumChangedEvent;
import event.PhotoChangedEvent;

/**
 * Acts as its own click, page-change and photo-path listener, so every home button, the pager and
 * the thumbnail loader report back to this one instance.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ThreadPools.LoadEndListener, ViewPager.OnPageChangeListener {

    private CircleImageView mGalleryBtn;
    private LoopViewPager mHomeViewPager;
    private ViewPagerIndicator mPagerIndicator;
    /**
     * Set to true only at the very end of bindView, after EventBus registration, so onDestroy
     * unregisters only an instance that actually registered.
     */
    private boolean isDataStart;


    /**
     * Inner class, so it can call the enclosing activity's isDestroyed, startActivity and
     * MainActivity.this as well as its own activity field.
     */
    public class HomePagerAdapter extends PagerAdapter {

        private final MainActivity activity;

        public HomePagerAdapter(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // The page count is fixed; instantiateItem handles positions 0 and 1 explicitly and
            // treats any other position as the third page.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page key is the inflated view that instantiateItem returned, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added, keeping the container in step with
            // the adapter.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Inflated with no parent, so the root's XML layout params are dropped; addView below
            // supplies MATCH_PARENT in both directions instead.
            View view = LayoutInflater.from(activity).inflate(R.layout.home_banner_pager_item, null);
            ImageView bannerImage = view.findViewById(R.id.banner_image);
            ImageView textImage = view.findViewById(R.id.txt_image);
            int bannerRes;
            int textRes;
            // Position selects a background and a text overlay, for example position 1 gives
            // main_banner2 with main_banner_filter, and position 2 falls to the else branch.
            if (position == 0) {
                bannerRes = R.drawable.main_banner1;
                textRes = R.drawable.main_banner_beauty;
            } else if (position == 1) {
                bannerRes = R.drawable.main_banner2;
                textRes = R.drawable.main_banner_filter;
            } else {
                bannerRes = R.drawable.main_banner3;
                textRes = R.drawable.main_banner_templates;
            }
            textImage.setImageResource(textRes);
            // Glide refuses to start a request for a destroyed activity, so the background image
            // is skipped then, while the text image above is still set.
            if (!isDestroyed()) {
                RequestManager requestManager = Glide.with(MainActivity.this);
                // Pages 1 and 2 load through Glide center-cropped with no fade; page 0 first
                // cancels any Glide request bound to the view so a late load cannot replace the
                // resource set directly.
                if (position != 0) {
                    requestManager.load(bannerRes).centerCrop().dontAnimate().into(bannerImage);
                } else {
                    requestManager.clear(bannerImage);
                    bannerImage.setImageResource(bannerRes);
                }
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the camera banners the pending flag is raised before leaving; onResume
                    // passes it to showPendingInterstitial when this screen is shown again.
                    if (position != 2) {
                        CameraAdHelper.setPendingShow(true);
                    }
                    // Banner 0 opens the camera with start mode 1 and banner 1 with mode 2, while
                    // the plain camera button passes 0.
                    if (position == 0) {
                        Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                        intent.putExtra("KEY_START_FOR", 1);
                        startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                        intent.putExtra("KEY_START_FOR", 2);
                        startActivity(intent);
                    } else if (position == 2) {
                        CameraAdHelper.showFeatureInterstitial(MainActivity.this, 1, new Runnable() {
                            @Override
                            public void run() {
                                CameraAdHelper.setPendingShow(true);
                                PhotoEditor.openPoster(MainActivity.this, 1, new PosterParams());
                            }
                        });
                    }
                }
            });
            return view;
        }
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // Privacy setup runs only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            CameraAdHelper.initPrivacy(this);
        }
        // The update check is skipped once the isEnterCamera preference is true; saved state is
        // handed on so the check can tell a recreation.
        if (!CameraPreferences.getInstance().isEnterCamera()) {
            UpdateManager.getInstance().checkUpdate(this, savedInstanceState);
        }
        ScreenUtils.setupStatusBar(this, null);
        findViewById(R.id.main_template_btn).setOnClickListener(this);
        findViewById(R.id.main_editor_btn).setOnClickListener(this);
        findViewById(R.id.main_collage_btn).setOnClickListener(this);
        findViewById(R.id.main_freestyle_btn).setOnClickListener(this);
        findViewById(R.id.main_multi_fit_btn).setOnClickListener(this);
        findViewById(R.id.main_pic_sew_btn).setOnClickListener(this);

        mGalleryBtn = (CircleImageView) findViewById(R.id.main_gallery_btn);
        mGalleryBtn.setOnClickListener(this);
        // Asynchronous: the path arrives later in onLoadEnd, which reads mGalleryBtn, so the
        // button must be assigned before this call.
        ThreadPools.loadLatestPhotoPath(this);
        ImageView cameraView = (ImageView) findViewById(R.id.main_camera_btn);
        cameraView.setImageResource(R.drawable.cp_home_camera);
        cameraView.setOnClickListener(this);
        findViewById(R.id.main_setting_btn).setOnClickListener(this);

        mHomeViewPager = findViewById(R.id.home_pager);
        HomePagerAdapter adapter = new HomePagerAdapter(this);
        mHomeViewPager.setAdapter(adapter);
        // All three page-change callbacks below are empty, so this registration has no visible
        // effect.
        mHomeViewPager.addOnPageChangeListener(this);
        mPagerIndicator = (ViewPagerIndicator) findViewById(R.id.pager_indicator);
        // Bound after setAdapter so the indicator sees the three pages.
        mPagerIndicator.setViewPager(mHomeViewPager);

        final View wrapLayout = findViewById(R.id.camera_btn_wrap_layout);
        // Center the camera button row once laid out if the wrapper is wider than it
        ViewUtil.runOnLayout(wrapLayout, new Runnable() {
            @Override
            public void run() {
                // Example: a wrapper 1080 px wide around a 900 px row gets the row centered; when
                // the row is as wide or wider, its gravity is left unchanged.
                int width = wrapLayout.getWidth();
                View cameraLayout = findViewById(R.id.camera_btn_layout);
                if (width > cameraLayout.getWidth()) {
                    // The cast requires the camera row's parent to be a FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraLayout.getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    cameraLayout.setLayoutParams(params);
                }
            }
        });

        // 0xFFFFFFFF is opaque white in ARGB.
        changeNavigationBarColor(0xFFFFFFFF, true);
        // Registration comes last, so both onDataChanged handlers can fire only after the gallery
        // button and pager exist.
        EventBus.getDefault().register(this);
        isDataStart = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camerapro_activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; other codes are ignored.
        switch (requestCode) {
            case 1:
                // The thumbnail is reloaded only on RESULT_OK with a SETTING_CHANGED_VALUE extra
                // whose savePathChanged is true, because the newest photo may then live in another
                // folder.
                if (resultCode == RESULT_OK && data != null) {
                    SettingChangedValues values = data.getParcelableExtra("SETTING_CHANGED_VALUE");
                    if (values != null && values.savePathChanged) {
                        ThreadPools.loadLatestPhotoPath(this);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The app end runs as the Runnable given to showExitInterstitial, so a back press does not
        // close the screen directly.
        CameraAdHelper.showExitInterstitial(this, () -> AndroidUtil.end(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Camera and settings skip the feature interstitial and raise the pending flag
        // synchronously, before leaving.
        if (id == R.id.main_camera_btn) {
            CameraAdHelper.setPendingShow(true);
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("KEY_START_FOR", 0);
            startActivity(intent);
        } else if (id == R.id.main_setting_btn) {
            CameraAdHelper.setPendingShow(true);
            SettingActivity.open(this, R.string.camera_module_photo);
        } else if (id == R.id.main_template_btn) {
            // Repeats what the third banner does: opens the poster screen with request code 1 from
            // inside the interstitial Runnable.
            CameraAdHelper.showFeatureInterstitial(this, 1, new Runnable() {
                @Override
                public void run() {
                    CameraAdHelper.setPendingShow(true);
                    PhotoEditor.openPoster(MainActivity.this, 1, new PosterParams());
                }
            });
        } else if (id == R.id.main_editor_btn) {
            CameraAdHelper.showFeatureInterstitial(this, 1, new Runnable() {
                @Override
                public void run() {
                    CameraAdHelper.setPendingShow(true);
                    // Photo-select setups per button: editor type 0 up to 1 photo, collage type 1
                    // up to 18, freestyle type 2 up to 9, picture sew type 3 up to 9, multi-fit
                    // type 4 up to 9, each with a new PhotoSelectImp.
                    PhotoEditor.openPhotoSelect(MainActivity.this, 1, new PhotoSelectParams()
                            .setType(0)
                            .setPhotoSelectListener(new PhotoSelectImp())
                            .setMaxCount(1));
                }
            });
        } else if (id == R.id.main_collage_btn) {
            CameraAdHelper.showFeatureInterstitial(this, 1, new Runnable() {
                @Override
                public void run() {
                    CameraAdHelper.setPendingShow(true);
                    PhotoEditor.openPhotoSelect(MainActivity.this, 1, new PhotoSelectParams()
                            .setType(1)
                            .setPhotoSelectListener(new PhotoSelectImp())
                            .setMaxCount(18));
                }
            });
        } else if (id == R.id.main_freestyle_btn) {
            CameraAdHelper.showFeatureInterstitial(this, 1, new Runnable() {
                @Override
                public void run() {
                    CameraAdHelper.setPendingShow(true);
                    PhotoEditor.openPhotoSelect(MainActivity.this, 1, new PhotoSelectParams()
                            .setType(2)
                            .setPhotoSelectListener(new PhotoSelectImp())
                            .setMaxCount(9));
                }
            });
        } else if (id == R.id.main_multi_fit_btn) {
            CameraAdHelper.showFeatureInterstitial(this, 1, new Runnable() {
                @Override
                public void run() {
                    CameraAdHelper.setPendingShow(true);
                    PhotoEditor.openPhotoSelect(MainActivity.this, 1, new PhotoSelectParams()
                            .setType(4)
                            .setPhotoSelectListener(new PhotoSelectImp())
                            .setMaxCount(9));
                }
            });
        } else if (id == R.id.main_pic_sew_btn) {
            CameraAdHelper.showFeatureInterstitial(this, 1, new Runnable() {
                @Override
                public void run() {
                    CameraAdHelper.setPendingShow(true);
                    PhotoEditor.openPhotoSelect(MainActivity.this, 1, new PhotoSelectParams()
                            .setType(3)
                            .setPhotoSelectListener(new PhotoSelectImp())
                            .setMaxCount(9));
                }
            });
        } else if (id == R.id.main_gallery_btn) {
            CameraAdHelper.showFeatureInterstitial(this, 1, new Runnable() {
                @Override
                public void run() {
                    CameraAdHelper.setPendingShow(true);
                    // Opens the editor library's gallery by its fully qualified name.
                    AndroidUtil.start(MainActivity.this, com.prisario.photoeditor.gallery.activity.GalleryMainActivity.class);
                }
            });
        }
    }

    /**
     * EventBus picks between the two onDataChanged overloads by event type; both simply start a
     * new latest-path load.
     */
    @Subscribe
    public void onDataChanged(AlbumChangedEvent event) {
        ThreadPools.loadLatestPhotoPath(this);
    }

    @Subscribe
    public void onDataChanged(PhotoChangedEvent event) {
        ThreadPools.loadLatestPhotoPath(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregister is printed and swallowed so onDestroy can finish.
        if (isDataStart) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadEnd(final String path) {
        // Skips posting once the activity is finishing or destroyed; runOnUiThread runs the
        // Runnable directly when already on the UI thread, otherwise queues it.
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThumbnailLoader.loadThumbnail(getApplicationContext(), mGalleryBtn, path);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the path cached in ThumbnailLoader instead of starting a new scan;
        // TextUtils.isEmpty treats null and empty alike, leaving the button untouched.
        String lastPhotoPath = ThumbnailLoader.lastPhotoPath;
        if (!TextUtils.isEmpty(lastPhotoPath)) {
            ThumbnailLoader.loadThumbnail(getApplicationContext(), mGalleryBtn, lastPhotoPath);
        }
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
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after bindView, so any flag raised before
        // navigating away is handed to the helper on return.
        CameraAdHelper.showPendingInterstitial(this);
    }
}
