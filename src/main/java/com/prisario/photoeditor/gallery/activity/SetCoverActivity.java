/*
 * Lets the user choose one image as the cover of an album. bindView reads the target album, builds
 * the grid and loads that album's images through MediaDbManager on a background executor. run()
 * posts the list back to the UI thread for onLoadEnded, which fills the adapter and scrolls to the
 * end selected by GalleryConfig.reverseOrder. saveAlbumCover stores the chosen image's path, posts
 * an ImageDataChangeEvent and closes the screen.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;

import com.prisario.photoeditor.gallery.adapter.PickAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;

import app.gallery.db.MediaDbManager;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class SetCoverActivity extends BaseActivity implements Runnable {
    private PickAdapter mAdapter;
    private GalleryRecyclerView mRecyclerView;
    private GroupEntity mTargetAlbum;

    private void onLoadEnded(final List<ImageGroupEntity> allPhotoList) {
        mAdapter.setGroups(allPhotoList);
        // Unlike PickImageActivity, this scrolls after every load and attaches no empty view.
        mRecyclerView.post(new Runnable() {

            @Override
            public void run() {
                mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? mAdapter.getItemCount() - 1 : 0);
            }
        });
    }

    public static void open(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", groupEntity);
        // Started without a request code: no result is returned, because the cover is written to
        // the database directly in saveAlbumCover.
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // mTargetAlbum is read by both the background query and saveAlbumCover, so it must be set
        // before the executor task starts.
        mTargetAlbum = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout custom_toolbar_layout = findViewById(R.id.custom_toolbar_layout);
        custom_toolbar_layout.attachToActivity(this, R.string.set_cover);
        mRecyclerView = findViewById(R.id.recyclerview);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, GallerySettings.getInstance().getColumnCount());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PickAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new AlbumItemDecoration(this, mAdapter));
        // Queued last, after the adapter exists, because onLoadEnded writes into mAdapter.
        BackgroundExecutor.getExecutor().execute(this);
    }


    @Override
    public void run() {
        // Runs on the executor thread; the list is handed to the UI thread before the adapter sees
        // it.
        final List<ImageGroupEntity> allImageGroups = MediaDbManager.getInstance().getAddressImageGroups(mTargetAlbum);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(allImageGroups);
            }
        });
    }

    public void saveAlbumCover(ImageEntity imageEntity) {
        MediaDbManager.getInstance().saveAlbumCover(mTargetAlbum, imageEntity.getPath());
        // Posted after the save so listeners such as PickImageActivity.onDataChange reload from
        // the updated database.
        EventBus.getDefault().post(ImageDataChangeEvent.create(0));
        finish();
    }
}
