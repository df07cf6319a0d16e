/*
 * Shows images in titled sections, with one header per ImageGroupEntity followed by that group's
 * images, and lets the user pick images through the ImageSelection passed in, so the caller reads
 * picks from that same object. Header check boxes select or clear a whole group, and item check
 * boxes toggle one image. Tapping an image opens PhotoPreviewActivity over the flattened list.
 * Check changes are posted with a "check" payload, which the bind methods answer by refreshing
 * only the check state instead of reloading thumbnails.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.group.GroupHelper;
import app.gallery.group.ImageSelection;
import app.media.gallery.core.data.image.ImageLoader;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.DateRanges;
import com.prisario.photoeditor.gallery.view.recyclerview.SectionedAdapterCallback;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class SelectAdapter extends SectionAdapter<RecyclerView.ViewHolder> implements SectionedAdapterCallback {
    private final BaseGalleryActivity activity;
    private final ImageSelection selectionManager;
    /**
     * Every section index handed to the callbacks indexes this list, so it must match what
     * getSectionCount last reported.
     */
    private List<ImageGroupEntity> groups = new ArrayList<>();


    public SelectAdapter(BaseGalleryActivity activity, ImageSelection selectionManager) {
        this.activity = activity;
        this.selectionManager = selectionManager;
    }

    /**
     * 悬浮头部显示的文字，取 position 所在 group 的名称
     */
    @Override
    public String getSectionTitle(int position) {
        // locate maps an adapter position to an array whose first element is the section index; an
        // empty array or an index past the end yields an empty title.
        if (locate(position).length > 0) {
            int group = locate(position)[0];
            if (group < groups.size()) {
                return groups.get(group).getTitle();
            }
        }
        return "";
    }

    @Override
    public int getSectionItemCount(int section) {
        return groups.get(section).getImages().size();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int group, int relativePosition, List<Object> payloads) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // A non-empty payload, such as the "check" marker from refreshAllCheckState, means only
        // the selection changed, so the thumbnail is not loaded again.
        if (payloads != null && !payloads.isEmpty()) {
            itemHolder.refreshCheckState();
        } else {
            ImageEntity item = groups.get(group).getImages().get(relativePosition);
            itemHolder.bind(item, group, relativePosition);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int group, List<Object> payloads) {
        HeaderHolder headHolder = (HeaderHolder) holder;
        if (payloads != null && !payloads.isEmpty()) {
            headHolder.refreshCheckState();
        } else {
            ImageGroupEntity entity = groups.get(group);
            headHolder.bind(entity, group);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.layout_image_item_header, parent, false));
    }

    /**
     * Passes every group to GroupHelper.flattenImages, so the result comes from all sections
     * rather than from the selection; item taps use it as the preview list.
     */
    public List<ImageEntity> getSelectedImages() {
        return GroupHelper.flattenImages(groups);
    }

    public void refreshAllCheckState() {
        // Covers every position, headers and items alike, so each bound holder takes its payload
        // branch and re-reads its check state.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        // Replaces the list by reference and then calls clearCache; no notify call is posted here.
        this.groups = groups;
        clearCache();
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ColorImageView checked;
        TextView title;
        ImageGroupEntity groupEntity;
        int groupPosition;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_title);
            checked = itemView.findViewById(R.id.item_header_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.item_header_checked_bg));
            checked.setVisibility(View.VISIBLE);
            checked.setOnClickListener(this);
        }

        void bind(ImageGroupEntity groupEntity, int groupPosition) {
            this.groupEntity = groupEntity;
            this.groupPosition = groupPosition;
            title.setText(groupEntity.getTitle());
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // The new state is the inverse of what the box shows now and is applied to every image
            // of the group at once; all positions are then refreshed, because each item check in
            // the group may have flipped.
            boolean selected = !v.isSelected();
            selectionManager.updateSelection(groupEntity.getImages(), selected);
            v.setSelected(selected);
            refreshAllCheckState();
        }

        void refreshCheckState() {
            // Marked only when every image of the group is selected, so unchecking one item clears
            // the header mark.
            checked.setSelected(selectionManager.containsAllSelected(groupEntity.getImages()));
        }

    }


    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView album;
        ColorImageView checked;
        LinearLayout videoMark;
        TextView videoTime;
        ImageEntity imageEntity;
        private int childPosition;

        ItemHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.item_image_view);
            checked = itemView.findViewById(R.id.item_image_select);
            checked.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));
            checked.setVisibility(View.VISIBLE);
            videoMark = itemView.findViewById(R.id.item_image_mark_view);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);
            checked.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(ImageEntity imageEntity, int group, int relativePosition) {
            this.imageEntity = imageEntity;
            this.childPosition = relativePosition;
            ImageLoader.loadImage(activity, imageEntity, album);
            // Non-image entries show the video mark with their formatted duration; images hide it,
            // which also resets a recycled holder.
            if (!imageEntity.isImage()) {
                videoTime.setText(DateRanges.formatDuration(imageEntity.getDuration()));
                videoMark.setVisibility(View.VISIBLE);
            } else {
                videoMark.setVisibility(View.GONE);
            }
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            if (v == checked) {
                boolean selected = !v.isSelected();
                // Toggles just this image; only the header needs a refresh afterwards, because its
                // all-selected mark may flip.
                selectionManager.setSelectedImage(imageEntity, selected);
                v.setSelected(selected);
                // position of the group header above this item
                int position = getAdapterPosition() - childPosition - 1;
                // For a header at position 5, the item with relative index 2 sits at 8, so 8 - 2 -
                // 1 = 5.
                notifyItemChanged(position, "check");
            } else {
                // Any other tap opens the preview at this image's index in the flattened list and
                // hands over the shared selection.
                List<ImageEntity> images = getSelectedImages();
                PhotoPreviewActivity.openSelectActivity(activity, images, selectionManager, images.indexOf(imageEntity));
            }
        }

        void refreshCheckState() {
            checked.setSelected(selectionManager.isSelected(imageEntity));
        }
    }
}
