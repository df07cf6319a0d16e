/*
 * Shows the images of one album in a grid so the user can pick one, loading the album's image
 * groups on a background executor and handing them to the adapter on the UI thread.
 * openAlbumForPick starts it for a result with request code 5, which PickPhotoActivity checks in
 * onActivityResult. bindView must run first, since it reads the album from the intent that run()
 * queries and creates the adapter and layout manager that the load and the event handlers use. Bus
 * events for columns, albums and photos either resize the grid or rerun the same load.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.adapter.PickAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

import app.gallery.db.MediaDbManager;
import event.AlbumChangedEvent;
import app.gallery.event.ColumnsChangeEvent;
import event.PhotoChangedEvent;
import com.prisario.photoeditor.utils.BackgroundExecutor;

public class PickImageActivity extends BaseActivity implements Runnable {
    private GalleryRecyclerView mRecyclerView;
    private View mEmptyView;
    private GridLayoutManager mLayoutManager;
    private PickAdapter mAdapter;
    private GroupEntity groupEntity;
    /**
     * True until the first load has been shown and scrolled; a PhotoChangedEvent sets it again so
     * the next load scrolls as well.
     */
    private boolean isScrollToBottom = true;

    /************************************* interface ****************************************/
    public static void openAlbumForPick(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        // The toolbar title and every query in run() use this album.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, groupEntity.getName());
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Starts hidden; onLoadEnded attaches the empty view only once data has arrived.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView = findViewById(R.id.empty_view);
        mLayoutManager = new GridLayoutManager(this, GalleryConfig.columnCount);
        mRecyclerView.setLayoutManager(mLayoutManager);
        if (mAdapter == null) {
            mAdapter = new PickAdapter(this);
            mRecyclerView.setAdapter(mAdapter);
        }
        // Built from the adapter, so it has to come after the adapter is created and set.
        mRecyclerView.addItemDecoration(new AlbumItemDecoration(this, mAdapter));
        // Runs run() below off the UI thread; the bus handlers reuse this same call to reload.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    public void run() {
        // Runs on the executor thread, so only the query happens here and every view update is
        // posted back to the UI thread.
        final List<ImageGroupEntity> beans = MediaDbManager.getInstance().getImageGroups(groupEntity);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(beans);
            }
        });
    }

    private void onLoadEnded(List<ImageGroupEntity> data) {
        // An empty result closes the screen only for albums whose id is 0 or 6; any other empty
        // album stays open and goes on to the empty view.
        if (data.size() == 0 && (groupEntity.getId() == 0 || groupEntity.getId() == 6)) {
            finish();
            return;
        }
        mAdapter.setData(data);
        if (isScrollToBottom) {
            // Posted so the scroll runs after the RecyclerView has laid out the new data; with 40
            // items and reverseOrder true it goes to position 39, otherwise to 0.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? mAdapter.getItemCount() - 1 : 0);
                    isScrollToBottom = false;
                    // On a first load the empty view is attached after the scroll, on later loads
                    // directly, so it is never in place before data has been set.
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            });
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
    }

    /******************* Event ********************/
    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (mLayoutManager != null) {
            // Reads the shared column setting rather than the event, so the grid follows whatever
            // value GalleryConfig now holds.
            mLayoutManager.setSpanCount(GalleryConfig.columnCount);
        }
    }

    @Subscribe
    public void onDataChange(AlbumChangedEvent event) {
        // Leaves isScrollToBottom as it is, so no scroll is posted after this reload unless the
        // flag is still set.
        BackgroundExecutor.getExecutor().execute(this);
    }


    @Subscribe
    public void onDataChange(PhotoChangedEvent event) {
        // Unlike album changes, photo changes reload and scroll again.
        isScrollToBottom = true;
        BackgroundExecutor.getExecutor().execute(this);
    }


}
