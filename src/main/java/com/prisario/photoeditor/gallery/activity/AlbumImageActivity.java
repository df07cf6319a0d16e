/*
 * Shows the media of one group, taken from the launching intent, in a grid that is loaded from the
 * media database on a background executor and handed back to the UI thread. The activity is itself
 * the Runnable for that load, and it reruns the load whenever a data-change event arrives on the
 * event bus. Selection state lives in the adapter's ImageSelection, which calls back here to swap
 * the title bar for a selection bar, update the count and the select-all check, and recompute
 * isAllFavorite. Popup menus ask this class for their items and report clicks to onMenuItemClick,
 * which handles column changes, slideshow and settings, and passes operations on the selected
 * items to omSelectMenuClick.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import common.app.gallery.base.data.event.ExitAlbumEvent;
import app.gallery.event.ImageDataChangeEvent;
import media.MediaLoader;
import app.gallery.db.MediaDbManager;
import app.gallery.group.GroupHelper;
import app.gallery.group.ImageSelection;
import common.app.gallery.base.popup.DisplayColumnsMenu;
import common.app.gallery.base.popup.ItemPopupMenu;
import common.app.gallery.base.popup.MainPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupItems;
import common.app.gallery.base.popup.PopupMenu;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.ActivityUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class AlbumImageActivity extends BaseGalleryActivity implements View.OnClickListener, Runnable, ImageSelection.SelectListener, PopupMenu.MenuItemClickListener {

    private ViewFlipper mTitleViewFlipper;
    private ImageView mBack;
    private TextView mPhotoName;
    private ImageView mMainMorePop;
    private TextView mPicCount;

    private ColorImageView mSelectAll;
    private TextView mSelectCount;
    private TextView mSelectDelete;
    private TextView mSelectUnfavorite;
    private ImageView mCollageButton;


    private TextView mSelectShare;
    private ImageView mSelectMore;

    private SlidingSelectLayout mSlidingSelectLayout;
    private GalleryRecyclerView mRecyclerView;

    private GridLayoutManager mLayoutManager;
    private PictureAdapter mAdapter;
    private GroupEntity mGroupEntity;
    /**
     * Read from the intent, defaulting to GroupHelper.pendingIndex; it is passed to every database
     * query and must equal pendingIndex for add_photos to be offered.
     */
    private int mDataType;
    private View mEmptyView;
    /**
     * True until the first load has scrolled the grid; it is set in bindView and cleared inside
     * the posted scroll in onLoadEnded, so later reloads keep the user's scroll position.
     */
    private boolean isScrollToBottom;

    /**
     * Recomputed from the selection on every size change; it decides whether favorite actions set
     * or clear the flag and which favorite label the more menu shows.
     */
    private boolean isAllFavorite;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_image;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // Must be set before initData starts the first load, so that the first onLoadEnded
        // performs the initial scroll.
        isScrollToBottom = true;
        // These extra keys must match the ones written by openAlbum.
        mGroupEntity = getIntent().getParcelableExtra("group_entity");
        mDataType = getIntent().getIntExtra("data_type", GroupHelper.pendingIndex);
        mTitleViewFlipper = (ViewFlipper) findViewById(R.id.title_switcher);
        mBack = (ImageView) findViewById(R.id.back);
        mPhotoName = (TextView) findViewById(R.id.photo_name);
        mPicCount = (TextView) findViewById(R.id.pic_count);
        mMainMorePop = (ImageView) findViewById(R.id.image_main_iv_function_pup);
        mSelectAll = (ColorImageView) findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(findViewById(R.id.select_all_bg));
        mSelectCount = (TextView) findViewById(R.id.select_count);
        mSelectDelete = (TextView) findViewById(R.id.select_delete);
        mSelectUnfavorite = (TextView) findViewById(R.id.select_unfavorite);
        mSelectShare = (TextView) findViewById(R.id.select_share);
        mSelectMore = (ImageView) findViewById(R.id.select_menu);
        mCollageButton = (ImageView) findViewById(R.id.puzzle_button);
        mCollageButton.setColorFilter(new LightingColorFilter(getResources().getColor(R.color.activity_theme), 1));
        mSlidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        mRecyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Hidden until the first load; the empty view is only attached in onLoadEnded, so it
        // cannot show before any data exists.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView= findViewById(R.id.empty_view);
        ActivityUtils.setupEmptyView(mEmptyView, mGroupEntity);
        // For group type 2 the selection bar offers unfavorite instead of delete.
        if (mGroupEntity.getType() == 2) {
            mSelectDelete.setVisibility(View.GONE);
            mSelectUnfavorite.setVisibility(View.VISIBLE);
        }
        initData();
        initListener();
    }


    private void initData() {
        mLayoutManager = new GridLayoutManager(this, GallerySettings.getInstance().getColumnCount());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Header rows fill a whole row while each picture takes one span; with 4 columns a header
        // spans 4 and four pictures share a row. getSpanCount is read on each call, so the rule
        // still holds after onColumnsChange changes the count.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isHeaderPosition(position) ? mLayoutManager.getSpanCount() : 1;
            }
        });
        // The adapter is created only once; its selection is given this activity as listener,
        // which drives the select callbacks below.
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(this, mGroupEntity);
            mAdapter.setSlidingSelectLayout(mSlidingSelectLayout);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.getSelection().addListener(this);
        }
        mRecyclerView.addItemDecoration(new AlbumItemDecoration(this, mAdapter));
        // Runs this activity's run() off the UI thread to query the database.
        BackgroundExecutor.getExecutor().execute(this);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mMainMorePop.setOnClickListener(this);
        mSelectMore.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mSelectUnfavorite.setOnClickListener(this);
        mSelectDelete.setOnClickListener(this);
        mSelectShare.setOnClickListener(this);
        mCollageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.image_main_iv_function_pup) {
            MainPopupMenu mainPopupMenu = new MainPopupMenu(AlbumImageActivity.this, this);
            mainPopupMenu.show(v);
        } else if (id == R.id.back) {
            AndroidUtil.end(AlbumImageActivity.this);
        } else if (id == R.id.select_all) {
            // Toggles against the button's current selected state, which onSelectSizeChanged keeps
            // equal to whether every item is selected.
            mAdapter.selectAll(!v.isSelected());
        } else if (id == R.id.select_unfavorite) {
            // The selection is copied, so the operation works on the items chosen at click time
            // even after exitSelectMode clears the selection.
            List<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
            if (list.isEmpty()) {
                // An empty selection only shows a toast; group type 3 gets the video wording and
                // any other type the picture wording.
                if (mGroupEntity.getType() == 3) {
                    ToastUtils.show(this, R.string.selected_video);
                } else {
                    ToastUtils.show(this, R.string.selected_picture);
                }
                return;
            }
            // The favorite flag is set when not every selected item counts as favorite, and
            // cleared otherwise. On failure the screen stays in select mode.
            if (!OperationUtils.setFavorite(AlbumImageActivity.this, list, !isAllFavorite)) {
                return;
            }
            mAdapter.exitSelectMode();
        } else if (id == R.id.select_delete) {
            List<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
            if (list.isEmpty()) {
                if (mGroupEntity.getType() == 3) {
                    ToastUtils.show(this, R.string.selected_video);
                } else {
                    ToastUtils.show(this, R.string.selected_picture);
                }
                return;
            }
            // Select mode is left only from the completion callback, so the selection stays in
            // place while the delete is in progress.
            OperationUtils.deleteImages(this, list, new OperationUtils.OnOperationCompleteListener() {
                @Override
                public void onComplete() {
                    mAdapter.exitSelectMode();
                }
            });
        } else if (id == R.id.select_share) {
            List<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
            if (list.isEmpty()) {
                if (mGroupEntity.getType() == 3) {
                    ToastUtils.show(this, R.string.selected_video);
                } else {
                    ToastUtils.show(this, R.string.selected_picture);
                }
                return;
            }
            // Hands over the full image list together with the selection, not only the copied
            // list.
            ShareActivity.share(AlbumImageActivity.this, mAdapter.getImages(), mAdapter.getSelection());
        } else if (id == R.id.select_menu) {
            List<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
            if (list.isEmpty()) {
                if (mGroupEntity.getType() == 3) {
                    ToastUtils.show(this, R.string.selected_video);
                } else {
                    ToastUtils.show(this, R.string.selected_picture);
                }
                return;
            }
            ItemPopupMenu menu = new ItemPopupMenu(AlbumImageActivity.this, this);
            menu.show(v);
        } else if (id == R.id.puzzle_button) {
            // Refuses when the database reports no visible images at all. Otherwise the collage
            // opens with the current selection, which is empty outside select mode.
            if (MediaDbManager.getInstance().countVisibleImages() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            List<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
            OperationUtils.openCollage(this, list);
            // Select mode is left only if it was active; outside it there is nothing to clear.
            if (!mAdapter.getSelection().isSelectMode()) {
                return;
            }
            mAdapter.exitSelectMode();
        }
    }


    @Override
    public void onMenuItemClick(PopupItem menuItem, View v) {
        if (menuItem.getId() == R.string.add_photos) {
            AddSelectPictureActivity.open(AlbumImageActivity.this, mGroupEntity);
        } else if (menuItem.getId() == R.string.select) {
            // Both selecting and the slideshow are refused on an empty album, with the same toast.
            if (mAdapter.getImages().size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            mAdapter.enterSelectMode();
        } else if (menuItem.getId() == R.string.display_columns) {
            PopupMenu columnsMenu = new DisplayColumnsMenu(AlbumImageActivity.this, AlbumImageActivity.this);
            columnsMenu.show(v);
        // Column items carry the column count as their id
        } else if (menuItem.getId() == 2) {
            // Each column choice returns early when the count is unchanged. Otherwise it stores
            // the new count and posts ColumnsChangeEvent, which onColumnsChange receives to reset
            // the span count of the grid.
            if (GallerySettings.getInstance().getColumnCount() == 2) return;
            GallerySettings.getInstance().setColumnCount(2);
            EventBus.getDefault().post(new ColumnsChangeEvent());
        } else if (menuItem.getId() == 3) {
            if (GallerySettings.getInstance().getColumnCount() == 3) return;
            GallerySettings.getInstance().setColumnCount(3);
            EventBus.getDefault().post(new ColumnsChangeEvent());
        } else if (menuItem.getId() == 4) {
            if (GallerySettings.getInstance().getColumnCount() == 4) return;
            GallerySettings.getInstance().setColumnCount(4);
            EventBus.getDefault().post(new ColumnsChangeEvent());
        } else if (menuItem.getId() == 6) {
            if (GallerySettings.getInstance().getColumnCount() == 6) return;
            GallerySettings.getInstance().setColumnCount(6);
            EventBus.getDefault().post(new ColumnsChangeEvent());
        } else if (menuItem.getId() == R.string.play_slide_show) {
            if (mAdapter.getImages().size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            PhotoPreviewActivity.openSlideActivity(AlbumImageActivity.this, mAdapter.getImages(), mGroupEntity);
        } else if (menuItem.getId() == R.string.setting) {
            SettingActivity.openSetting(AlbumImageActivity.this);
        } else {
            // Every id not handled above is treated as an item of the selection menu.
            omSelectMenuClick(menuItem);
        }
    }

    /**
     * Each branch that returns skips the exitSelectMode at the end. Copy and move (true for copy)
     * and the favorite and collage actions, when they succeed, fall through and leave select mode;
     * any other id returns and leaves it as it is.
     */
    private void omSelectMenuClick(PopupItem menuItem) {
        List<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
        if (menuItem.getId() == R.string.copy_to) {
            MoveToAlbumActivity.openMoveActivity(this, list, true);
        } else if (menuItem.getId() == R.string.move_to) {
            MoveToAlbumActivity.openMoveActivity(this, list, false);
        } else if (menuItem.getId() == R.string.remove_collection || menuItem.getId() == R.string.collection) {
            if (!OperationUtils.setFavorite(this, list, !isAllFavorite)) {
                return;
            }
        } else if (menuItem.getId() == R.string.delete) {
            // Leaves select mode only once the delete completes, so it returns here instead of
            // falling through.
            OperationUtils.deleteImages(this, list, new OperationUtils.OnOperationCompleteListener() {
                @Override
                public void onComplete() {
                    mAdapter.exitSelectMode();
                }
            });
            return;
        } else if (menuItem.getId() == R.string.collage) {
            if (!OperationUtils.openCollage(this, list)) {
                return;
            }
        } else if (menuItem.getId() == R.string.set_up_photos) {
            // Reading list.get(0) relies on getTopMorePopupItem offering this item only when
            // exactly one non-video item is selected.
            OperationUtils.setAsPhoto(AlbumImageActivity.this, list.get(0));
            return;
        } else if (menuItem.getId() == R.string.main_exif) {
            DetailActivity.openDetailActivity(AlbumImageActivity.this, list);
            return;
        } else {
            return;
        }
        mAdapter.exitSelectMode();
    }

    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mAdapter.getSelection().isSelectMode()) {
            mAdapter.exitSelectMode();
        } else {
            AndroidUtil.end(AlbumImageActivity.this);
        }
    }

    @Subscribe
    public void onExitAlbum(ExitAlbumEvent event) {
        finish();
    }

    @Override
    public void run() {
        // Runs on the background executor; the result reaches the views only through
        // runOnUiThread, because adapter and view updates must happen on the UI thread.
        final List<ImageGroupEntity> images = MediaDbManager.getInstance().getImageGroups(mGroupEntity, mDataType);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(images);
            }
        });
    }

    private void onLoadEnded(List<ImageGroupEntity> images) {
        // An empty result closes the screen only for group types 0 and 6; other groups stay open
        // and show the empty view.
        if (images.size() == 0 && (mGroupEntity.getType() == 0 || mGroupEntity.getType() == 6)) {
            finish();
        } else {
            mAdapter.setImages(images);
            mPhotoName.setText(mGroupEntity.getName());
            // The adapter counts header rows as items, so subtracting the number of group entries
            // leaves the picture count, given one header per entry: 13 adapter items for 3 entries
            // show as 10.
            int picCount = mAdapter.getItemCount() - images.size();
            mPicCount.setText(getString(R.string.brackets_format, picCount));
            if (isScrollToBottom) {
                // Posted so the scroll runs after the new data has been laid out. It goes to the
                // last item when GalleryConfig.reverseOrder is set and to the top otherwise, and
                // the empty view is attached only afterwards.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? (mAdapter.getItemCount() - 1) : 0);
                        isScrollToBottom = false;
                        mRecyclerView.setEmptyView(mEmptyView);
                    }
                });
            } else {
                mRecyclerView.setEmptyView(mEmptyView);
            }

        }
    }

    @Override
    public void onSelectSizeChanged(int count) {
        // The select-all button shows as selected only when the count equals the adapter's total,
        // so selecting 9 of 10 leaves it unselected.
        mSelectCount.setText(getString(R.string.selected_count, count));
        int totalSize = mAdapter.getTotalCount();
        refreshAllSelectState(count == totalSize);
        isAllFavorite = mAdapter.getSelection().allSelectedUnlocked();
    }

    private void refreshAllSelectState(boolean selectAll) {
        mSelectAll.setSelected(selectAll);
    }

    @Override
    public void onSelectStateChanged(boolean selectState) {
        if (selectState) {
            // The flipper moves forward to the selection bar on entering select mode and back to
            // the normal title on leaving it. Both changes reset the count to 0 and clear
            // select-all.
            mTitleViewFlipper.showNext();
        } else {
            mTitleViewFlipper.showPrevious();
        }
        resetTitleState();
    }

    private void resetTitleState() {
        mSelectCount.setText(getString(R.string.selected_count, 0));
        refreshAllSelectState(false);
    }

    @Override
    public void onSelectItemChange() {
        mAdapter.notifySelectionChanged();
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 trigger a media sync only on RESULT_OK, while code 1 syncs
        // whatever the result. Codes 6, 7 and 8 only leave select mode, and only on RESULT_OK.
        if (((requestCode == 3 || requestCode == 2) && resultCode == Activity.RESULT_OK) || requestCode == 1) {
            MediaLoader.getInstance().sync();
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            mAdapter.exitSelectMode();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 dataChangeEvent) {
        // Both data-change events rerun the full load on the background executor instead of
        // patching the adapter in place.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(ImageDataChangeEvent imageDataChangeEvent) {
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Uses GroupHelper.pendingIndex as the data type, the same default bindView applies when the
     * extra is missing.
     */
    public static void openAlbum(Context context, GroupEntity groupEntity) {
        openAlbum(context, groupEntity, GroupHelper.pendingIndex);
    }

    public static void openAlbum(Context context, GroupEntity groupEntity, int dataType) {
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", dataType);
        context.startActivity(intent);
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // The null check covers events that arrive before initData has created the layout manager.
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(GallerySettings.getInstance().getColumnCount());
        }
    }

    @Override
    public List<PopupItem> getFirstSubPopupItem() {
        return PopupItems.getColumnItems();
    }


    @Override
    public List<PopupItem> getMainPopupItem() {
        List<PopupItem> mainPopupItems = new ArrayList<>();
        // Add photos is offered only for a group that is not virtual and not of type 8, opened
        // with the default data type.
        if (!GroupHelper.isVirtualGroup(mGroupEntity) && mGroupEntity.getType() != 8 && mDataType == GroupHelper.pendingIndex) {
            mainPopupItems.add(PopupItem.create(R.string.add_photos));
        }
        mainPopupItems.add(PopupItem.create(R.string.select));
        mainPopupItems.add(PopupItem.createSubMenu(R.string.display_columns));
        mainPopupItems.add(PopupItem.create(R.string.play_slide_show));
        mainPopupItems.add(PopupItem.create(R.string.setting));
        return mainPopupItems;
    }

    @Override
    public List<PopupItem> getTopMorePopupItem() {
        List<ImageEntity> selectedList = mAdapter.getSelection().getSelectedList();
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.copy_to));
        items.add(PopupItem.create(R.string.move_to));
        // The third item is delete for group type 2. For any other type it is remove_collection
        // when isAllFavorite is set and collection otherwise; omSelectMenuClick handles both with
        // the same branch.
        items.add(PopupItem.create(mGroupEntity.getType() == 2 ? R.string.delete : (isAllFavorite ? R.string.remove_collection : R.string.collection)));
        // Collage is hidden as soon as any selected item is a video.
        if (!GroupHelper.hasVideo(selectedList)) {
            items.add(PopupItem.create(R.string.collage));
        }
        if (selectedList.size() == 1) {
            if (!GroupHelper.hasVideo(selectedList)) {
                items.add(PopupItem.create(R.string.set_up_photos));
            }
        }
        items.add(PopupItem.create(R.string.main_exif));
        return items;
    }
}
