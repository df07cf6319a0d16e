/*
 * Home page that shows albums in a grid. The background load fetches groups from GroupHelper
 * without video and address groups, and onLoadEnded passes that list to the adapter. The
 * constructor looks up the views and then configures the grid. While attached, the page listens on
 * the default EventBus and reloads on DataChangeEvent2 and ImageDataChangeEvent.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.group.GroupHelper;

import com.prisario.photoeditor.gallery.adapter.PickAlbumAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.DensityUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PickAlbumPage extends HomePage {
    private PickAlbumAdapter adapter;
    private GalleryRecyclerView recyclerView;

    @Override
    protected Object loadInBackground() {
        // Runs on the executor thread via HomePage.run; its result reaches onLoadEnded only if the
        // page is still attached.
        return GroupHelper.getGroupsWithoutVideoAndAddress(mActivity);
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
    protected void onLoadEnded(Object result) {
        // Called on the UI thread; the raw cast relies on loadInBackground returning a List.
        adapter.setAlbums((List) result);
    }

    private void initData() {
        this.recyclerView.setHasFixedSize(false);
        int padding = DensityUtils.dp2px(this.mActivity, 2.0f);
        this.recyclerView.setPadding(padding, padding, padding, padding);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(4));
        // The column count is read once, here, from GallerySettings; this page has no handler that
        // changes it later.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.mActivity, GallerySettings.getInstance().getAlbumColumns()));
        this.adapter = new PickAlbumAdapter(this.mActivity);
        this.adapter.setHasStableIds(false);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void initView() {
        this.mContentView = this.mActivity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        this.recyclerView = (GalleryRecyclerView) this.mContentView.findViewById(R.id.recyclerview);
        this.recyclerView.setEmptyView(this.mContentView.findViewById(R.id.empty_view));
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        // Registration comes before super.attachToParent queues the first load, and unregistering
        // comes before the view is removed, so change events are handled only while attached.
        EventBus.getDefault().register(this);
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public PickAlbumPage(BaseActivity activity) {
        super(activity);
        // initView must run first, because initData uses the recycler view that it looks up.
        initView();
        initData();
    }
}
