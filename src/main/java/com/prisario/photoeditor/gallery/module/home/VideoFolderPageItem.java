/*
 * Shows video albums as a grid page inside VideoAlbumActivity and handles multi-selection of
 * albums from its title bar. The constructor inflates the views and then wires the grid, the
 * adapter and an AlbumSelector that the adapter and this page share. The selector calls back on
 * size and mode changes, which update the title bar and the adapter's check marks. The album list
 * is queried in loadInBackground and applied in onLoadEnded, and EventBus data, sort and column
 * events trigger a reload or relayout while the page is attached. Popup menus switch select mode,
 * column count, slideshow, rename and details.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.db.MediaDbManager;
import app.gallery.photo.core.data.event.AlbumColumnsChangeEvent;
import app.gallery.event.DataChangeEvent;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.photo.core.data.event.SdLogoChangeEvent;
import app.gallery.photo.core.data.event.SortTypeChangeEvent;
import app.gallery.group.AlbumSelector;
import app.gallery.group.GroupHelper;
import common.app.gallery.base.popup.ItemPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupItems;

import com.prisario.photoeditor.gallery.activity.DetailAlbumActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.activity.VideoAlbumActivity;
import com.prisario.photoeditor.gallery.adapter.VideoAlbumAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class VideoFolderPageItem extends BaseCustomPagerItem implements AlbumSelector.AlbumSelectorListener {
    private TextView mSelectCount;
    private ColorImageView mSelectAll;
    private ImageView mSelectMenu;

    private View mEmptyView;
    private GalleryRecyclerView mContentRecyclerView;
    private GridLayoutManager mLayoutManager;
    private VideoAlbumAdapter mAlbumAdapter;

    /**
     * Holds the select mode and the selected groups. It is created in initData and passed to the
     * adapter, so both read the same selection state.
     */
    private AlbumSelector mAlbumSelector;

    /**
     * initView must run first, because initData uses the recycler view that initView inflates.
     */
    public VideoFolderPageItem(BaseGalleryActivity mActivity) {
        super(mActivity);
        initView();
        initData();
    }

    @Override
    protected Object loadInBackground() {
        return MediaDbManager.getInstance().getVideoAlbums();
    }

    @Override
    protected void onLoadEnded(Object data) {
        // The cast matches the group list returned by loadInBackground. The total count is pushed
        // to the title through a cast, so this page assumes it is hosted by VideoAlbumActivity.
        mAlbumAdapter.setGroups((List<GroupEntity>) data);
        mContentRecyclerView.setEmptyView(mEmptyView);
        ((VideoAlbumActivity) mActivity).changeTitleCount(mAlbumAdapter.getContentItemCount());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all:
                // Inverts the button's current state, which onSelectSizeChanged keeps in sync, so
                // pressing it while checked clears the selection.
                changeAllSelected(!view.isSelected());
                break;
            case R.id.select_delete: {
                List<GroupEntity> list = mAlbumSelector.getSelectedGroups();
                if (!list.isEmpty()) {
                    // Expands every selected album into its images, ordered by the default sort
                    // mode, so the delete acts on media files rather than album entries. Select
                    // mode ends only once the delete reports completion.
                    List<ImageEntity> list2 = MediaDbManager.getInstance().getImagesInGroups(list, GroupHelper.defaultSortMode);
                    OperationUtils.deleteImages(mActivity, list2, new OperationUtils.OnOperationCompleteListener() {
                        @Override
                        public void onComplete() {
                            stopSelectModel();
                        }
                    });
                    return;
                }
                // Reached only when no album is selected.
                ToastUtils.show(mActivity, R.string.selected_bucket);
            }
            break;
            case R.id.select_menu:
                // getTopMorePopupItem reads the first selected group, so the menu opens only when
                // the selection is non-empty.
                if (mAlbumSelector.getSelectedGroups().isEmpty()) {
                    ToastUtils.show(mActivity, R.string.selected_bucket);
                } else {
                    ItemPopupMenu selectMenu = new ItemPopupMenu(mActivity, this);
                    selectMenu.show(view);
                }
                break;
        }
    }

    @Override
    public void onSelectSizeChanged(int size) {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, size));
        // The select-all check follows the count. For example, with 5 albums, selecting the fifth
        // makes size 5 and checks the button.
        mSelectAll.setSelected(size == mAlbumAdapter.getGroups().size());
        // Rename and details act on one group, so the menu is disabled for more than one
        // selection. With 2 selected, the icon fades to 0.3 alpha and ignores clicks, and it
        // returns to full alpha at 1 or 0.
        if (size > 1) {
            mSelectMenu.setClickable(false);
            mSelectMenu.setAlpha(0.3f);
        } else {
            mSelectMenu.setClickable(true);
            mSelectMenu.setAlpha(1f);
        }
    }

    @Override
    public void onSelectStateChanged(boolean selected) {
        ((VideoAlbumActivity) mActivity).changeTitleView(selected);
        // Entering or leaving select mode always starts from a zero-selection title bar, and every
        // row's check mark is redrawn.
        resetTitleState();
        mAlbumAdapter.refreshAllCheckState();
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        // Registers before the base attach, so event handlers are active once the page is shown.
        EventBus.getDefault().register(this);
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        // Unregisters first, so a detached page no longer reloads on data events.
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    private void initData() {
        mAlbumSelector = new AlbumSelector();
        mContentRecyclerView.setFastScrollVisibility(false);
        mContentRecyclerView.setHasFixedSize(false);
        // 8 dp gap between album cells, converted to pixels for the current density.
        mContentRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(mActivity, 8f)));
        // The initial span count comes from the stored album column setting, and onColumnsChange
        // updates it later.
        mLayoutManager = new GridLayoutManager(mActivity, GallerySettings.getInstance().getAlbumColumns());
        mContentRecyclerView.setLayoutManager(mLayoutManager);
        mAlbumAdapter = new VideoAlbumAdapter(mActivity, mAlbumSelector);
        mAlbumAdapter.setHasStableIds(false);
        mContentRecyclerView.setAdapter(mAlbumAdapter);
        // Added last, so selector callbacks always find the adapter and title views in place.
        mAlbumSelector.addListener(this);

    }

    private void initView() {
        // title
        mOperationTitleView = mActivity.getLayoutInflater().inflate(R.layout.layout_album_title_operation,
                null);
        mSelectAll = mOperationTitleView.findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(mOperationTitleView.findViewById(R.id.select_all_bg));
        mSelectAll.setOnClickListener(this);
        mSelectCount = mOperationTitleView.findViewById(R.id.select_count);
        mOperationTitleView.findViewById(R.id.select_delete).setOnClickListener(this);
        mSelectMenu = mOperationTitleView.findViewById(R.id.select_menu);
        mSelectMenu.setOnClickListener(this);
        // content view
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_recyclerview,
                null);
        mContentRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mContentRecyclerView.setFastScrollVisibility(false);
        mEmptyView = mContentView.findViewById(R.id.empty_view);
    }

    /**
     * Restores the zero-selection look: count 0, select-all unchecked, menu enabled.
     */
    private void resetTitleState() {
        mSelectCount.setText(mActivity.getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
        mSelectMenu.setClickable(true);
        mSelectMenu.setAlpha(1f);
    }

    /**
     * Also used as the delete completion callback and by back handling, to leave selection and
     * redraw check marks.
     */
    @Override
    public void stopSelectModel() {
        mAlbumSelector.setSelectMode(false);
        mAlbumAdapter.refreshAllCheckState();
    }

    private void startSelectModel() {
        mAlbumSelector.setSelectMode(true);
        mAlbumAdapter.refreshAllCheckState();
    }


    /**
     * Enters select mode if needed, then selects every shown group or clears the selection, and
     * redraws the check marks.
     */
    public void changeAllSelected(boolean allSelected) {
        if (!mAlbumSelector.isSelectMode()) {
            mAlbumSelector.setSelectMode(true);
        }
        if (allSelected) {
            mAlbumSelector.selectGroups(mAlbumAdapter.getGroups());
        } else {
            mAlbumSelector.clearSelection();
        }
        mAlbumAdapter.refreshAllCheckState();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Any media data change re-runs the album query.
        load();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        load();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {

        // Only redraws the existing rows, with no reload.
        if (mAlbumAdapter != null) {
            mAlbumAdapter.refreshAllCheckState();
        }
    }

    @Subscribe
    public void onDataChange(ImageDataChangeEvent event) {
        load();
    }

    @Override
    public boolean onBackPressed() {
        // While selecting, back leaves select mode and is consumed. Otherwise it is passed on by
        // returning false.
        if (mAlbumSelector.isSelectMode()) {
            stopSelectModel();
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
        return PopupItems.createSecondItems(true);
    }

    @Override
    public List<PopupItem> getTopMorePopupItem() {
        List<PopupItem> list = new ArrayList<>();
        // Assumes a non-empty selection. onClick only shows this menu in that case, and single
        // selection is enforced by onSelectSizeChanged.
        GroupEntity bucket = mAlbumSelector.getSelectedGroups().get(0);
        PopupItem item = PopupItem.create(R.string.main_rename);
        // Rename is shown disabled for groups that GroupHelper reports as virtual.
        if (GroupHelper.isVirtualGroup(bucket))
            item.setEnabled(false);
        list.add(item);
        list.add(PopupItem.create(R.string.main_exif));
        return list;
    }

    @Override
    public void onMenuItemClick(PopupItem item, View view) {
        if (item.getId() == R.string.select) {
            // Select mode starts only when albums exist. Otherwise control falls through to the
            // toast at the end.
            if (!mAlbumAdapter.getGroups().isEmpty()) {
                startSelectModel();
                return;
            }
        } else if (item.getId() == R.string.play_slide_show) {
            // The slideshow uses every video from the database, not only the albums shown.
            List<ImageEntity> list = MediaDbManager.getInstance().getVideos();
            if (list.size() != 0) {
                PhotoPreviewActivity.openSlideActivity(mActivity, list, null);
                return;
            }
        } else if (item.getId() == 2) {
            if (GallerySettings.getInstance().getAlbumColumns() == 2)
                return;
            GallerySettings.getInstance().setAlbumColumns(2);
            EventBus.getDefault().post(new AlbumColumnsChangeEvent());
            return;
        } else if (item.getId() == 3) {
            if (GallerySettings.getInstance().getAlbumColumns() == 3)
                return;
            GallerySettings.getInstance().setAlbumColumns(3);
            EventBus.getDefault().post(new AlbumColumnsChangeEvent());
            return;
        } else if (item.getId() == 4) {
            if (GallerySettings.getInstance().getAlbumColumns() == 4)
                return;
            GallerySettings.getInstance().setAlbumColumns(4);
            EventBus.getDefault().post(new AlbumColumnsChangeEvent());
            return;
        } else if (item.getId() == R.string.main_rename) {
            // Rename and details both act on the first selected group.
            showEditDialog(mAlbumSelector.getSelectedGroups().get(0));
            return;
        } else if (item.getId() == R.string.main_exif) {
            DetailAlbumActivity.openDetailAlbumActivity(mActivity, mAlbumSelector.getSelectedGroups().get(0), true);
            return;
        } else {
            // Other items, such as view_as, create_video and setting, are ignored here.
            return;
        }
        // Reached when select is chosen with no albums or when the slideshow has no videos.
        ToastUtils.show(mActivity, R.string.not_play_slide);
    }

    @Subscribe
    public void onColumnsChange(AlbumColumnsChangeEvent event) {
        if (mLayoutManager != null) {
            // Reads the value written in onMenuItemClick before the event was posted.
            mLayoutManager.setSpanCount(GallerySettings.getInstance().getAlbumColumns());
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        // A new sort type reloads, so the query returns albums in the new order.
        load();
    }
}
