/*
 * Shows pickable images in titled sections, a header row per section followed by its images, on
 * top of SectionAdapter, which maps adapter positions to a section and an item. A tap on an image
 * saves it as an album cover when the host is SetCoverActivity; in any other host it passes the
 * image to OperationUtils.pickImage. setGroups swaps in a new set of sections.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.gallery.core.data.image.ImageLoader;

import com.prisario.photoeditor.gallery.activity.SetCoverActivity;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.util.DateRanges;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.SectionedAdapterCallback;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PickAdapter extends SectionAdapter<RecyclerView.ViewHolder> implements SectionedAdapterCallback {
    private final BaseActivity activity;
    /**
     * Starts empty, so the section and item counts are zero until setGroups runs.
     */
    private List<ImageGroupEntity> groups = new ArrayList();

    public PickAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override // SectionedAdapterCallback
    public String getSectionTitle(int position) {
        if (locate(position).length > 0) {
            int section = locate(position)[0];
            if (section < groups.size()) {
                return groups.get(section).getTitle();
            }
        }
        return "";
    }

    @Override
    public int getSectionItemCount(int section) {
        // A section's item count is the size of its group's image list.
        return groups.get(section).getImages().size();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Each element is cast to ImageEntity, so the group's image list must hold only that type.
        itemHolder.bind((ImageEntity) groups.get(section).getImages().get(position));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        // The header text is set only on full binds; a payloaded rebind leaves it as it is.
        if (payloads == null || payloads.isEmpty()) {
            headerHolder.bind(groups.get(section), section);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_pick_image_layout, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.item_pick_image_header_layout, parent, false));
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        // The list is kept by reference, then SectionAdapter's clearCache runs; this method makes
        // no notify call of its own.
        this.groups = groups;
        clearCache();
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_title);
        }

        /**
         * sectionIndex is not used; only the group's title is shown.
         */
        void bind(ImageGroupEntity imageGroupEntity, int sectionIndex) {
            title.setText(imageGroupEntity.getTitle());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView album;
        LinearLayout videoMark;
        TextView videoTime;
        ImageEntity imageEntity;

        ItemHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.item_image_view);
            videoMark = itemView.findViewById(R.id.item_image_mark_view);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);
            itemView.setOnClickListener(this);
        }

        void bind(ImageEntity image) {
            imageEntity = image;
            ImageLoader.loadImage(activity, image, album);
            // Videos show the duration mark, formatted by DateRanges.formatDuration. Images hide
            // it, which also clears it on recycled holders.
            if (!image.isImage()) {
                videoTime.setText(DateRanges.formatDuration(image.getDuration()));
                videoMark.setVisibility(View.VISIBLE);
            } else {
                videoMark.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // In SetCoverActivity a tap saves the image as the album cover; in any other host the
            // image is picked through OperationUtils.
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).saveAlbumCover(imageEntity);
            } else {
                OperationUtils.pickImage(activity, imageEntity);
            }
        }
    }
}
