/*
 * Lists albums to pick an image from, each row with a cover, name, count and SD card badge, and
 * opens PickImageActivity for the tapped album. setAlbums orders the list through MediaDbManager
 * before showing it.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.db.MediaDbManager;
import app.media.gallery.core.data.image.ImageLoader;
import app.gallery.group.GroupHelper;

import com.prisario.photoeditor.gallery.activity.PickImageActivity;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.util.FileNameUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.lb.library.FileUtil;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PickAlbumAdapter extends HeaderAdapter {
    private final BaseActivity activity;
    /**
     * Null until setAlbums runs; until then getContentItemCount reports zero rows.
     */
    private List<GroupEntity> albums;

    public PickAlbumAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not album identities.
        return position;
    }

    @Override
    public int getContentItemCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void onBindContentViewHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        if (holder.getItemViewType() == 0) {
            return;
        }
        AlbumHolder albumHolder = (AlbumHolder) holder;
        // Only full binds fill the row; a payloaded rebind changes nothing.
        if (payloads == null || payloads.isEmpty()) {
            albumHolder.bind(albums.get(position));
        }
    }

    @Override
    public HeaderViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_pick_album, null));
    }

    public void setAlbums(List<GroupEntity> albums) {
        this.albums = albums;
        // Asks MediaDbManager to order the list by its stored album order, the same store that
        // AlbumListAdapter.onItemMove writes after a drag. The list passed here is the one that is
        // then shown.
        MediaDbManager.getInstance().sortByAlbumOrder(this.albums);
        notifyDataSetChanged();
    }

    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener {
        ImageView album;
        ImageView sdCard;
        TextView title;
        TextView count;
        GroupEntity groupEntity;

        AlbumHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.album_item_image);
            sdCard = itemView.findViewById(R.id.album_item_sdcard);
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, album);
            // The badge needs SD card support on, a group that is not virtual and a path on the SD
            // card; a virtual group skips the file check.
            boolean isOnSdCard = GalleryConfig.sdCardEnabled && !GroupHelper.isVirtualGroup(group) &&
                    FileUtil.isOnSdCard(activity, group.getPath());
            sdCard.setVisibility(isOnSdCard ? View.VISIBLE : View.GONE);
            // Formats the count with FileNameUtils.formatCount, not the integer string resource
            // the album list uses.
            count.setText(FileNameUtils.formatCount(group.getCount()));
            title.setText(group.getName());
            groupEntity = group;
        }

        @Override
        public void onClick(View v) {
            PickImageActivity.openAlbumForPick(activity, groupEntity);
        }
    }
}
