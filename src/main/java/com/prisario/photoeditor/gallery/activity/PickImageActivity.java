/*
 * Shows the images of one album group in a grid so the user can pick one, and is started for a
 * result with request code 5. bindView reads the group from the intent, builds the grid and queues
 * run() on a background executor. run() queries the media database and hands the list back to the
 * UI thread through onLoadEnded. Bus events reload the same way, and a DataRefreshEvent also
 * re-arms the one-time scroll, while a column change only updates the span count.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.event.ColumnsChangeEvent;
import app.gallery.photo.media.store.event.DataRefreshEvent;
import app.gallery.event.ImageDataChangeEvent;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.gallery.adapter.PickAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;

import app.gallery.db.MediaDbManager;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PickImageActivity extends BaseActivity implements Runnable {

    private PickAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private GalleryRecyclerView mRecyclerView;
    private View mEmptyView;
    private GroupEntity groupEntity;
    /**
     * Starts true and is set true again only by DataRefreshEvent; the posted scroll clears it, so
     * reloads from ImageDataChangeEvent keep the user's current scroll position.
     */
    private boolean isScrollToBottom = true;

    private void onLoadEnded(final List<ImageGroupEntity> allPhotoList) {
        // Nothing left to pick in these group types: close the screen
        if (allPhotoList.size() == 0 && (groupEntity.getType() == 0 || groupEntity.getType() == 6)) {
            finish();
            return;
        }
        mAdapter.setGroups(allPhotoList);
        if (isScrollToBottom) {
            // The scroll is posted so it runs on a later UI pass, after the adapter has received
            // the new groups.
            mRecyclerView.post(new Runnable() {

                @Override
                public void run() {
                    // With reverseOrder the grid jumps to the last position, e.g. 40 items gives
                    // position 39; otherwise it stays at the top, position 0.
                    mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? mAdapter.getItemCount() - 1 : 0);
                    isScrollToBottom = false;
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            });
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
    }

    public static void openAlbumForPick(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        // Request code 5 is the value PickPhotoActivity.onActivityResult checks before passing the
        // picked data on as its own result.
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // getParcelableExtra returns null when the extra is absent, and the getName() call below,
        // run() and onLoadEnded all dereference groupEntity, so callers must go through
        // openAlbumForPick.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout custom_toolbar_layout = findViewById(R.id.custom_toolbar_layout);
        custom_toolbar_layout.attachToActivity(this, groupEntity.getName());
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView = findViewById(R.id.empty_view);
        mLayoutManager = new GridLayoutManager(this, GallerySettings.getInstance().getColumnCount());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is only created when it does not already exist, and the decoration below is
        // built around that same instance.
        if (mAdapter == null) {
            mAdapter = new PickAdapter(this);
            mRecyclerView.setAdapter(mAdapter);
        }
        mRecyclerView.addItemDecoration(new AlbumItemDecoration(this, mAdapter));
        // The database query runs off the UI thread; run() posts its result back rather than
        // touching views from the executor.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent changeEvent) {
        if (mLayoutManager != null) {
            // The new span count is read from GallerySettings, not from the event, so the settings
            // must already hold the new value when the event arrives.
            mLayoutManager.setSpanCount(GallerySettings.getInstance().getColumnCount());
        }
    }

    @Subscribe
    public void onDataChange(ImageDataChangeEvent dataChangeEvent) {
        // Reloads without resetting isScrollToBottom, so the list keeps its position.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(DataRefreshEvent dataChangeEvent) {
        isScrollToBottom = true;
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    public void run() {
        // Runs on the executor thread; views and the adapter may only be changed on the UI thread,
        // hence the runOnUiThread hand-off.
        final List<ImageGroupEntity> allImageGroups = MediaDbManager.getInstance().getPhotoGroups(groupEntity);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(allImageGroups);
            }
        });
    }
}
