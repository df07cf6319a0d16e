/*
 * Hosts the video album and shows one page item at a time inside the main container, either a
 * timeline page or a folder page, chosen by the mode saved in GallerySettings. replaceItemView
 * detaches the current page, builds the other kind and attaches it; it runs at startup and
 * whenever the menu switches mode. Popup contents, unknown menu clicks, back presses and the
 * selection title view go to whichever page is current. The activity itself handles view-as,
 * column, video creation and settings actions. Each resume posts a ResumeEvent on the default
 * EventBus.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.greenrobot.eventbus.EventBus;
import common.app.gallery.core.data.event.ResumeEvent;
import media.MediaLoader;
import common.app.gallery.base.popup.DisplayColumnsMenu;
import common.app.gallery.base.popup.DisplayColumnsMenu;
import common.app.gallery.base.popup.MainPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupItems;
import common.app.gallery.base.popup.PopupMenu;

import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.module.home.BaseCustomPagerItem;
import com.prisario.photoeditor.gallery.module.home.VideoFolderPageItem;
import com.prisario.photoeditor.gallery.module.home.VideoTimelinePageItem;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.lb.library.AndroidUtil;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class VideoAlbumActivity extends BaseGalleryActivity implements View.OnClickListener, PopupMenu.MenuItemClickListener {

    private TextView mPicCount;
    private ViewFlipper mTitleViewFlipper;
    private ViewGroup mOperationView;
    private ViewGroup mMainContainer;
    /**
     * The one page now attached; it is null until bindView calls replaceItemView, which is why the
     * delegating methods check it.
     */
    private BaseCustomPagerItem mCurrentPagerItem;

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        mTitleViewFlipper = findViewById(R.id.title_switcher);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.photo_name)).setText(R.string.video);
        mPicCount = findViewById(R.id.pic_count);
        findViewById(R.id.image_main_iv_function_pup).setOnClickListener(this);
        mOperationView = (ViewGroup) mTitleViewFlipper.findViewById(R.id.main_operation);
        mMainContainer = findViewById(R.id.main_container);
        // Reopens the album in whichever mode was last chosen from the menu.
        replaceItemView(GallerySettings.getInstance().isTimelineMode());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_album;
    }

    public static void openVideoAlbum(Context context) {
        AndroidUtil.start(context, VideoAlbumActivity.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            AndroidUtil.end(this);
        } else if (v.getId() == R.id.image_main_iv_function_pup) {
            new MainPopupMenu(this, this).show(v);
        }
    }

    /**
     * Called to show an item count in the title; the null check covers calls made before bindView
     * has found the view.
     */
    public void changeTitleCount(int count) {
        if (mPicCount != null) {
            mPicCount.setText(getString(R.string.brackets_format, count));
        }
    }

    /**
     * removeAllViews first drops the previous operation view, so re-adding the same view does not
     * fail for already having a parent, and only the current page's actions are shown.
     */
    public void changeTitleView(boolean selected) {
        if (selected) {
            View operationView = mCurrentPagerItem.getOperationTitleView();
            mOperationView.removeAllViews();
            mOperationView.addView(operationView);
            mTitleViewFlipper.showNext();
        } else {
            mTitleViewFlipper.showPrevious();
        }
    }

    @Override
    public List<PopupItem> getMainPopupItem() {
        return mCurrentPagerItem == null ? null : mCurrentPagerItem.getMainPopupItem();
    }

    @Override
    public List<PopupItem> getTopMorePopupItem() {
        return mCurrentPagerItem == null ? null : mCurrentPagerItem.getTopMorePopupItem();
    }

    @Override
    public List<PopupItem> getFirstSubPopupItem() {
        // These sub-items are shared and do not depend on the current page.
        return PopupItems.getSubItems();
    }

    @Override
    public List<PopupItem> getSecondSubPopupItem() {
        return mCurrentPagerItem == null ? null : mCurrentPagerItem.getSecondSubPopupItem();
    }

    @Override
    protected boolean needRegisterAppBus() {
        // Nothing here subscribes (the pages do), and the bus refuses a subscriber without a method.
        return false;
    }

    @Override
    public void onMenuItemClick(PopupItem item, View anchor) {
        PopupMenu popupMenu;
        // View as and display columns both open the column menu at the anchor; folder and timeline
        // save the mode before swapping pages; ids not listed here go to the current page.
        if (item.getId() == R.string.view_as) {
            popupMenu = new DisplayColumnsMenu(this, this);
        } else if (item.getId() == R.string.folder) {
            GallerySettings.getInstance().setTimelineMode(false);
            replaceItemView(false);
            return;
        } else if (item.getId() == R.string.timeline) {
            GallerySettings.getInstance().setTimelineMode(true);
            replaceItemView(true);
            return;
        } else if (item.getId() == R.string.display_columns) {
            popupMenu = new DisplayColumnsMenu(this, this);
        } else if (item.getId() == R.string.create_video) {
            OperationUtils.createVideo(this);
            return;
        } else if (item.getId() == R.string.setting) {
            SettingActivity.openSetting(this);
            return;
        } else {
            if (mCurrentPagerItem != null) {
                mCurrentPagerItem.onMenuItemClick(item, anchor);
            }
            return;
        }
        popupMenu.show(anchor);
    }

    @Override
    public void onBackPressed() {
        // A page that returns true from onBackPressed keeps the activity open; otherwise the
        // default back handling runs.
        if (mCurrentPagerItem == null || !mCurrentPagerItem.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is detached before the activity is torn down.
        if (mCurrentPagerItem != null) {
            mCurrentPagerItem.detachFromParent();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, the first included, so subscribers hear of each return to this
        // screen.
        EventBus.getDefault().post(ResumeEvent.create());
    }

    public void replaceItemView(boolean isTimeline) {
        if (mCurrentPagerItem != null) {
            mCurrentPagerItem.detachFromParent();
        }
        mCurrentPagerItem = isTimeline ? new VideoTimelinePageItem(this) : new VideoFolderPageItem(this);
        mCurrentPagerItem.attachToParent(mMainContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2 and 3 start a media sync only on RESULT_OK and code 1 on any result; code 6
        // passes a back press to the current page.
        if (((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK) || requestCode == 1) {
            MediaLoader.getInstance().sync();
        } else if (requestCode == 6) {
            if (mCurrentPagerItem != null) {
                mCurrentPagerItem.onBackPressed();
            }
        }
    }
}
