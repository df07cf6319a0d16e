/*
 * Shows video albums as a grid of GroupEntity cells and keeps the selection in the AlbumSelector
 * passed in. Outside select mode a tap opens the album in AlbumImageActivity with the default sort
 * mode. A long press turns select mode on with that album selected, and after that taps toggle
 * albums. Each selection change refreshes all positions with a "check" payload, which redraws only
 * the check mark and SD-card badge.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.group.AlbumSelector;
import app.gallery.group.GroupHelper;
import app.media.gallery.core.data.image.ImageLoader;
import com.prisario.photoeditor.gallery.activity.AlbumImageActivity;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.lb.library.FileUtil;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class VideoAlbumAdapter extends HeaderAdapter {
    private List<GroupEntity> groups;
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final AlbumSelector selectionManager;

    public VideoAlbumAdapter(BaseActivity activity, AlbumSelector selectionManager) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.selectionManager = selectionManager;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever albums shift.
        return position;
    }

    @Override
    public int getContentItemCount() {
        // Zero until setGroups is called.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public HeaderViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout parameters on the XML root are not applied.
        return new AlbumHolder(inflater.inflate(R.layout.item_album_grid, null));
    }

    @Override
    public void onBindContentViewHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        AlbumHolder holder1 = (AlbumHolder) holder;
        // A payload bind re-reads only the selection and badge, so the cover is not loaded again.
        if (payloads != null && !payloads.isEmpty()) {
            holder1.refreshCheckState();
        } else {
            holder1.bind(groups.get(position));
        }
    }

    public List<GroupEntity> getGroups() {
        // Returns a new empty list when no groups are set, so callers need no null check;
        // otherwise it returns the adapter's own list.
        return groups == null ? new ArrayList<>() : groups;
    }

    public int getUnselectedCount() {
        // Counts groups whose type is neither 2 nor 10; for example, 5 groups with one of type 10
        // give 4. setGroups must have been called first, since groups is read here without a null
        // check.
        List<GroupEntity> selectedGroups = new ArrayList<>(groups);
        int invalidCount = 0;
        for (GroupEntity group : selectedGroups) {
            if (isUnsupportedType(group.getType())) {
                invalidCount++;
            }
        }
        return groups.size() - invalidCount;
    }

    boolean isUnsupportedType(int type) {
        return type == 2 || type == 10;
    }

    public void refreshAllCheckState() {
        // Covers every position, so each bound cell takes the payload branch and re-reads its
        // state.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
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
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadAlbumCover(activity, groupEntity, album);
            // The count is always wrapped in the brackets_format string.
            count.setText(activity.getString(R.string.brackets_format, groupEntity.getCount()));
            title.setText(groupEntity.getName());
            this.groupEntity = groupEntity;
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            if (!selectionManager.isSelectMode()) {
                AlbumImageActivity.openAlbum(activity, groupEntity, GroupHelper.defaultSortMode);
            } else {
                // v is the item view, whose selected flag refreshCheckState keeps equal to the
                // album's selection, so this inverts it.
                boolean selected = !v.isSelected();
                selectionManager.setSelected(groupEntity, selected);
                refreshAllCheckState();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true in both cases, so the long press is consumed; when select mode is
            // already on, nothing changes.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(groupEntity, true);
                refreshAllCheckState();
            }
            return true;
        }

        void refreshCheckState() {
            // Recomputed on every payload refresh as well as on a full bind; the flag is checked
            // first, so the file check is skipped when the flag is off.
            boolean sdCard1 = GalleryConfig.sdCardEnabled
                    && !GroupHelper.isVirtualGroup(groupEntity)
                    && FileUtil.isOnSdCard(activity, groupEntity.getPath());
            sdCard.setVisibility(sdCard1 ? View.VISIBLE : View.GONE);
            // In select mode the box and the item view mirror the selection; outside it only the
            // box is hidden, and the item view's selected flag is left as it was.
            if (selectionManager.isSelectMode()) {
                checked.setVisibility(View.VISIBLE);
                boolean selected = selectionManager.isSelected(groupEntity);
                checked.setSelected(selected);
                itemView.setSelected(selected);
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }
}
