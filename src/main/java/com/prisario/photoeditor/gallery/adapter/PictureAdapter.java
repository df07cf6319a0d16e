/*
 * Shows photos and videos grouped into sections, each a header row with a title followed by its
 * items, on top of SectionAdapter, which maps a list position to a section and item index. Each
 * adapter owns its ImageSelection: a tap opens PhotoPreviewActivity on the flattened list, a long
 * press enters select mode and checks the item, and a header's check mark sets its whole section
 * at once. Whenever the selection changes, every row is notified with the "check" payload, so rows
 * only redraw their check marks instead of reloading images. When a SlidingSelectLayout is
 * attached, its drag callbacks check or uncheck each item the finger passes.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.group.GroupHelper;
import app.gallery.group.ImageSelection;
import app.media.gallery.core.data.image.ImageLoader;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.DateRanges;
import com.prisario.photoeditor.gallery.view.recyclerview.SectionedAdapterCallback;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The photo timeline of the gallery home, an album and the video timeline: one section per day,
 * a header row followed by that day's items. A tap opens the preview, a long press starts select
 * mode, and in select mode a drag over the grid (SlidingSelectLayout) checks the items it passes.
 */
public class PictureAdapter extends SectionAdapter<RecyclerView.ViewHolder>
        implements SectionedAdapterCallback, SlidingSelectLayout.OnSlidingCheckListener {

    private final BaseActivity activity;
    private final GroupEntity groupEntity;
    /**
     * Each adapter has its own selection, read by the screen through getSelection.
     */
    private final ImageSelection selection = new ImageSelection();
    private List<ImageGroupEntity> groups = new ArrayList<>();
    /**
     * The sections flattened into one list; used as the preview's list and for select all.
     */
    private List<ImageEntity> images = new ArrayList<>();
    private SlidingSelectLayout slidingLayout;
    /** The state a drag gives every item it passes, fixed by the first item. */
    private boolean slideSelectFlag;

    /** The group is the album shown, or null for the whole timeline. */
    public PictureAdapter(BaseActivity activity, GroupEntity groupEntity) {
        this.activity = activity;
        this.groupEntity = groupEntity;
    }

    public void setSlidingSelectLayout(SlidingSelectLayout layout) {
        if (layout != null) {
            // A null layout is ignored, so an earlier layout stays attached; findItemHolder relies
            // on one being set.
            slidingLayout = layout;
            layout.setOnSlidingCheckListener(this);
        }
    }

    public ImageSelection getSelection() {
        return selection;
    }

    public void setImages(List<ImageGroupEntity> groups) {
        this.groups = groups;
        // Kept in step with groups: every call replaces both.
        this.images = GroupHelper.flattenImages(groups);
        if (selection.isSelectMode()) {
            // Only in select mode, with the new flat list, so the selection can be narrowed to the
            // items still shown.
            selection.retainSelected(images);
        }
        clearCache();
    }

    /** All items of all sections, in list order. */
    public List<ImageEntity> getImages() {
        return images;
    }

    public int getTotalCount() {
        return images.size();
    }

    /**
     * Section titles in section order; index i matches index i of getSectionCounts.
     */
    public List<String> getSectionHeaders() {
        List<String> list = new ArrayList<>();
        for (ImageGroupEntity g : groups) list.add(g.getTitle());
        return list;
    }

    public List<Integer> getSectionCounts() {
        List<Integer> list = new ArrayList<>();
        for (ImageGroupEntity g : groups) list.add(g.getImages().size());
        return list;
    }

    public void enterSelectMode() {
        selection.setSelectMode(true);
        notifySelectionChanged();
    }

    /** Leaves select mode, which also drops the selection. */
    public void exitSelectMode() {
        selection.setSelectMode(false);
        notifySelectionChanged();
    }

    public void selectAll(boolean selected) {
        // Select all also turns select mode on when it is off.
        if (!selection.isSelectMode()) {
            selection.setSelectMode(true);
        }
        selection.updateSelection(images, selected);
    }

    /** Refreshes only the check marks of the rows. */
    public void notifySelectionChanged() {
        // The "check" payload makes the bind methods take the refreshCheckState path instead of a
        // full bind.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public String getSectionTitle(int position) {
        // The first element of locate is the section index; a position past the last section gets
        // an empty title.
        int section = locate(position)[0];
        return section < groups.size() ? groups.get(section).getTitle() : "";
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return groups.get(section).getImages().size();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int itemIndex, List<Object> payloads) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // A payload means only the check mark changed, so the image is not reloaded.
        if (payloads != null && !payloads.isEmpty()) {
            itemHolder.refreshCheckState();
        } else {
            itemHolder.bind(groups.get(section).getImages().get(itemIndex));
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        if (payloads != null && !payloads.isEmpty()) {
            headerHolder.refreshCheckState();
        } else {
            headerHolder.bind(groups.get(section));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.layout_image_item_header, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    private ItemHolder findItemHolder(int position) {
        // The recycler view is looked up by id inside the sliding layout on each call.
        RecyclerView recyclerView = slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // Null for a header row or a position with no bound view, so callers skip it.
        return holder instanceof ItemHolder ? (ItemHolder) holder : null;
    }

    @Override
    public void onSlidingBegin(int position) {
        // Acts only in select mode, and only when the drag starts on an item row.
        ItemHolder holder = selection.isSelectMode() ? findItemHolder(position) : null;
        if (holder != null) {
            // The first item fixes the drag's state: starting on an unchecked item checks every
            // item passed, starting on a checked one unchecks them.
            slideSelectFlag = !selection.isSelected(holder.imageEntity);
        }
    }

    @Override
    public void onSlidingCheck(int position) {
        ItemHolder holder = selection.isSelectMode() ? findItemHolder(position) : null;
        if (holder != null) {
            // Every passed item gets the same state, so crossing an item twice does not toggle it
            // back.
            holder.check(slideSelectFlag);
        }
    }

    @Override
    public void onSlidingStart(int startPosition, int endPosition) {
    }

    @Override
    public void onSlidingEnd() {
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ColorImageView checked;
        ImageGroupEntity group;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_title);
            checked = itemView.findViewById(R.id.item_header_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.item_header_checked_bg));
            checked.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group) {
            this.group = group;
            title.setText(group.getTitle());
            refreshCheckState();
        }

        void refreshCheckState() {
            // Header check marks are only shown in select mode; a section reads as checked when
            // all its items are selected.
            checked.setVisibility(selection.isSelectMode() ? View.VISIBLE : View.GONE);
            checked.setSelected(selection.containsAllSelected(group.getImages()));
        }

        @Override
        public void onClick(View v) {
            // The tapped view is the check mark; when it shows checked, e.g. all 3 items selected,
            // the tap unchecks all 3, otherwise it checks all of them.
            selection.updateSelection(group.getImages(), !v.isSelected());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView image;
        final ColorImageView checked;
        final LinearLayout videoMark;
        final TextView videoTime;
        ImageEntity imageEntity;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image_view);
            checked = itemView.findViewById(R.id.item_image_select);
            checked.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));
            videoMark = itemView.findViewById(R.id.item_image_mark_view);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);
            checked.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(ImageEntity imageEntity) {
            this.imageEntity = imageEntity;
            ImageLoader.loadImage(activity, imageEntity, image);
            // Non-image items get the video mark with their formatted duration.
            if (!imageEntity.isImage()) {
                videoTime.setText(DateRanges.formatDuration(imageEntity.getDuration()));
                videoMark.setVisibility(View.VISIBLE);
            } else {
                videoMark.setVisibility(View.GONE);
            }
            refreshCheckState();
        }

        void refreshCheckState() {
            // Hidden outside select mode, where a plain tap opens the preview instead.
            checked.setVisibility(selection.isSelectMode() ? View.VISIBLE : View.GONE);
            checked.setSelected(selection.isSelected(imageEntity));
        }

        /** Checks or unchecks this item; the section header follows through the listeners. */
        void check(boolean selected) {
            selection.setSelectedImage(imageEntity, selected);
            // Refreshes the check mark of every row with the "check" payload.
            notifySelectionChanged();
        }

        @Override
        public void onClick(View v) {
            if (selection.isSelectMode()) {
                // In select mode both the check mark and the whole cell toggle the item.
                check(!selection.isSelected(imageEntity));
            } else {
                // The preview gets the whole flattened list and this item's place in it; should
                // indexOf give -1, the preview clamps it to 0.
                PhotoPreviewActivity.openPreviewActivity(activity, images, images.indexOf(imageEntity), groupEntity, false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press acts only outside select mode: it enters select mode with this item
            // already checked.
            if (!selection.isSelectMode()) {
                selection.setSelectMode(true);
                selection.setSelectedImage(imageEntity, true);
                notifySelectionChanged();
            }
            // Returns true so the long press is consumed and no click follows.
            return true;
        }
    }
}
