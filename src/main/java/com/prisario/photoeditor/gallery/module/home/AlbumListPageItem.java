/*
 * Shows albums as a vertical list on top of BaseAlbumPageItem, which calls initAdapter, load and
 * refreshData. Compared with the grid page it uses a LinearLayoutManager, turns off long-press
 * drag on the shared callback, and gives AlbumListAdapter the item touch helper and the
 * RecyclerView. While attached it is subscribed on the default EventBus. Data, hide-location and
 * sort events reload the list, and an SD logo change only redraws the check state.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.photo.core.data.event.HideLocationChangeEvent;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.photo.core.data.event.SdLogoChangeEvent;
import app.gallery.photo.core.data.event.SortTypeChangeEvent;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.gallery.adapter.AlbumListAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;

import java.util.List;

public class AlbumListPageItem extends BaseAlbumPageItem {
    private AlbumListAdapter mAlbumAdapter;
    private LinearLayoutManager mLayoutManager;

    public AlbumListPageItem(BaseGalleryActivity baseGalleryActivity) {
        super(baseGalleryActivity);
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        // Paired with the unregister in detachFromParent; registering the same subscriber twice is
        // rejected by EventBus.
        EventBus.getDefault().register(this);
        super.attachToParent(viewGroup);
    }

    @Override
    protected boolean canPositionMove(int i) {
        // Moves are allowed only in select mode and never at divider or trash positions;
        // mAlbumAdapter must already exist.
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
        // Long-press dragging is off on the shared callback; the adapter is instead handed
        // mItemTouchHelper and the RecyclerView.
        mDragCallback.setLongPressDragEnabled(false);
        // Orientation 1 is RecyclerView's vertical orientation; false keeps the items in normal,
        // non-reversed order.
        mLayoutManager = new LinearLayoutManager(mActivity, 1, false);
        mContentRecyclerView.setLayoutManager(mLayoutManager);
        mAlbumAdapter = new AlbumListAdapter(mActivity, mItemTouchHelper, mContentRecyclerView, mAlbumSelector);
        // Item ids are not declared stable, so RecyclerView does not match rows by id across
        // updates.
        mAlbumAdapter.setHasStableIds(false);
        mContentRecyclerView.setAdapter(mAlbumAdapter);
    }

    @Override
    protected void notifyCheckChanged() {
        mAlbumAdapter.notifyCheckChanged();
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
        // Skips the reload and only redraws, and is null-safe before initAdapter.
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
        // The adapter keeps these groups; getAlbumList and getSelectCount read them back.
        mAlbumAdapter.setGroups(loadResult.groups, loadResult.itemCount);
    }

    @Override
    protected void scrollToNewAlbum(int position, int height) {
        if (mLayoutManager != null) {
            // The offset is a third of the height: 600 gives 200 pixels below the top.
            mLayoutManager.scrollToPositionWithOffset(position, height / 3);
        }
    }
}
