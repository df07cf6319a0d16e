/*
 * Lists albums for picking pictures, one row or grid cell per GroupEntity, and hands the tapped
 * album to the hosting AddSelectPictureActivity. setGroups also loads the images of all the given
 * groups from MediaDbManager, and getImages returns them later. Both the layout and the way the
 * count is written follow the list-or-grid setting read once when the adapter is built.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.db.MediaDbManager;
import app.gallery.group.GroupHelper;
import app.media.gallery.core.data.image.ImageLoader;
import com.prisario.photoeditor.gallery.activity.AddSelectPictureActivity;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.lb.library.FileUtil;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class SelectAlbumAdapter extends HeaderAdapter {
    private final BaseGalleryActivity activity;
    private final LayoutInflater inflater;
    /**
     * Read only in the constructor, so changing the view setting affects only adapters built after
     * the change.
     */
    private final boolean gridMode;
    private List<ImageEntity> images;
    private List<GroupEntity> groups;

    public SelectAlbumAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.gridMode = !GallerySettings.getInstance().isListView();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever items shift.
        return position;
    }

    @Override
    public int getContentItemCount() {
        // Zero until setGroups is called.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public HeaderViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View view = gridMode ? inflater.inflate(R.layout.item_album_grid, parent, false) : inflater.inflate(R.layout.item_album_list, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindContentViewHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        int viewType = holder.getItemViewType();
        // Holders of view type 0 are left unbound.
        if (viewType == 0) {
            return;
        }
        AlbumHolder holder1 = (AlbumHolder) holder;
        // A payload bind changes nothing here, since album cells show no check state; the check
        // box is hidden in the constructor.
        if (payloads == null || payloads.isEmpty()) {
            holder1.bind(groups.get(position));
        }
    }

    public List<ImageEntity> getImages() {
        return images;
    }


    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener {
        GroupEntity groupEntity;
        ImageView album;
        ColorImageView checked;
        ImageView sdCard;
        TextView title;
        TextView count;

        AlbumHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.album_item_image);
            checked = itemView.findViewById(R.id.album_item_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.album_item_checked_bg));
            sdCard = itemView.findViewById(R.id.album_item_sdcard);
            checked.setVisibility(View.GONE);
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            // The SD-card badge shows only when the feature flag is on, the group is not virtual
            // and its path lies on the SD card; the flag is tested first, so the file check is
            // skipped when the flag is off.
            boolean sdCard1 = GalleryConfig.sdCardEnabled && !GroupHelper.isVirtualGroup(groupEntity) && FileUtil.isOnSdCard(activity, groupEntity.getPath());
            sdCard.setVisibility(sdCard1 ? View.VISIBLE : View.GONE);
            // Grid cells show the bare count, while list rows wrap it in the brackets_format
            // string.
            String countStr = gridMode ? String.valueOf(groupEntity.getCount()) : activity.getString(R.string.brackets_format, groupEntity.getCount());
            count.setText(countStr);
            ImageLoader.loadAlbumCover(activity, groupEntity, album);
            title.setText(groupEntity.getName());
            this.groupEntity = groupEntity;
        }

        /**
         * The hosting activity must be an AddSelectPictureActivity or the cast fails; the group is
         * taken from the list at this holder's adapter position.
         */
        @Override
        public void onClick(View v) {
            ((AddSelectPictureActivity) activity).openAlbum(groups.get(getAdapterPosition()));
        }
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        // The images are fetched here, before the refresh is posted, and are kept for getImages.
        images = MediaDbManager.getInstance().getImagesInGroups(this.groups);
        notifyDataSetChanged();
    }
}
