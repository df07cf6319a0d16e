/*
 * Shows albums in a grid on top of BaseAlbumPageItem, which calls initAdapter, load and
 * refreshData. This class supplies an AlbumGridAdapter and a GridLayoutManager whose span count
 * comes from GallerySettings. While attached it is subscribed on the default EventBus. Data,
 * hide-location and sort events trigger a full reload, a column change updates the span count in
 * place, and an SD logo change only redraws the check state.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.photo.core.data.event.AlbumColumnsChangeEvent;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.photo.core.data.event.HideLocationChangeEvent;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.photo.core.data.event.SdLogoChangeEvent;
import app.gallery.photo.core.data.event.SortTypeChangeEvent;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.gallery.adapter.AlbumGridAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import java.util.List;

public class AlbumGridPageItem extends BaseAlbumPageItem {
    private AlbumGridAdapter mAlbumAdapter;
    private GridLayoutManager mLayoutManager;

    public AlbumGridPageItem(BaseGalleryActivity baseGalleryActivity) {
        super(baseGalleryActivity);
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        // Registration is paired with the unregister in detachFromParent; greenrobot EventBus
        // rejects registering the same subscriber twice, so every attach needs a detach before the
        // next attach.
        EventBus.getDefault().register(this);
        super.attachToParent(viewGroup);
    }

    @Override
    protected boolean canPositionMove(int i) {
        // Items can move only in select mode, and never at divider or trash positions; this reads
        // mAlbumAdapter, so initAdapter must have run first.
        return mAlbumAdapter.getSelectionManager().isSelectMode() && !mAlbumAdapter.isDividerOrTrash(i);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    @Override
    protected List<GroupEntity> getAlbumList() {
        return mAlbumAdapter.getAllGroups();
    }

    @Override
    protected int getSelectCount() {
        return mAlbumAdapter.getSelectableCount();
    }

    @Override
    protected void initAdapter() {
        // The column count is read once here; later changes arrive through onColumnsChange.
        mLayoutManager = new GridLayoutManager(mActivity, GallerySettings.getInstance().getAlbumColumns());
        mContentRecyclerView.setLayoutManager(mLayoutManager);
        mAlbumAdapter = new AlbumGridAdapter(mActivity, mAlbumSelector);
        mContentRecyclerView.setAdapter(mAlbumAdapter);
    }

    @Override
    protected void notifyCheckChanged() {
        mAlbumAdapter.notifyCheckChanged();
    }

    @Subscribe
    public void onColumnsChange(AlbumColumnsChangeEvent albumColumnsChangeEvent) {
        GridLayoutManager gridLayoutManager = mLayoutManager;
        // The null check covers an event that arrives before initAdapter; the span count is
        // re-read from settings rather than taken from the event.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(GallerySettings.getInstance().getAlbumColumns());
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 dataChangeEvent2) {
        load();
    }

    @Subscribe
    public void onDataChange(ImageDataChangeEvent imageDataChangeEvent) {
        load();
    }

    @Subscribe
    public void onHideLocation(HideLocationChangeEvent hideLocationChangeEvent) {
        load();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent sdLogoChangeEvent) {
        // Only redraws the check state, without reloading the groups.
        if (mAlbumAdapter != null) {
            mAlbumAdapter.notifyCheckChanged();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent sortTypeChangeEvent) {
        load();
    }

    @Override
    protected void refreshData(BaseAlbumPageItem.LoadResult loadResult) {
        // Hands the loaded groups and item count to the adapter, which holds the list that
        // getAlbumList and getSelectCount read.
        mAlbumAdapter.setGroups(loadResult.groups, loadResult.itemCount);
    }

    @Override
    protected void scrollToNewAlbum(int position, int height) {
        if (mLayoutManager != null) {
            // Puts the new album a third of the list height below the top edge: for a height of
            // 900 the offset is 300 pixels.
            mLayoutManager.scrollToPositionWithOffset(position, height / 3);
        }
    }
}
