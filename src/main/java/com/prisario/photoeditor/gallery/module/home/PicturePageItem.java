/*
 * Shows every image group from MediaDbManager in a grid, with a loading animation until data
 * arrives. A section index strip (ExpainLayout) is fed from the adapter's headers and counts. A
 * multi-select mode offers delete, share and more-actions controls in a separate title view, whose
 * counters follow the selection listener callbacks. While the item is attached to a parent, it
 * listens on EventBus, where data, slide-mode and column events reload the page or change the
 * grid's span count. Menu choices for slide order and column count save GallerySettings and post
 * those events, so subscribed pages, this one included, refresh.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.db.MediaDbManager;
import app.gallery.event.ColumnsChangeEvent;
import common.lib.gallery.base.manager.event.ConfigChangeEvent;
import app.gallery.event.DataChangeEvent;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.event.SlideModeChangeEvent;
import app.gallery.group.GroupHelper;
import app.gallery.group.ImageSelection;
import common.app.gallery.base.popup.DisplayColumnsMenu;
import common.app.gallery.base.popup.DisplayColumnsMenu;
import common.app.gallery.base.popup.ItemPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupItems;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.photoeditor.gallery.activity.DetailActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.MoveToAlbumActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.activity.ShareActivity;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.PaddingItemDecoration;
import com.prisario.photoeditor.gallery.view.refreshview.ExpainLayout;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PicturePageItem extends BaseCustomPagerItem implements ImageSelection.SelectListener {
    private ColorImageView mSelectAll;
    private TextView mSelectCount;
    private GalleryRecyclerView mRecyclerView;
    private SlidingSelectLayout mSlidingSelectLayout;
    private GridLayoutManager mLayoutManager;
    private LottieAnimationView mAnimationView;
    private View mEmptyView;
    private PictureAdapter mAdapter;
    private ExpainLayout mExpainLayout;
    /**
     * When true, the next completed load jumps the grid to its start or end. It starts true and is
     * set again by DataChangeEvent and SlideModeChangeEvent, then cleared inside the posted scroll
     * runnable.
     */
    private boolean isScrollToBottom = true;
    /**
     * Copied from the selection's allSelectedUnlocked() on every selection-size change. It picks
     * between the collection and remove_collection labels, and its inverse is passed to
     * setFavorite.
     */
    private boolean isAllFavorite;

    /**
     * initView must run before initData, because initData uses the animation view, recycler view
     * and sliding layout that initView looks up.
     */
    public PicturePageItem(BaseGalleryActivity baseActivity) {
        super(baseActivity);
        initView();
        initData();
    }

    private void initData() {
        mAnimationView.setVisibility(View.VISIBLE);
        mAnimationView.playAnimation();
        // The span count comes from the saved column setting. onColumnsChange later changes it in
        // place on this same manager.
        mLayoutManager = new GridLayoutManager(mActivity, GallerySettings.getInstance().getColumnCount());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers take the whole row
                return mAdapter.isHeaderPosition(position) ? mLayoutManager.getSpanCount() : 1;
            }
        });
        // The adapter is created once. Registering this page as the selection listener lets
        // onSelectStateChanged and onSelectSizeChanged drive the title view.
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(mActivity, null);
            mAdapter.setSlidingSelectLayout(mSlidingSelectLayout);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.getSelection().addListener(this);
        }
        // AlbumItemDecoration is added here, after the adapter exists, because it takes the
        // adapter. The space and padding decorations were already added in initView.
        mRecyclerView.addItemDecoration(new AlbumItemDecoration(mActivity, mAdapter));
    }

    private void initView() {
        // Inflated without a parent and kept in mOperationTitleView. Its select-all, delete, share
        // and menu buttons all route to this item's onClick.
        mOperationTitleView = mActivity.getLayoutInflater().inflate(R.layout.layout_image_title_operation, null);
        mSelectAll = mOperationTitleView.findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(mOperationTitleView.findViewById(R.id.select_all_bg));
        mSelectAll.setOnClickListener(this);
        mSelectCount = mOperationTitleView.findViewById(R.id.select_count);
        mOperationTitleView.findViewById(R.id.select_delete).setOnClickListener(this);
        mOperationTitleView.findViewById(R.id.select_share).setOnClickListener(this);
        mOperationTitleView.findViewById(R.id.select_menu).setOnClickListener(this);
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_picture_page_item, null);
        mSlidingSelectLayout = mContentView.findViewById(R.id.sliding_select_layout);
        mAnimationView = mContentView.findViewById(R.id.load_anim_view);
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.addItemDecoration(new PaddingItemDecoration(DensityUtils.dp2px(mActivity, 16.0F)));
        // The grid starts hidden, and the loading animation shown in initData takes its place.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView = mContentView.findViewById(R.id.empty_view);
        mExpainLayout = mContentView.findViewById(R.id.photo_expain_view);
        mExpainLayout.setChildView(mRecyclerView);
    }

    @Override
    protected Object loadInBackground() {
        return MediaDbManager.getInstance().getAllImageGroups();
    }

    @Override
    @SuppressWarnings("all")
    protected void onLoadEnded(Object data) {
        // The raw cast relies on loadInBackground returning the list from getAllImageGroups.
        List newGroups = (List) data;
        mAdapter.setImages(newGroups);
        // The animation stops and the empty view is attached when the result is non-empty, or when
        // it is empty and GalleryConfig.allowEmptyShow is set. Otherwise an empty result leaves
        // the animation playing.
        if (GalleryConfig.allowEmptyShow || !newGroups.isEmpty()) {
            mAnimationView.pauseAnimation();
            mAnimationView.setVisibility(View.GONE);
            mRecyclerView.setEmptyView(mEmptyView);
        }
        if (isScrollToBottom) {
            // The scroll is posted so it runs after the new data is applied. With reverseOrder the
            // target is the last position, item count minus one (120 items gives 119); otherwise
            // it is position 0. The flag is cleared only when the runnable runs.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? mAdapter.getItemCount() - 1 : 0);
                    isScrollToBottom = false;
                }
            });
        }
        // The index strip is rebuilt from the adapter after setImages, so it reflects the new
        // sections. showBottom follows the same reverseOrder that chose the scroll target.
        mExpainLayout.refreshData(mAdapter.getSectionHeaders(), mAdapter.getSectionCounts());
        mExpainLayout.showBottom(GalleryConfig.reverseOrder);
        ((GalleryMainActivity) mActivity).changeAllImageCount(newGroups.size());
    }

    /**
     * EventBus registration is tied to attach and detach, so this page receives events only while
     * it sits in a parent. ContentPageItem swaps children through these same calls.
     */
    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    @Override
    public boolean isInEdit() {
        // Null-checks the adapter and its selection, so it can be asked at any point after
        // construction.
        return mAdapter != null && mAdapter.getSelection() != null && mAdapter.getSelection().isSelectMode();
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode and reports the press as handled; otherwise it returns
        // false and leaves the press to the caller.
        if (mAdapter.getSelection().isSelectMode()) {
            mAdapter.exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.select_all:
                // The button's selected state is inverted. If it is already selected, everything
                // is deselected; otherwise everything is selected. refreshAllSelectState later
                // sets the button's state when the selection size changes.
                mAdapter.selectAll(!v.isSelected());
                break;
            case R.id.select_delete:
                // The selection is copied before deleting so the operation works on a fixed list.
                // Select mode is left only after the delete reports completion, and an empty
                // selection shows a toast instead.
                final List<ImageEntity> delList = new ArrayList<>(mAdapter.getSelection().getSelectedList());
                if (!delList.isEmpty()) {
                    OperationUtils.deleteImages(mActivity, delList, new OperationUtils.OnOperationCompleteListener() {
                        @Override
                        public void onComplete() {
                            mAdapter.exitSelectMode();
                        }
                    });
                } else {
                    ToastUtils.show(mActivity, R.string.selected_picture);
                }
                break;
            case R.id.select_share:
                // Share and the more menu both require at least one selected item and show the
                // same toast otherwise. Share receives the full image list together with the
                // selection.
                if (!mAdapter.getSelection().getSelectedList().isEmpty()) {
                    ShareActivity.share(mActivity, mAdapter.getImages(), mAdapter.getSelection());
                } else {
                    ToastUtils.show(mActivity, R.string.selected_picture);
                }
                break;
            case R.id.select_menu:
                if (!mAdapter.getSelection().getSelectedList().isEmpty()) {
                    new ItemPopupMenu(mActivity, this).show(v);
                } else {
                    ToastUtils.show(mActivity, R.string.selected_picture);
                }
                break;
            default:
                break;
        }

    }

    /**
     * view_as and display_columns are built as submenus, and the other entries are plain actions.
     */
    @Override
    public List<PopupItem> getMainPopupItem() {
        List<PopupItem> menuItems = new ArrayList<>();
        menuItems.add(PopupItem.create(R.string.search_photos));
        menuItems.add(PopupItem.create(R.string.select));
        menuItems.add(PopupItem.create(R.string.collage));
        menuItems.add(PopupItem.createSubMenu(R.string.view_as));
        menuItems.add(PopupItem.createSubMenu(R.string.display_columns));
        menuItems.add(PopupItem.create(R.string.create_video));
        menuItems.add(PopupItem.create(R.string.play_slide_show));
        menuItems.add(PopupItem.create(R.string.setting));
        return menuItems;
    }

    @Override
    public List<PopupItem> getFirstSubPopupItem() {
        List<PopupItem> menuItems = new ArrayList<>();
        // Which of the two slide items uses createAlt flips with GalleryConfig.reverseOrder.
        menuItems.add(GalleryConfig.reverseOrder ? PopupItem.create(R.string.picture_slide_normal)
                : PopupItem.createChecked(R.string.picture_slide_normal));
        menuItems.add(GalleryConfig.reverseOrder ? PopupItem.createChecked(R.string.picture_slide_reverse)
                : PopupItem.create(R.string.picture_slide_reverse));
        return menuItems;
    }

    @Override
    public List<PopupItem> getSecondSubPopupItem() {
        // Column choices come from PopupItems. onMenuItemClick treats their ids 2, 3, 4 and 6 as
        // the column count to store.
        return PopupItems.getColumnItems();
    }

    @Override
    public List<PopupItem> getTopMorePopupItem() {
        // Built from the live selection on each request. Collage is listed only when GroupHelper
        // finds no video among the selected items, and set_up_photos only when exactly one
        // non-video item is selected.
        List<ImageEntity> images = mAdapter.getSelection().getSelectedList();
        List<PopupItem> menuItems = new ArrayList<>();
        menuItems.add(PopupItem.create(R.string.copy_to));
        menuItems.add(PopupItem.create(R.string.move_to));
        menuItems.add(PopupItem.create(isAllFavorite ? R.string.remove_collection : R.string.collection));
        if (!GroupHelper.hasVideo(images)) {
            menuItems.add(PopupItem.create(R.string.collage));
        }
        if (images.size() == 1 && !GroupHelper.hasVideo(images)) {
            menuItems.add(PopupItem.create(R.string.set_up_photos));
        }
        menuItems.add(PopupItem.create(R.string.main_exif));
        return menuItems;
    }

    /**
     * ImageDataChangeEvent and DataChangeEvent2 reload without moving the scroll position.
     * DataChangeEvent and SlideModeChangeEvent also set isScrollToBottom, so the reload jumps to
     * the start or end.
     */
    @Subscribe
    public void onDataChange(ImageDataChangeEvent event) {
        load();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Guarded because the manager is created in initData. The span count is changed on the
        // existing manager, and the adapter cache is cleared at the same time.
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(GallerySettings.getInstance().getColumnCount());
            mAdapter.clearCache();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        isScrollToBottom = true;
        load();
    }

    @Subscribe
    public void onConfigChange(ConfigChangeEvent event) {
        mExpainLayout.regainView();
    }

    @Subscribe
    public void onSlideModeChange(SlideModeChangeEvent event) {
        isScrollToBottom = true;
        load();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        load();
    }

    @Override
    public void onMenuItemClick(PopupItem item, View view) {
        // select enters select mode only when there are images; on an empty grid it shows the
        // not_play_slide toast, the same one the slide show uses.
        if (item.getId() == R.string.select) {
            if (mAdapter.getImages().size() != 0) {
                mAdapter.enterSelectMode();
            } else {
                ToastUtils.show(mActivity, R.string.not_play_slide);
            }
        } else if (item.getId() == R.string.view_as) {
            // view_as and display_columns both open the same DisplayColumnsMenu, anchored to the
            // clicked view.
            new DisplayColumnsMenu(mActivity, this).show(view);
        } else if (item.getId() == R.string.picture_slide_normal) {
            // The setting and GalleryConfig.reverseOrder are both updated before posting, because
            // the event reloads the page and onLoadEnded reads GalleryConfig.reverseOrder. Nothing
            // is posted when the mode is unchanged.
            if (GalleryConfig.reverseOrder) {
                GallerySettings.getInstance().setSlideReverse(false);
                GalleryConfig.reverseOrder = false;
                EventBus.getDefault().post(SlideModeChangeEvent.create());
            }
        } else if (item.getId() == R.string.picture_slide_reverse) {
            if (!GalleryConfig.reverseOrder) {
                GallerySettings.getInstance().setSlideReverse(true);
                GalleryConfig.reverseOrder = true;
                EventBus.getDefault().post(SlideModeChangeEvent.create());
            }
        } else if (item.getId() == R.string.display_columns) {
            new DisplayColumnsMenu(mActivity, this).show(view);
        } else if (item.getId() == 2) {
            if (GallerySettings.getInstance().getColumnCount() != 2) {
                GallerySettings.getInstance().setColumnCount(2);
                EventBus.getDefault().post(new ColumnsChangeEvent());
            }
        } else if (item.getId() == 3) {
            if (GallerySettings.getInstance().getColumnCount() != 3) {
                GallerySettings.getInstance().setColumnCount(3);
                EventBus.getDefault().post(new ColumnsChangeEvent());
            }
        } else if (item.getId() == 4) {
            if (GallerySettings.getInstance().getColumnCount() != 4) {
                GallerySettings.getInstance().setColumnCount(4);
                EventBus.getDefault().post(new ColumnsChangeEvent());
            }
        } else if (item.getId() == 6) {
            if (GallerySettings.getInstance().getColumnCount() != 6) {
                GallerySettings.getInstance().setColumnCount(6);
                EventBus.getDefault().post(new ColumnsChangeEvent());
            }
        } else if (item.getId() == R.string.play_slide_show) {
            // The slide show gets the whole image list, not the selection, and is refused with a
            // toast when there are no images.
            if (mAdapter.getImages().size() == 0) {
                ToastUtils.show(mActivity, R.string.not_play_slide);
            } else {
                PhotoPreviewActivity.openSlideActivity(mActivity, mAdapter.getImages(), null);
            }
        } else {
            // Any id not matched above is handled as an action on the current selection.
            omSelectMenuClick(item);
        }
    }

    /**
     * Works on a copy of the selected list. Copy, move, a successful favorite change and a
     * successful collage open end by leaving select mode. set_up_photos and main_exif return early
     * and keep select mode, as do a false result from setFavorite or openCollage and any unmatched
     * id.
     */
    private void omSelectMenuClick(PopupItem item) {
        List<ImageEntity> copyList = new ArrayList<>(mAdapter.getSelection().getSelectedList());
        if (item.getId() == R.string.copy_to) {
            MoveToAlbumActivity.openMoveActivity(mActivity, copyList, true);
        } else if (item.getId() == R.string.move_to) {
            MoveToAlbumActivity.openMoveActivity(mActivity, copyList, false);
        } else if (item.getId() == R.string.remove_collection || item.getId() == R.string.collection) {
            // Passes the inverse of isAllFavorite, the same flag that chose this entry's label in
            // getTopMorePopupItem.
            if (!OperationUtils.setFavorite(mActivity, copyList, !isAllFavorite)) {
                return;
            }
        } else if (item.getId() == R.string.collage) {
            if (!OperationUtils.openCollage(mActivity, copyList)) {
                return;
            }
        } else if (item.getId() == R.string.set_up_photos) {
            // This entry is listed only when exactly one item is selected, so index 0 is that
            // item.
            OperationUtils.setAsPhoto(mActivity, copyList.get(0));
            return;
        } else if (item.getId() == R.string.main_exif) {
            DetailActivity.openDetailActivity(mActivity, copyList);
            return;
        } else {
            return;
        }
        mAdapter.exitSelectMode();
    }

    @Override
    public void onSelectStateChanged(boolean selectMode) {
        ((GalleryMainActivity) mActivity).changeTitleView(selectMode);
        resetTitleState();
        mExpainLayout.setExpainEnabled(!selectMode);
    }

    @Override
    public void onSelectSizeChanged(int selectSize) {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, selectSize));
        // Select-all shows as on only when the selected count equals getTotalCount. For example,
        // 12 of 12 turns it on, and 11 of 12 turns it off.
        refreshAllSelectState(selectSize == mAdapter.getTotalCount());
        isAllFavorite = mAdapter.getSelection().allSelectedUnlocked();
    }

    @Override
    public void onSelectItemChange() {
        mAdapter.notifySelectionChanged();
    }

    private void refreshAllSelectState(boolean allSelect) {
        mSelectAll.setSelected(allSelect);
    }

    private void resetTitleState() {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
    }
}
