/*
 * Shows one horizontal row of albums on the search page before anything is typed. setData copies a
 * list of groups and redraws the whole row. Each cell loads the group's cover and name, and a tap
 * opens the group that the cell was last bound to.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.gallery.core.data.image.ImageLoader;
import com.prisario.photoeditor.gallery.activity.AlbumImageActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * A horizontal row of the search page before anything is typed: the months or the places that
 * have photos. A cell opens that month's or place's photos.
 */
public class SearchDefaultAlbumAdapter extends RecyclerView.Adapter<SearchDefaultAlbumAdapter.Holder> {

    private final Activity activity;
    private final List<GroupEntity> groups = new ArrayList<>();

    public SearchDefaultAlbumAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The list is copied, so later changes to the caller's list show only after another setData;
     * every cell is redrawn.
     */
    public void setData(List<GroupEntity> data) {
        groups.clear();
        groups.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(R.layout.item_search_default_album, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView title;
        /**
         * Set on every bind, so the click handler always opens the group currently shown in the
         * recycled cell.
         */
        GroupEntity group;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_item_image);
            title = itemView.findViewById(R.id.album_item_title);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity group) {
            this.group = group;
            ImageLoader.loadAlbumCover(activity, group, cover);
            title.setText(group.getName());
        }

        @Override
        public void onClick(View v) {
            // Opens the group directly. Unlike the search results, a tap here posts no history
            // event.
            AlbumImageActivity.openAlbum(activity, group);
        }
    }
}
