/*
 * Home page that shows every image group from MediaDbManager in a grid whose span count follows
 * GallerySettings. Loads run through HomePage's executor path. While attached, EventBus events
 * reload the data, change the span count, or reload and also ask for a scroll. needScroll is the
 * state shared by the handlers and onLoadEnded: handlers set it, and the next finished load
 * scrolls once and clears it.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.db.MediaDbManager;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.DataChangeEvent;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.event.SlideModeChangeEvent;

import com.prisario.photoeditor.gallery.adapter.PickAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Photo grid of MediaDbManager image groups. After a load that follows a data or slide-mode
 * change, it scrolls once to the start, or to the end when GalleryConfig.reverseOrder is set.
 */
public class PickPhotoPage extends HomePage {
    private PickAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private View emptyView;
    /**
     * True at construction, so the first load scrolls. DataChangeEvent, DataChangeEvent2 and
     * SlideModeChangeEvent set it again, while ImageDataChangeEvent reloads without scrolling.
     */
    private boolean needScroll = true;

    public PickPhotoPage(BaseActivity activity) {
        super(activity);
        initView();
        initData();
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        // Here registration follows super.attachToParent, so the first load is already queued when
        // events start arriving.
        super.attachToParent(parent);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    @Override
    protected Object loadInBackground() {
        return MediaDbManager.getInstance().getAllImageGroups();
    }

    @Override
    protected void onLoadEnded(Object result) {
        List groups = (List) result;
        this.adapter.setGroups(groups);
        if (this.needScroll) {
            // Posted so that the scroll runs after the recycler has taken in the new groups. With
            // reverseOrder and 40 items the target is 39; otherwise it is 0.
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    GalleryRecyclerView recycler = PickPhotoPage.this.recyclerView;
                    if (GalleryConfig.reverseOrder) {
                        i = PickPhotoPage.this.adapter.getItemCount() - 1;
                    }
                    recycler.scrollToPosition(i);
                    PickPhotoPage.this.needScroll = false;
                    // The recycler starts GONE, and it gets the empty view only once a load has
                    // finished: here after the scroll, and below for loads that do not scroll.
                    PickPhotoPage.this.recyclerView.setEmptyView(PickPhotoPage.this.emptyView);
                }
            });
            return;
        }
        this.recyclerView.setEmptyView(this.emptyView);
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        this.needScroll = true;
        load();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        this.needScroll = true;
        load();
    }

    @Subscribe
    public void onDataChange(ImageDataChangeEvent event) {
        load();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Changes the span of the existing layout manager in place; the count comes from
        // GallerySettings, not from the event.
        if (this.layoutManager != null) {
            this.layoutManager.setSpanCount(GallerySettings.getInstance().getColumnCount());
        }
    }

    @Subscribe
    public void onSlideModeChange(SlideModeChangeEvent event) {
        this.needScroll = true;
        load();
    }

    private void initData() {
        this.layoutManager = new GridLayoutManager(this.mActivity, GallerySettings.getInstance().getColumnCount());
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The adapter must exist before AlbumItemDecoration, which receives it; from the
        // constructor this branch is always taken.
        if (this.adapter == null) {
            this.adapter = new PickAdapter(this.mActivity);
            this.recyclerView.setAdapter(this.adapter);
        }
        this.recyclerView.addItemDecoration(new AlbumItemDecoration(this.mActivity, this.adapter));
    }

    private void initView() {
        this.mContentView = this.mActivity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        this.recyclerView = (GalleryRecyclerView) this.mContentView.findViewById(R.id.recyclerview);
        // Spacing is added here and AlbumItemDecoration in initData, so the recycler carries both
        // decorations.
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.mContentView.findViewById(R.id.empty_view);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
