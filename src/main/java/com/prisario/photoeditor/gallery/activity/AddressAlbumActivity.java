/*
 * Lists the places where photos were taken, one row per place with its cover, name and item count,
 * and tapping a row opens that place's photos in AlbumImageActivity. The places are read from
 * MediaDbManager on a background thread started in every onResume, so the list is reloaded each
 * time the screen comes back to the front. The thread's result is handed to the UI thread, which
 * replaces mPlaces and redraws; the adapter reads only mPlaces, so that list is only changed on
 * the UI thread.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.db.MediaDbManager;
import app.media.gallery.core.data.image.ImageLoader;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The "places" album: one row per place where photos were taken; a row opens that place's photos.
 */
public class AddressAlbumActivity extends BaseGalleryActivity implements Runnable {

    /**
     * Backing list of the adapter; written only on the UI thread, inside run.
     */
    private final List<GroupEntity> mPlaces = new ArrayList<>();
    private RecyclerView.Adapter<PlaceHolder> mAdapter;

    public static void openAddress(Activity activity) {
        activity.startActivity(new Intent(activity, AddressAlbumActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_album;
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        super.bindView(contentView, savedInstanceState);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GalleryRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A plain inline adapter over mPlaces; each row uses the shared album-row layout.
        mAdapter = new RecyclerView.Adapter<PlaceHolder>() {
            @Override
            public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PlaceHolder(getLayoutInflater().inflate(R.layout.item_album_list, parent, false));
            }

            @Override
            public void onBindViewHolder(PlaceHolder holder, int position) {
                holder.bind(mPlaces.get(position));
            }

            @Override
            public int getItemCount() {
                return mPlaces.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        // The recycler view is given the empty view for when there are no places.
        recyclerView.setEmptyView(findViewById(R.id.empty_view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database read runs off the UI thread; run below is this activity's Runnable.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Runs on the background thread; only the finished list is passed to the UI thread.
        final List<GroupEntity> places = MediaDbManager.getInstance().getAddressGroupsWithTime();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling keeps the same list object the adapter reads, followed by
                // one full redraw.
                mPlaces.clear();
                mPlaces.addAll(places);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private class PlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView title;
        final TextView count;
        GroupEntity group;

        PlaceHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_item_image);
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            // The album-row layout also carries a check mark, an SD-card mark and a drag handle,
            // which place rows never use.
            itemView.findViewById(R.id.album_item_checked).setVisibility(View.GONE);
            itemView.findViewById(R.id.album_item_sdcard).setVisibility(View.GONE);
            itemView.findViewById(R.id.drag_handle).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity group) {
            this.group = group;
            ImageLoader.loadAlbumCover(AddressAlbumActivity.this, group, cover);
            title.setText(group.getName());
            // Shows the number of items in the place as an integer.
            count.setText(getString(R.string.integer_format, group.getCount()));
        }

        @Override
        public void onClick(View v) {
            // Uses the group set by the latest bind, so a recycled row opens the place it
            // currently shows.
            AlbumImageActivity.openAlbum(AddressAlbumActivity.this, group);
        }
    }
}
