/*
 * Shows all videos as a timeline grid, with full-width header rows, inside VideoAlbumActivity, and
 * handles multi-selection of videos. A PictureAdapter built around a fixed GroupEntity owns the
 * images and their ImageSelection. This page listens to that selection to keep the title bar,
 * select-all state and favorite toggle in sync. loadInBackground queries the grouped images for
 * the same GroupEntity, and onLoadEnded copies them into a list the adapter displays, scrolling
 * once on the first load. EventBus data and column events, registered between attach and detach,
 * trigger reloads or relayouts. Main and selection menus route to select mode, slideshow, column
 * count, copy, move, favorite and details.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.db.MediaDbManager;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.DataChangeEvent;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.group.ImageSelection;
import common.app.gallery.base.popup.ItemPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupItems;

import com.prisario.photoeditor.gallery.activity.DetailActivity;
import com.prisario.photoeditor.gallery.activity.MoveToAlbumActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.activity.ShareActivity;
import com.prisario.photoeditor.gallery.activity.VideoAlbumActivity;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class VideoTimelinePageItem extends BaseCustomPagerItem implements
        ImageSelection.SelectListener {
    //title
    private TextView mSelectCount;
    private ColorImageView mSelectAll;
    /**
     * Whether the current selection is treated as all-favorite. It is refreshed on every selection
     * size change, and it decides both the favorite menu label and the value sent to setFavorite.
     */
    private boolean isAllFavorite;
    //content
    private GalleryRecyclerView mRecyclerView;
    private View mEmptyView;
    private GridLayoutManager mLayoutManager;
    private PictureAdapter mAdapter;

    private SlidingSelectLayout mSlidingSelectLayout;

    //media data
    private final List<ImageGroupEntity> imageGroupEntities = new ArrayList<>();

    /**
     * The same instance is passed to the query and to the adapter, so both refer to one group.
     */
    private final GroupEntity mGroupEntity = new GroupEntity(3, null);

    public VideoTimelinePageItem(BaseGalleryActivity mActivity) {
        super(mActivity);
        initView();
        initData();
    }

    @Override
    protected Object loadInBackground() {
        return MediaDbManager.getInstance().getImageGroups(mGroupEntity);
    }

    @Override
    protected void onLoadEnded(Object o) {
        imageGroupEntities.clear();
        // The cast matches the grouped list returned by loadInBackground. Clearing first keeps the
        // list from growing across reloads.
        imageGroupEntities.addAll((List<ImageGroupEntity>) o);
        mAdapter.setImages(imageGroupEntities);
        // Only the first load scrolls. The scroll is posted so it runs after the adapter's new
        // items are laid out. It goes to the last item when reverseOrder is set, or to the first
        // otherwise. For example, with 120 items in reverse order it scrolls to position 119. The
        // empty view is attached only after that scroll.
        if (isScrollToBottom) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? mAdapter.getItemCount() - 1 : 0);
                    isScrollToBottom = false;
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            });
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
        ((VideoAlbumActivity) mActivity).changeTitleCount(mAdapter.getTotalCount());
    }

    @Override
    public void onClick(View view) {
        final ArrayList<ImageEntity> list;
        switch (view.getId()) {
            case R.id.select_all:
                mAdapter.selectAll(!view.isSelected());
                return;
            case R.id.select_delete:
                // Copies the selection, so the delete works on a fixed list even if the selection
                // changes while it runs.
                list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
                if (!list.isEmpty()) {
                    OperationUtils.deleteImages(mActivity, list, new OperationUtils.OnOperationCompleteListener() {
                        @Override
                        public void onComplete() {
                            // Leaves select mode only once the delete reports completion.
                            mAdapter.exitSelectMode();
                        }
                    });
                    return;
                }
                break;
            case R.id.select_share:
                if (!mAdapter.getSelection().getSelectedList().isEmpty()) {
                    // Shares the selected entries out of the adapter's full image list.
                    ShareActivity.share(mActivity, mAdapter.getImages(), mAdapter.getSelection());
                    return;
                }
                break;
            case R.id.select_menu:
                if (!mAdapter.getSelection().getSelectedList().isEmpty()) {
                    ItemPopupMenu selectMenu = new ItemPopupMenu(mActivity, this);
                    selectMenu.show(view);
                    return;
                }
                break;
            // Unknown ids return early, so no toast is shown for them.
            default:
                return;
        }
        // Reached when delete, share or menu is pressed with nothing selected.
        ToastUtils.show(mActivity, R.string.selected_picture);
    }

    @Override
    public void onSelectItemChange() {
        mAdapter.notifySelectionChanged();
    }

    @Override
    public void onSelectSizeChanged(int size) {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, size));
        // For example, with 40 videos, selecting all 40 checks select-all.
        mSelectAll.setSelected(size == mAdapter.getTotalCount());
        // Recomputed here so getTopMorePopupItem always reflects the latest selection.
        isAllFavorite = mAdapter.getSelection().allSelectedUnlocked();
    }

    @Override
    public void onSelectStateChanged(boolean selected) {
        ((VideoAlbumActivity) mActivity).changeTitleView(selected);
        // Entering or leaving select mode resets the count to 0 and unchecks select-all.
        resetTitleState();
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
        // Registers after the base attach. Detach unregisters first, so a detached page stops
        // reloading.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    private void initData() {
        // The starting span count comes from the stored column setting, and onColumnsChange
        // updates it later.
        mLayoutManager = new GridLayoutManager(mActivity, GallerySettings.getInstance().getColumnCount());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take the whole row, and videos take one cell. For example, with 4
                // columns a header spans 4.
                final int itemCount = mAdapter.isHeaderPosition(position) ? mLayoutManager.getSpanCount() : 1;
                return itemCount;
            }
        });
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(mActivity, mGroupEntity);
            mAdapter.setSlidingSelectLayout(mSlidingSelectLayout);
            mRecyclerView.setAdapter(mAdapter);
            // Creates the adapter with the shared group and sliding-select layout, then registers
            // for selection callbacks. initView must have run, since the sliding layout and
            // recycler view come from it.
            mAdapter.getSelection().addListener(this);
        }
        // Added after the adapter exists, because the decoration is given that adapter.
        mRecyclerView.addItemDecoration(new AlbumItemDecoration(mActivity, mAdapter));
    }

    private void initView() {
        //title view
        mOperationTitleView = mActivity.getLayoutInflater().inflate(R.layout.layout_image_title_operation,
                null);
        // opera bar
        mSelectAll = mOperationTitleView.findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(mOperationTitleView.findViewById(R.id.select_all_bg));
        mSelectAll.setOnClickListener(this);
        mSelectCount = mOperationTitleView.findViewById(R.id.select_count);
        mOperationTitleView.findViewById(R.id.select_delete).setOnClickListener(this);
        mOperationTitleView.findViewById(R.id.select_share).setOnClickListener(this);
        mOperationTitleView.findViewById(R.id.select_menu).setOnClickListener(this);
        //content view
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_recyclerview,
                null);
        mSlidingSelectLayout = mContentView.findViewById(R.id.sliding_select_layout);
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        // Fixed 2-pixel gap between cells.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Starts hidden.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView = mContentView.findViewById(R.id.empty_view);
    }

    /**
     * True until the first load's posted scroll has run.
     */
    private boolean isScrollToBottom = true;

    private void resetTitleState() {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        load();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        load();
    }

    @Subscribe
    public void onDataChange(ImageDataChangeEvent event) {
        load();
    }

    @Override
    public boolean onBackPressed() {
        // While selecting, back leaves select mode and is consumed.
        if (mAdapter.getSelection().isSelectMode()) {
            mAdapter.exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public List<PopupItem> getMainPopupItem() {
        List<PopupItem> popupItemList = new ArrayList<>();
        popupItemList.add(PopupItem.create(R.string.select));
        popupItemList.add(PopupItem.createSubMenu(R.string.view_as));
        popupItemList.add(PopupItem.createSubMenu(R.string.display_columns));
        popupItemList.add(PopupItem.create(R.string.create_video));
        popupItemList.add(PopupItem.create(R.string.play_slide_show));
        popupItemList.add(PopupItem.create(R.string.setting));
        return popupItemList;
    }

    @Override
    public List<PopupItem> getSecondSubPopupItem() {
        // Column choices for the display-columns submenu, handled by id in onMenuItemClick.
        return PopupItems.getColumnItems();
    }

    @Override
    public List<PopupItem> getTopMorePopupItem() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.create(R.string.copy_to));
        list.add(PopupItem.create(R.string.move_to));
        // The label shows remove_collection when isAllFavorite is set, and collection otherwise.
        list.add(PopupItem.create(isAllFavorite ? R.string.remove_collection : R.string.collection));
        list.add(PopupItem.create(R.string.main_exif));
        return list;
    }

    @Override
    public void onMenuItemClick(PopupItem item, View view) {
        if (item.getId() == R.string.select) {
            // Select and slideshow need at least one image. With none, control falls through to
            // the not_play_slide toast.
            if (mAdapter.getImages().size() != 0) {
                mAdapter.enterSelectMode();
                return;
            }
        } else if (item.getId() == R.string.play_slide_show) {
            if (mAdapter.getImages().size() != 0) {
                PhotoPreviewActivity.openSlideActivity(mActivity, mAdapter.getImages(), null);
                return;
            }
        } else if (item.getId() == 2) {
            if (GallerySettings.getInstance().getColumnCount() == 2)
                return;
            GallerySettings.getInstance().setColumnCount(2);
            EventBus.getDefault().post(new ColumnsChangeEvent());
            return;
        } else if (item.getId() == 3) {
            if (GallerySettings.getInstance().getColumnCount() == 3)
                return;
            GallerySettings.getInstance().setColumnCount(3);
            EventBus.getDefault().post(new ColumnsChangeEvent());
            return;
        } else if (item.getId() == 4) {
            if (GallerySettings.getInstance().getColumnCount() == 4)
                return;
            GallerySettings.getInstance().setColumnCount(4);
            EventBus.getDefault().post(new ColumnsChangeEvent());
            return;
        } else if (item.getId() == 6) {
            if (GallerySettings.getInstance().getColumnCount() == 6)
                return;
            GallerySettings.getInstance().setColumnCount(6);
            EventBus.getDefault().post(new ColumnsChangeEvent());
            return;
        } else {
            // Every other id, including the selection menu's items, is handled by
            // onSelectMenuClick.
            onSelectMenuClick(item);
            return;
        }
        ToastUtils.show(mActivity, R.string.not_play_slide);
    }

    private void onSelectMenuClick(PopupItem item) {
        // Snapshot of the selection, passed to the chosen action.
        ArrayList<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
        if (item.getId() == R.string.copy_to) {
            // The boolean picks copy when true and move when false.
            MoveToAlbumActivity.openMoveActivity(mActivity, list, true);
        } else if (item.getId() == R.string.move_to) {
            MoveToAlbumActivity.openMoveActivity(mActivity, list, false);
        } else if (item.getId() == R.string.collection || item.getId() == R.string.remove_collection) {
            // Sends the inverse of isAllFavorite. Select mode stays on if setFavorite returns
            // false.
            if (!OperationUtils.setFavorite(mActivity, list, !isAllFavorite))
                return;
        } else if (item.getId() == R.string.main_exif) {
            // Details keep the selection active.
            DetailActivity.openDetailActivity(mActivity, list);
            return;
        } else {
            return;
        }
        // Reached after copy, move or a successful favorite change.
        mAdapter.exitSelectMode();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (mLayoutManager != null) {
            // Updates the span count to the stored value, then calls clearCache on the adapter.
            mLayoutManager.setSpanCount(GallerySettings.getInstance().getColumnCount());
            mAdapter.clearCache();
        }
    }
}
