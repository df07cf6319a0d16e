package com.prisario.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;

import java.util.List;

import app.media.gallery.core.data.image.ImageLoader;
import photo.selfie.beauty.candy.camera.R;

/** The album list of the collage picker; a tap opens the album's photos. */
public class CollageAlbumAdapter extends RecyclerView.Adapter<CollageAlbumAdapter.AlbumHolder> {

    private final CollageSelectActivity mActivity;
    private List<GroupEntity> mAlbums;

    public CollageAlbumAdapter(CollageSelectActivity activity) {
        mActivity = activity;
    }

    public void setAlbums(List<GroupEntity> albums) {
        mAlbums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAlbums == null ? 0 : mAlbums.size();
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumHolder(mActivity.getLayoutInflater().inflate(R.layout.item_collage_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        GroupEntity album = mAlbums.get(position);
        ImageLoader.loadAlbumCover(mActivity, album, holder.cover);
        holder.name.setText(album.getName());
        holder.count.setText(String.valueOf(album.getCount()));
    }

    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView name;
        TextView count;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_item_image);
            name = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mActivity.showAlbum(mAlbums.get(getAdapterPosition()));
        }
    }
}
