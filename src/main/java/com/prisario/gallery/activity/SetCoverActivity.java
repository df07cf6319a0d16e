/*
 * Lets the user choose a cover image for one album: the album comes in the intent, its images are
 * loaded on a background executor and shown in a grid through PickAdapter, and saveAlbumCover
 * stores the chosen image's path as that album's cover. After saving it posts an AlbumChangedEvent
 * so subscribers such as PickImageActivity reload, then closes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.adapter.PickAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

import app.gallery.db.MediaDbManager;
import event.AlbumChangedEvent;
import org.greenrobot.eventbus.EventBus;
import com.prisario.photoeditor.utils.BackgroundExecutor;

public class SetCoverActivity extends BaseActivity implements Runnable {
    private GalleryRecyclerView mRecyclerView;
    private PickAdapter mAdapter;
    private GroupEntity mTargetAlbum;

    public static void open(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", groupEntity);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        // The album being changed; both the query in run() and saveAlbumCover use it, so bindView
        // must run before either.
        mTargetAlbum = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.set_cover);
        mRecyclerView = findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, GalleryConfig.columnCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PickAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Added after the adapter exists because the decoration is built from it.
        mRecyclerView.addItemDecoration(new AlbumItemDecoration(this, mAdapter));
        BackgroundExecutor.getExecutor().execute(this);
    }


    @Override
    public void run() {
        // Runs on the executor thread; the result reaches the UI thread before any view is
        // touched.
        final List<ImageGroupEntity> imageGroupEntities = MediaDbManager.getInstance().getAddressImageGroups(mTargetAlbum);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(imageGroupEntities);
            }
        });
    }

    private void onLoadEnded(List<ImageGroupEntity> data) {
        mAdapter.setData(data);
        // Posted so the scroll happens after layout: the last position when reverseOrder is set,
        // e.g. 25 for 26 items, and position 0 otherwise.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? mAdapter.getItemCount() - 1 : 0);
            }
        });
    }

    public void saveAlbumCover(ImageEntity imageEntity) {
        MediaDbManager.getInstance().saveAlbumCover(mTargetAlbum, imageEntity.getPath());
        // Posted only after the cover is saved, so any subscriber that reloads sees the new cover.
        EventBus.getDefault().post(AlbumChangedEvent.create(0));
        finish();
    }


}
