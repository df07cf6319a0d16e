/*
 * Shows the items in the trash as a flat grid, each labelled with the days left before it leaves
 * the trash, and keeps a selection mode in its own ImageSelection. A long press turns select mode
 * on, and a tap on a check box toggles that item. A drag reported by SlidingSelectLayout checks or
 * unchecks each visible item it passes. Other taps open PhotoPreviewTrashActivity, either as a
 * plain preview or together with the selection.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.group.ImageSelection;
import app.media.gallery.core.data.image.ImageLoader;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class TrashAdapter extends RecyclerView.Adapter implements SlidingSelectLayout.OnSlidingCheckListener {

    private BaseGalleryActivity activity;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setTrashList copies into it, so the reference from getTrashList stays
     * the same across reloads.
     */
    private List<ImageEntity> trashList = new ArrayList<>();
    private ImageSelection selectionManager;

    /**
     * Must be set through setSlidingLayout before a drag in select mode reaches the sliding
     * callbacks, which look up the RecyclerView inside it.
     */
    private SlidingSelectLayout slidingLayout;
    /**
     * The state each item touched by the current drag is set to, chosen in onSlidingBegin.
     */
    private boolean selectAllFlag = false;

    public TrashAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.selectionManager = new ImageSelection();
    }

    // days left before the item leaves the trash
    private String formatTrashTime(long deleteTime) {
        // Whole days since deletion, truncated; 86400000 ms is one day.
        int day = (int) ((System.currentTimeMillis() - deleteTime) / 86400000L);
        // With trashTime 30, an item deleted 5 days ago gives |5 - 30 + 1| = 24, and 30 or more
        // days gives 0.
        day = day >= GalleryConfig.trashTime ? 0 : Math.abs(day - GalleryConfig.trashTime + 1);
        // 0 and 1 take the singular string; larger values take the plural one.
        return activity.getString(day < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value, String.valueOf(day));
    }

    @Override
    public void onSlidingStart(int startPosition, int endPosition) {

    }

    @Override
    public void onSlidingCheck(int position) {
        if (!selectionManager.isSelectMode()) {
            return;
        }
        RecyclerView recyclerView = slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Only items on screen can change, since findViewByPosition returns null for positions
            // with no laid-out view.
            View itemView = layoutManager.findViewByPosition(position);
            if (itemView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                if (viewHolder instanceof ItemHolder) {
                    ((ItemHolder) viewHolder).checkItem(selectAllFlag);
                }
            }
        }
    }

    @Override
    public void onSlidingEnd() {

    }

    @Override
    public void onSlidingBegin(int position) {
        if (!selectionManager.isSelectMode()) {
            return;
        }
        RecyclerView recyclerView = slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View itemView = layoutManager.findViewByPosition(position);
            if (itemView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                if (viewHolder instanceof ItemHolder) {
                    // The first item touched decides the drag: starting on an unchecked item
                    // checks everything passed over, and starting on a checked one unchecks it.
                    selectAllFlag = !((ItemHolder) viewHolder).checked.isSelected();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return trashList != null ? trashList.size() : 0;
    }

    public void setSlidingLayout(SlidingSelectLayout layout) {
        if (layout != null) {
            this.slidingLayout = layout;
            layout.setOnSlidingCheckListener(this);
        }
    }

    /**
     * Always leaves select mode on; true selects the whole trash list, and false clears the
     * selection.
     */
    public void setSelectMode(boolean selected) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!selected) {
            selectionManager.clearSelection();
        } else {
            selectionManager.setSelectedList(trashList);
        }
        refreshAllCheckState();
    }

    public List<ImageEntity> getTrashList() {
        return trashList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        ImageEntity trash = trashList.get(position);
        ImageLoader.loadImage(activity, trash, itemHolder.album);
        itemHolder.videoTime.setText(formatTrashTime(trash.getDeleteTime()));
        // The time label is set for every item; only the video mark depends on the media type.
        itemHolder.videoMark.setVisibility(!trash.isImage() ? View.VISIBLE : View.GONE);
        itemHolder.refreshCheckState(trash);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_trash, parent, false));
    }

    /**
     * Returns the same object as getSelectionManager.
     */
    public ImageSelection getSelection() {
        return selectionManager;
    }

    public ImageSelection getSelectionManager() {
        return selectionManager;
    }

    public void refreshAllCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setTrashList(List<ImageEntity> trashList) {
        this.trashList.clear();
        this.trashList.addAll(trashList);
        if (selectionManager.isSelectMode()) {
            // Drops selections for items that are no longer in the new list.
            selectionManager.retainSelected(trashList);
        }
        notifyDataSetChanged();
    }

    /**
     * Only turns select mode on and refreshes the marks; which items are selected is left
     * unchanged.
     */
    public void selectAll() {
        selectionManager.setSelectMode(true);
        refreshAllCheckState();
    }

    public void clearSelection() {
        // Turns select mode off, so the refresh hides every check box.
        selectionManager.setSelectMode(false);
        refreshAllCheckState();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView album;
        ColorImageView checked;
        ImageView videoMark;
        TextView videoTime;

        ItemHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.item_image_view);
            checked = itemView.findViewById(R.id.item_image_select);
            checked.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));
            videoMark = itemView.findViewById(R.id.item_image_mark);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);
            checked.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void selectChange(boolean selected) {
            checked.setVisibility(View.VISIBLE);
            itemView.setSelected(selected);
            checked.setSelected(selected);
        }

        void checkItem(boolean checked) {
            // Updates the selection first, then the box, then posts a "check" change for this
            // position.
            selectionManager.setSelectedImage(trashList.get(getAdapterPosition()), checked);
            this.checked.setSelected(checked);
            notifyItemChanged(getAdapterPosition(), "check");
        }

        @Override
        public void onClick(View v) {
            if (v == checked) {
                checkItem(!v.isSelected());
            } else {
                if (selectionManager.isSelectMode()) {
                    // In select mode the preview receives the shared selection, so picks made
                    // there are reflected here.
                    PhotoPreviewTrashActivity.openSelectActivity(activity, trashList, selectionManager, getAdapterPosition());
                } else {
                    PhotoPreviewTrashActivity.openPreviewActivity(activity, trashList, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true in both cases, so the long press is consumed; when select mode is
            // already on, nothing changes.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelectedImage(trashList.get(getAdapterPosition()), true);
                refreshAllCheckState();
            }
            return true;
        }

        void refreshCheckState(ImageEntity item) {
            // Outside select mode the box is hidden; inside it, both the item view and the box
            // mirror the selection.
            if (selectionManager.isSelectMode()) {
                selectChange(selectionManager.isSelected(item));
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }


}
