/*
 * Hosts a two-tab picker, one page of all photos and one of albums, in a view pager bound to a tab
 * strip. It handles storage permission itself instead of through the base class: initData asks for
 * it with request code 2000 and only starts MediaLoader once it is held, and the screen finishes
 * if it is still missing on return. When the album picker returns request code 5 with RESULT_OK,
 * the picked data is passed straight back to this activity's own caller.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.adapter.HomePagerAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.gallery.module.home.AlbumPageView;
import com.prisario.photoeditor.gallery.module.home.HomePage;
import com.prisario.gallery.module.home.PhotoPageView;
import com.prisario.gallery.dialog.PermissionRationaleDialog;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.MyViewPager;
import com.prisario.photoeditor.gallery.view.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

import skin.ThemeBase;
import skin.ThemeManager;
import media.MediaLoader;
import theme.ThemeStyle;

public class PickPhotoActivity extends BaseActivity {

    private MyViewPager mMainViewPager;
    private PagerSlidingTabStrip mMainTabTitle;
    private List<HomePage> mViews;

    @Override
    protected boolean autoCheckPermission() {
        // False because initData runs its own permission check and request.
        return false;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.select_photo);
        mMainTabTitle = findViewById(R.id.main_tab_title);
        mMainViewPager = findViewById(R.id.main_viewpager);
        initData();
        // Applied once by hand so the tab colors match the current theme from the start, not only
        // after a later theme change.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick;
    }

    private void initData() {
        HomePage allPhotosView = new PhotoPageView(this);
        HomePage albumView = new AlbumPageView(this);
        mViews = new ArrayList<>(2);
        mViews.add(allPhotosView);
        mViews.add(albumView);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.albums));

        HomePagerAdapter pagerAdapter = new HomePagerAdapter(mViews, titles);
        // A limit of 2 keeps both pages alive while the user switches tabs.
        mMainViewPager.setOffscreenPageLimit(2);
        mMainViewPager.setAdapter(pagerAdapter);
        mMainTabTitle.setViewPager(mMainViewPager);
        if (!PermissionManager.hasPermissions(this, getStoragePermissions())) {
            // Request code 2000 is matched in onActivityResult, which checks the permission again
            // and either loads media or finishes.
            PermissionManager.requestPermissions(new PermissionRequest.Builder(this, 2000, getStoragePermissions()).setDialogParams(PermissionRationaleDialog.create(PickPhotoActivity.this)).build());
        } else {
            MediaLoader.getInstance().loadMedia();
        }
    }

    @Override
    protected void onDestroy() {
        // Each page is detached from its parent before the base class tears the activity down.
        for (HomePage firstTagView : mViews) {
            firstTagView.detachFromParent();
        }
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 comes from PickImageActivity.openAlbumForPick; its result data is forwarded
        // unchanged as this activity's result before ending it.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            AndroidUtil.end(this);
        } else if (requestCode == 2000) {
            // Checked again on return rather than read from resultCode; if storage access is still
            // missing the picker closes.
            if (PermissionManager.hasPermissions(this, getStoragePermissions())) {
                MediaLoader.getInstance().loadMedia();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // All storage permissions are checked again rather than relying on perms, and anything
        // short of the full set is handled as a denial.
        if (PermissionManager.hasPermissions(this, getStoragePermissions())) {
            MediaLoader.getInstance().loadMedia();
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onThemeChanged(ThemeBase theme) {
        super.onThemeChanged(theme);
        // The cast requires a ThemeStyle; the tab text uses the accent color for one state and the
        // content text color for the other.
        ThemeStyle themeStyle = (ThemeStyle) theme;
        mMainTabTitle.setTabTextColor(themeStyle.getAccentColor(), themeStyle.getContentTextColor());
        mMainTabTitle.setIndicatorColor(themeStyle.getAccentColor());
    }
}
