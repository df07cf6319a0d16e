/*
 * Opens on the page whose type the caller passes, builds the five pages through a pager adapter
 * tied to the tab strip, and leaves through setResult and finish once a page calls one of the use
 * methods. TYPES and TITLES run in page order and must match the pages that getItem builds. The
 * adapter count comes from TITLES.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.fragment.pager.ShopBackgroundFragment;
import com.prisario.photoeditor.fragment.pager.ShopDecorateFragment;
import com.prisario.photoeditor.fragment.pager.ShopFontFragment;
import com.prisario.photoeditor.fragment.pager.ShopFrameFragment;
import com.prisario.photoeditor.fragment.pager.ShopLayoutFragment;

import app.camera.ScreenUtils;
import photo.selfie.beauty.candy.camera.R;

/**
 * The resource shop of the editors: pages of stickers (type 1), backgrounds (type 4), frames
 * (type 5), the collage layouts and fonts (type 3); the type picks the page it opens on. Using a
 * resource ends the shop with it as the result: a group name under {@link MoreActivity#USE_GROUP},
 * a font under "key_use_font" or a frame under "key_use_frame".
 */
public class ShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra holding the requested page type. Both openActivity overloads put it and bindView reads
     * it.
     */
    private static final String KEY_TYPE = "key_shop_type";
    /** The type of each page; the layouts page is opened by none (0). */
    private static final int[] TYPES = {1, 4, 5, 0, 3};
    /**
     * Tab titles by page position. Their length is the page count, so a new page needs a title, a
     * type and a getItem case.
     */
    private static final int[] TITLES = {R.string.sticker, R.string.background, R.string.photoeditor_frame, R.string.layout, R.string.font};

    public static void openActivity(Activity activity, int source, int type, boolean fromHome, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ShopActivity.class).putExtra(KEY_TYPE, type), requestCode);
    }

    public static void openActivity(Fragment fragment, int source, int type, boolean fromHome, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ShopActivity.class).putExtra(KEY_TYPE, type), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ScreenUtils.applyTopPadding(this, toolbar);
        toolbar.setNavigationOnClickListener(this);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position picks the page in TITLES order. Any position past 3 falls to the font
                // page.
                return position == 0 ? new ShopDecorateFragment() : position == 1 ? new ShopBackgroundFragment() : position == 2 ? new ShopFrameFragment() : position == 3 ? new ShopLayoutFragment() : new ShopFontFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // A missing extra means the stickers page (type 1). The loop looks the type up in TYPES:
        // type 0 selects position 3, the layouts, and a type found nowhere leaves the pager on
        // page 0. Passing false to setCurrentItem skips the scroll animation.
        int type = getIntent().getIntExtra(KEY_TYPE, TYPES[0]);
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    /** Ends the shop with the group of the given resource type (0 backgrounds, 2 stickers). */
    public void useResource(int type, String group) {
        // RESULT_OK with the group lets the caller select it, as TemplateActivity does when it
        // reads this extra.
        setResult(RESULT_OK, new Intent().putExtra(MoreActivity.USE_GROUP, group));
        finish();
    }

    public void useFont(FontEntity font) {
        setResult(RESULT_OK, new Intent().putExtra("key_use_font", font));
        finish();
    }

    public void useFrame(FrameBean.Frame frame) {
        setResult(RESULT_OK, new Intent().putExtra("key_use_frame", frame));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's navigation button is given this listener, so every click here means
        // back.
        onBackPressed();
    }
}
