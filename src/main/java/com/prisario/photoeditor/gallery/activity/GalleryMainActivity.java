/*
 * Runs the gallery home screen: a two-page pager with pictures and albums, a tab strip, and a
 * title-bar flipper that switches to an operation bar when a page enters selection mode. bindView
 * finds the views, builds the pages in initData, starts a background load of the trash list, and
 * applies the current theme. mCurrentPagerItem tracks the selected page, which receives back
 * presses, popup-menu items this class does not handle, and every popup item query. A ResumeEvent
 * is posted on each resume, and a ViewChangeEvent rebuilds the album page as a list or a grid.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import skin.ThemeBase;
import skin.ThemeManager;
import media.MediaLoader;
import org.greenrobot.eventbus.EventBus;
import common.app.gallery.core.data.event.ResumeEvent;
import app.lib.photo.gallery.data.event.ViewChangeEvent;
import app.gallery.db.MediaDbManager;
import common.app.gallery.base.popup.MainPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupMenu;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.gallery.adapter.ModulePagerAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.home.AlbumGridPageItem;
import com.prisario.photoeditor.gallery.module.home.AlbumListPageItem;
import com.prisario.photoeditor.gallery.module.home.BaseCustomPagerItem;
import com.prisario.photoeditor.gallery.module.home.ContentPageItem;
import com.prisario.photoeditor.gallery.module.home.HomePage;
import com.prisario.photoeditor.gallery.module.home.PicturePageItem;
import com.prisario.photoeditor.gallery.util.ActivityUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.MyViewPager;
import com.prisario.photoeditor.gallery.view.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class GalleryMainActivity extends BaseGalleryActivity
        implements View.OnClickListener, Runnable, PopupMenu.MenuItemClickListener {

    /**
     * Total image count, set from outside through changeAllImageCount; the collage menu item needs
     * it to be at least 1.
     */
    private int                    mAllImageCount;
    /**
     * The page now shown. It starts as page 0 and is updated by the pager listener, and the back,
     * menu and popup calls all go to it.
     */
    private BaseCustomPagerItem     mCurrentPagerItem;
    private PagerSlidingTabStrip    mMainTabTitle;
    private MyViewPager             mMainViewPager;
    private ViewGroup               mOperationView;
    private ViewFlipper             mTitleViewFlipper;
    private List<HomePage>          views;
    /**
     * True while the title flipper shows the operation bar; changeTitleView compares against it so
     * the flipper moves only on a real change.
     */
    private boolean                 isSelect;

    public void changeAllImageCount(int count) {
        this.mAllImageCount = count;
    }

    /**
     * Paging and tabs are locked on every call, but the flipper moves only when the mode changes.
     * For example, calling true twice flips once, and a later false flips back once.
     */
    public void changeTitleView(boolean select) {
        this.mMainViewPager.setScrollble(!select);
        ActivityUtils.setVisible(this.mMainTabTitle, !select);
        if (this.isSelect != select) {
            this.isSelect = select;
            if (this.isSelect) {
                // The operation bar comes from the pager's current position and is cast to
                // BaseCustomPagerItem, so every entry in views must be of that type.
                View operationTitleView = ((BaseCustomPagerItem) this.views.get(this.mMainViewPager.getCurrentItem())).getOperationTitleView();
                // The previous page's bar is cleared first so the container holds one bar, and the
                // new view is not added next to an old one.
                this.mOperationView.removeAllViews();
                this.mOperationView.addView(operationTitleView);
                this.mTitleViewFlipper.showNext();
                return;
            }
            this.mTitleViewFlipper.showPrevious();
        }
    }

    @Override
    protected void bindView(View root, Bundle savedInstanceState) {
        super.bindView(root, savedInstanceState);
        this.mTitleViewFlipper = findViewById(R.id.title_switcher);
        this.mOperationView = this.mTitleViewFlipper.findViewById(R.id.main_operation);

        findViewById(R.id.image_main_iv_function_pup).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.appwall).setVisibility(View.VISIBLE);

        this.mMainTabTitle = findViewById(R.id.main_tab_title);
        this.mMainViewPager = findViewById(R.id.main_viewpager);
        // mMainTabTitle and mMainViewPager must be found before initData, which connects them, and
        // before onThemeChanged, which colors the tab strip.
        initData();
        // The executor calls run() on this activity, which loads the trash list off the main
        // thread.
        BackgroundExecutor.getExecutor().execute(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    private void initData() {
        // The saved sort mode is copied into the static config before the pages that read it are
        // created.
        GalleryConfig.sortMode = GallerySettings.getInstance().getSortMode();
        PicturePageItem picture_view = new PicturePageItem(this);
        ContentPageItem album_view = new ContentPageItem(this);
        // The album page's child follows the list-view setting, the same rule that onViewAsChange
        // applies later.
        album_view.replaceChildPageItem(GallerySettings.getInstance().isListView() ? new AlbumListPageItem(this) : new AlbumGridPageItem(this));
        List<String> titles = new ArrayList(3);
        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.albums));
        // The order of entries fixes the pager positions, 0 for pictures and 1 for albums, and it
        // matches the order of titles; replaceAlbumItem depends on index 1.
        this.views = new ArrayList(3);
        this.views.add(picture_view);
        this.views.add(album_view);
        ModulePagerAdapter moduleAdapter = new ModulePagerAdapter(this.views, titles);
        // With only two pages, a limit of 2 keeps both pages attached while the user swipes.
        this.mMainViewPager.setOffscreenPageLimit(2);
        this.mMainViewPager.setAdapter(moduleAdapter);
        this.mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                GalleryMainActivity.this.mCurrentPagerItem = (BaseCustomPagerItem) GalleryMainActivity.this.views.get(position);
            }
        });
        this.mMainTabTitle.setViewPager(this.mMainViewPager);
        // Starts on the pictures page, which matches the pager's first position.
        this.mCurrentPagerItem = (BaseCustomPagerItem) this.views.get(0);
    }

    /**
     * Index 1 is the album ContentPageItem, so its child is swapped without rebuilding the pager.
     */
    public void replaceAlbumItem(BaseCustomPagerItem baseCustomPagerItem) {
        ((ContentPageItem) this.views.get(1)).replaceChildPageItem(baseCustomPagerItem);
    }

    @Subscribe
    public void onViewAsChange(ViewChangeEvent viewModeEvent) {
        // Each ViewChangeEvent makes a new list or grid child from the current setting.
        replaceAlbumItem(GallerySettings.getInstance().isListView() ? new AlbumListPageItem(this) : new AlbumGridPageItem(this));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                return;
            case R.id.image_main_iv_function_pup:
                new MainPopupMenu(this, this).show(view);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(ResumeEvent.create());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resync happens for request 1 with any result, or for request 2 or 3 with RESULT_OK.
        // Any other request with RESULT_OK and code 6, 7 or 8 makes the current page handle a back
        // press instead. For example, request 7 with RESULT_OK calls the page's onBackPressed and
        // skips the sync, and request 2 when cancelled does nothing.
        if (!(((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK) || requestCode == 1)) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 8 || requestCode == 6 || requestCode == 7) {
                    if (this.mCurrentPagerItem != null) {
                        this.mCurrentPagerItem.onBackPressed();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Media may have changed, so resync the stored data
        MediaLoader.getInstance().sync();
    }

    public void onBackPressed() {
        // The current page gets the first chance; the activity's default back handling runs only
        // when there is no page or the page returns false.
        if (this.mCurrentPagerItem == null || !this.mCurrentPagerItem.onBackPressed()) {
            super.onBackPressed();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_gallery_main;
    }

    protected boolean needRegisterAppBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Each page is detached from its parent before the activity is destroyed.
        for (HomePage page : this.views) {
            page.detachFromParent();
        }
        super.onDestroy();
    }

    /** A tap on a preview page shows or hides the title bar. */
    public void changeViewShowHide() {
        // Visible becomes hidden, and any other state becomes visible.
        ActivityUtils.setVisible(this.mTitleViewFlipper, this.mTitleViewFlipper.getVisibility() != View.VISIBLE);
    }

    /**
     * All six popup getters pass the call to the current page, which initData sets, so they depend
     * on bindView having run.
     */
    public List<PopupItem> getMainPopupItem() {
        return this.mCurrentPagerItem.getMainPopupItem();
    }

    public List<PopupItem> getTopMorePopupItem() {
        return this.mCurrentPagerItem.getTopMorePopupItem();
    }

    public List<PopupItem> getFirstSubPopupItem() {
        return this.mCurrentPagerItem.getFirstSubPopupItem();
    }

    public List<PopupItem> getSecondSubPopupItem() {
        return this.mCurrentPagerItem.getSecondSubPopupItem();
    }

    public List<PopupItem> getThirdSubPopupItem() {
        return this.mCurrentPagerItem.getThirdSubPopupItem();
    }

    public List<PopupItem> getTopSubPopupItem() {
        return this.mCurrentPagerItem.getTopSubPopupItem();
    }

    public int getAllImageCount() {
        return this.mAllImageCount;
    }

    @Override
    public void onThemeChanged(ThemeBase iTheme) {
        super.onThemeChanged(iTheme);
        // The accent color is used for the indicator and, with the text color, for the tab titles.
        this.mMainTabTitle.setTabTextColor(iTheme.getAccentColor(), iTheme.getTextColor());
        this.mMainTabTitle.setIndicatorColor(iTheme.getAccentColor());
    }

    private void loadTrashFinish(List<ImageEntity> list) {
        OperationUtils.handleTrashList(this, list);
    }


    @Override
    public void onMenuItemClick(PopupItem popupItem, View view) {
        // Search, collage, video creation and settings are handled here, and any other item goes
        // to the current page.
        if (popupItem.getId() == R.string.search_photos) {
            AndroidUtil.start(this, SearchActivity.class);
        }
        else if (popupItem.getId() == R.string.collage) {
            // The collage is opened with an empty list, so only the image count set through
            // changeAllImageCount decides whether it is allowed.
            if (this.mAllImageCount < 1) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }

            OperationUtils.openCollage(this, new ArrayList<>());
        }
        else if (popupItem.getId() == R.string.create_video) {
            OperationUtils.createVideo(this);
        }
        else if (popupItem.getId()==R.string.setting){
            SettingActivity.openSetting(this);
        }
        else if (this.mCurrentPagerItem != null) {
            this.mCurrentPagerItem.onMenuItemClick(popupItem, view);
        }
    }

    // Loads the trash list off the main thread, then hands it to the UI thread
    @Override
    public void run() {
        // The query runs on the executor thread, and only the result is passed to the UI thread to
        // be handled.
        List trashImages = MediaDbManager.getInstance().getTrashImages();
        runOnUiThread(new Runnable() {
            public void run() {
                GalleryMainActivity.this.loadTrashFinish(trashImages);
            }
        });
    }
}
