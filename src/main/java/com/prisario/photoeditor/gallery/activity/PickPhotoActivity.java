/*
 * Hosts two tabs, pictures and albums, in a pager for choosing a photo, and makes sure storage
 * permission is held before scanning media. If permission is missing it is requested with code
 * 2000; once it is held, MediaLoader.sync() starts the scan, and if it is still missing after the
 * denied dialog the screen closes. When a PickImageActivity launched with code 5 returns
 * RESULT_OK, its data becomes this activity's result and the activity ends.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.photoeditor.gallery.adapter.ModulePagerAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.dialog.ThemedDialogs;
import com.prisario.photoeditor.gallery.module.home.HomePage;
import com.prisario.photoeditor.gallery.module.home.PickAlbumPage;
import com.prisario.photoeditor.gallery.module.home.PickPhotoPage;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.MyViewPager;
import com.prisario.photoeditor.gallery.view.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionDeniedDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import media.MediaLoader;

import skin.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PickPhotoActivity extends BaseActivity {

    private PagerSlidingTabStrip mMainTabTitle;
    private MyViewPager mMainViewPager;

    private void initData() {
        PickPhotoPage mPickPhotoPage = new PickPhotoPage(this);
        PickAlbumPage mPickAlbumPage = new PickAlbumPage(this);
        List<HomePage> homePages = new ArrayList<>(2);
        homePages.add(mPickPhotoPage);
        homePages.add(mPickAlbumPage);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.albums));
        ModulePagerAdapter mAdapter = new ModulePagerAdapter(homePages, titles);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild either page.
        mMainViewPager.setOffscreenPageLimit(2);
        mMainViewPager.setAdapter(mAdapter);
        // The tab strip is bound only after the pager has its adapter, since it reads the pages
        // and titles from it.
        mMainTabTitle.setViewPager(mMainViewPager);
        // The scan is started only when every storage permission is already held; otherwise sync
        // waits for the grant callback or the settings return below.
        if (!PermissionManager.hasPermissions(this, STORAGE_PERMISSIONS)) {
            PermissionRequest.Builder builder = new PermissionRequest.Builder(
                    this, 2000, STORAGE_PERMISSIONS);
            builder.setDialogParams(ThemedDialogs.createThemedBuilder(this));
            PermissionManager.requestPermissions(builder.build());
        } else {
            // 开始扫描
            MediaLoader.getInstance().sync();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        CustomToolbarLayout custom_toolbar_layout = findViewById(R.id.custom_toolbar_layout);
        custom_toolbar_layout.attachToActivity(this, R.string.select_photo);
        mMainTabTitle = findViewById(R.id.main_tab_title);
        mMainTabTitle.setTabTextColor(ThemeManager.getInstance().getTheme().getPrimaryColor(), 0xff999999);
        mMainTabTitle.setIndicatorColor(ThemeManager.getInstance().getTheme().getPrimaryColor());
        mMainViewPager = findViewById(R.id.main_viewpager);
        initData();
        // Applies the current theme once, after all views exist.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 comes from PickImageActivity.openAlbumForPick; any other result code for it is
        // ignored and this screen stays open.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            AndroidUtil.end(this);
        } else if (requestCode == 2000) {
            if (PermissionManager.hasPermissions(this, STORAGE_PERMISSIONS)) {
                // 开始扫描
                MediaLoader.getInstance().sync();
            } else {
                // 没权限，退出
                finish();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionDeniedDialog.Builder builder = new PermissionDeniedDialog.Builder(this);
        builder.setDialogParams(ThemedDialogs.createThemedBuilder(this));
        // Uses the same code 2000 that onActivityResult handles, tying the dialog's return to the
        // re-check there.
        builder.setRequestCode(2000);
        builder.build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Checks the whole permission set instead of relying on perms; if any permission is still
        // missing, the grant is handled as a denial.
        if (PermissionManager.hasPermissions(this, STORAGE_PERMISSIONS)) {
            MediaLoader.getInstance().sync();
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }
}
