/*
 * Shows the album list with a divider row, a collapsible block of albums after it and, when
 * enabled, a trash row at the end, and lets the user select albums and drag them into a custom
 * order. setGroups splits the given albums into visibleGroups and hiddenGroups, and visibleGroups
 * also holds a divider entity at dividerIndex. Tapping the divider row adds or removes the hidden
 * block. onItemMove reorders visibleGroups, then rebuildSourceList writes the new order back into
 * allGroups and hiddenGroups before it is saved. The shared AlbumSelector drives the check marks,
 * the drag handles and the trash row's disabled look.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.db.MediaDbManager;
import app.media.gallery.core.data.image.ImageLoader;
import app.gallery.group.AlbumSelector;
import app.gallery.group.GroupHelper;

import com.prisario.photoeditor.gallery.activity.AddressAlbumActivity;
import com.prisario.photoeditor.gallery.activity.AlbumImageActivity;
import com.prisario.photoeditor.gallery.activity.TrashActivity;
import com.prisario.photoeditor.gallery.activity.VideoAlbumActivity;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.view.recyclerview.ItemMoveCallback;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class AlbumListAdapter extends HeaderAdapter implements ItemMoveCallback {
    private final BaseActivity activity;
    private final AlbumSelector selectionManager;
    private final ItemTouchHelper itemTouchHelper;
    private final RecyclerView recyclerView;
    /**
     * Rows in display order: the albums above the divider, the divider entity at index
     * dividerIndex and, while expanded, the albums after it. The trash row sits just past its end
     * and is not stored here.
     */
    private final List<GroupEntity> visibleGroups = new ArrayList<>();
    /**
     * Albums after the divider, kept whether or not they are shown, so toggling can add or remove
     * them as one block.
     */
    private final List<GroupEntity> hiddenGroups = new ArrayList<>();
    /**
     * Whether hiddenGroups currently appear in visibleGroups; it starts true, so the first build
     * shows every album.
     */
    private boolean expanded = true;
    /**
     * Index of the divider in visibleGroups, equal to the number of albums above it. setGroups
     * counts it from display state 2, and onItemMove shifts it and saves it to GallerySettings.
     */
    private int dividerIndex;
    private int trashCount;
    /**
     * The list passed to setGroups, held by reference; rebuildSourceList clears and refills it, so
     * the caller's list changes too.
     */
    private List<GroupEntity> allGroups;
    /**
     * True when trash is switched off in settings or PhotoUtils.isLegacyStorage() is false; then
     * no trash row is counted or shown.
     */
    private boolean trashDisabled;

    public AlbumListAdapter(BaseActivity activity, ItemTouchHelper itemTouchHelper, RecyclerView recyclerView, AlbumSelector selectionManager) {
        super();
        this.activity = activity;
        this.selectionManager = selectionManager;
        this.itemTouchHelper = itemTouchHelper;
        this.recyclerView = recyclerView;
    }

    /**
     * Bounds check against getItemCount, used to drop drag moves that fall outside the list.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Rebuilds allGroups and hiddenGroups from the display order after a drag. When collapsed, the
     * hidden albums are not in visibleGroups, so they are appended after the divider to give the
     * full order; the copy is taken before hiddenGroups is cleared. Example: [A, B, divider, C]
     * with dividerIndex 2 gives allGroups [A, B, C] and hiddenGroups [C]; collapsed, [A, B,
     * divider] plus hidden [C] gives the same result.
     */
    private void rebuildSourceList() {
        List<GroupEntity> currentList = new ArrayList<>(visibleGroups);
        if (!expanded) {
            currentList.addAll(hiddenGroups);
        }

        allGroups.clear();
        hiddenGroups.clear();

        int size = currentList.size();
        for (int i = 0; i < size; i++) {
            // Skips the divider entity, so allGroups and the saved order hold only albums.
            if (i == dividerIndex) continue;
            if (i > dividerIndex) hiddenGroups.add(currentList.get(i));
            allGroups.add(currentList.get(i));
        }
    }

    /**
     * Runs after expanded has been flipped. The hidden block starts right after the divider, so
     * rows are inserted or removed at dividerIndex + 1, with hiddenGroups.size() rows.
     */
    private void toggleHiddenGroups() {
        if (expanded) {
            visibleGroups.addAll(hiddenGroups);
            notifyItemRangeInserted(dividerIndex + 1, hiddenGroups.size());
        } else {
            visibleGroups.removeAll(hiddenGroups);
            notifyItemRangeRemoved(dividerIndex + 1, hiddenGroups.size());
        }
    }

    /**
     * Splits allGroups at dividerIndex. Example: five albums with dividerIndex 3 and expanded give
     * [a0, a1, a2, divider, a3, a4] with hiddenGroups [a3, a4]; collapsed, they give [a0, a1, a2,
     * divider].
     */
    private void rebuildVisibleList() {
        visibleGroups.clear();
        hiddenGroups.clear();

        for (int i = 0; i < allGroups.size(); i++) {
            if (i < dividerIndex) {
                visibleGroups.add(allGroups.get(i));
            } else {
                hiddenGroups.add(allGroups.get(i));
            }
        }

        // The divider is added only when there is at least one album or a trash row; with neither,
        // visibleGroups stays empty and there are no content rows.
        if (!allGroups.isEmpty() || !trashDisabled) {
            // Type 10 marks the divider; getSelectableCount and isDividerOrTrash test for it.
            GroupEntity dividerItem = new GroupEntity(10, null);
            visibleGroups.add(dividerItem);

            if (expanded) visibleGroups.addAll(hiddenGroups);
        }
    }

    public List<GroupEntity> getAllGroups() {
        return allGroups;
    }

    public AlbumSelector getSelectionManager() {
        return selectionManager;
    }

    /**
     * Counts the entries of allGroups whose type is not 10, the divider type.
     */
    public int getSelectableCount() {
        int dividerCount = 0;
        for (GroupEntity group : allGroups) {
            if (group.getType() == 10) {
                dividerCount++;
            }
        }
        return allGroups.size() - dividerCount;
    }

    /**
     * Any position at or past the end of visibleGroups is taken to be the trash row. Type 10 is
     * the divider entity; type 13 also returns true.
     */
    public boolean isDividerOrTrash(int position) {
        if (position >= visibleGroups.size()) {
            return true;
        }
        int type = visibleGroups.get(position).getType();
        return type == 13 || type == 10;
    }

    public void notifyCheckChanged() {
        // The "check" payload makes album rows refresh only their check, badge and handle state
        // instead of reloading the cover.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * The first dividerIndex entries of groups go above the divider, where dividerIndex is the
     * number of groups with display state 2; the rest form the hidden block.
     */
    public void setGroups(List<GroupEntity> groups, int trashCount) {
        allGroups = groups;
        trashDisabled = GallerySettings.getInstance().isTrashDisabled() || !PhotoUtils.isLegacyStorage();
        dividerIndex = 0;

        for (GroupEntity group : groups) {
            if (group.getDisplayState() == 2) {
                dividerIndex++;
            }
        }

        this.trashCount = trashCount;
        rebuildVisibleList();
        notifyDataSetChanged();
    }

    @Override // ItemMoveCallback
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the row by swapping it with each neighbour in turn and keeps dividerIndex on the
        // divider. It then saves the divider position and the album order, and switches sorting to
        // the custom mode.
        if (!isValidPosition(fromPosition) || !isValidPosition(toPosition)) {
            return;
        }

        if (fromPosition < toPosition) {
            // An album dragged down past the divider lifts the divider by one. Example: [A, B,
            // divider, C] with dividerIndex 2, moving 0 to 3, gives [B, divider, C, A] and
            // dividerIndex 1.
            if (dividerIndex > fromPosition && dividerIndex <= toPosition) {
                dividerIndex--;
            }
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(visibleGroups, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            // An album dragged up past the divider pushes it down by one, the mirror of the case
            // above.
            if (dividerIndex < fromPosition && dividerIndex >= toPosition) {
                dividerIndex++;
            }
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(visibleGroups, i, i - 1);
            }
        }

        GallerySettings.getInstance().setDividerIndex(dividerIndex);
        // Must run after dividerIndex is updated, since it splits the new order at that index.
        rebuildSourceList();

        // The stored order is always the non-reversed one, so a reversed display is flipped back
        // before saving. allGroups holds every album, hidden ones included, without the divider.
        if (GallerySettings.getInstance().isAlbumOrderReversed()) {
            List<GroupEntity> reversedList = new ArrayList<>(allGroups);
            Collections.reverse(reversedList);
            MediaDbManager.getInstance().saveAlbumOrder(reversedList);
        } else {
            MediaDbManager.getInstance().saveAlbumOrder(allGroups);
        }

        GallerySettings.getInstance().setSortMode(GalleryConfig.SORT_CUSTOM);
        notifyItemMoved(fromPosition, toPosition);
        // Rebinds every row, so the divider's bracketed count matches the new size of
        // hiddenGroups.
        notifyCheckChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so after a move an id follows the row, not the album.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past visibleGroups is the trash row. With an empty list, every position
        // reports trash while trash is enabled, which covers the single trash-only row.
        if (visibleGroups.isEmpty() || position == visibleGroups.size()) {
            if (!trashDisabled) {
                return 3;
            }
        }
        // The divider sits at dividerIndex in visibleGroups; every other row is an album.
        if (position == dividerIndex) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getContentItemCount() {
        // Adds one row for trash when it is enabled.
        return trashDisabled ? visibleGroups.size() : visibleGroups.size() + 1;
    }

    @Override
    public void onBindContentViewHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        // Rows of view type 0 are not bound here.
        if (holder.getItemViewType() == 0) {
            return;
        }

        if (holder.getItemViewType() == 3) {
            TrashHolder trashHolder = (TrashHolder) holder;
            trashHolder.trashCount.setText(activity.getString(R.string.integer_format, trashCount));
            // While selecting, the trash row shows its check icon, is dimmed to 40% and is
            // disabled, so taps cannot open it.
            if (selectionManager.isSelectMode()) {
                trashHolder.checked.setVisibility(View.VISIBLE);
                trashHolder.itemView.setAlpha(0.4f);
                trashHolder.itemView.setEnabled(false);
            } else {
                trashHolder.checked.setVisibility(View.GONE);
                trashHolder.itemView.setAlpha(1f);
                trashHolder.itemView.setEnabled(true);
            }
        } else if (holder instanceof DivideHolder) {
            ((DivideHolder) holder).changeExpandState();
        } else {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            // A non-empty payload, such as "check" from notifyCheckChanged, refreshes only the
            // selection state and skips reloading the cover.
            if (payloads != null && !payloads.isEmpty()) {
                albumHolder.refreshCheckState();
            } else {
                albumHolder.bind(visibleGroups.get(position));
            }
        }
    }

    @Override
    public HeaderViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // Type 2 uses the divider layout. Types 3 and 1 go through getItemLayout, which subclasses
        // can override.
        if (viewType == 2) {
            return new DivideHolder(activity.getLayoutInflater().inflate(R.layout.item_album_divide, parent, false));
        }
        if (viewType == 3) {
            return new TrashHolder(activity.getLayoutInflater().inflate(getItemLayout(viewType), parent, false));
        }
        return new AlbumHolder(activity.getLayoutInflater().inflate(getItemLayout(viewType), parent, false));
    }

    /** The row layout of an album (type 1) or of the trash (type 3); the grid gives cells. */
    protected int getItemLayout(int viewType) {
        return viewType == 3 ? R.layout.item_album_list_trash : R.layout.item_album_list;
    }

    /** Embedded: Trash Entry ViewHolder */
    private class TrashHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView trashCount;
        ColorImageView checked;

        TrashHolder(View itemView) {
            super(itemView);
            this.trashCount = itemView.findViewById(R.id.album_item_count);
            checked = itemView.findViewById(R.id.album_item_checked);
            checked.setColorEnabled(false);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TrashActivity.openTarsh(activity);
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press on trash only enters select mode; nothing gets selected.
            selectionManager.setSelectMode(true);
            return true;
        }
    }

    /** Embedded: Standard Album ViewHolder */
    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        ImageView album;
        ImageView sdCard;
        ColorImageView checked;
        TextView title;
        TextView count;
        ImageView dragHandle;
        /**
         * The album set by the last bind; clicks, selection and the SD card check all read it.
         */
        GroupEntity groupEntity;

        AlbumHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.album_item_image);
            checked = itemView.findViewById(R.id.album_item_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.album_item_checked_bg));
            sdCard = itemView.findViewById(R.id.album_item_sdcard);
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            dragHandle.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Applies the selection state after loading, so a recycled holder does not keep the
         * previous album's check.
         */
        public void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, album);
            count.setText(activity.getString(R.string.integer_format, group.getCount()));
            title.setText(group.getName());
            groupEntity = group;
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Outside select mode, type 3 opens the video album, type 6 opens the address album
            // and any other type opens the album's images.
            if (!selectionManager.isSelectMode()) {
                if (groupEntity.getType() == 3) {
                    VideoAlbumActivity.openVideoAlbum(activity);
                } else if (groupEntity.getType() == 6) {
                    AddressAlbumActivity.openAddress(activity);
                } else {
                    AlbumImageActivity.openAlbum(activity, groupEntity);
                }
            } else {
                // The row's selected state mirrors the selection set in refreshCheckState, so its
                // inverse is the new state; then every row is rebound with the check payload.
                boolean isSelected = !v.isSelected();
                selectionManager.setSelected(groupEntity, isSelected);
                notifyCheckChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Starts select mode with this album chosen. A long press while already selecting is
            // consumed and does nothing.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(groupEntity, true);
                notifyCheckChanged();
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the handle starts a drag at once, without a long press, unless an item
            // animation is still running. The down event is consumed either way, so the row's
            // click and long click do not fire from the handle.
            if (event.getAction() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                boolean animationRunning = recyclerView.getItemAnimator().isRunning();
                if (!animationRunning) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

        void refreshCheckState() {
            // The SD card badge needs SD card support on, a group that is not virtual and a path
            // on the SD card; a virtual group is never checked against the file system.
            boolean isOnSdCard = GalleryConfig.sdCardEnabled && !GroupHelper.isVirtualGroup(groupEntity) &&
                    FileUtil.isOnSdCard(activity, groupEntity.getPath());
            sdCard.setVisibility(isOnSdCard ? View.VISIBLE : View.GONE);
            // The drag handle, and with it reordering, is offered only in select mode.
            dragHandle.setVisibility(selectionManager.isSelectMode() ? View.VISIBLE : View.GONE);

            if (selectionManager.isSelectMode()) {
                checked.setVisibility(View.VISIBLE);
                boolean selected = selectionManager.isSelected(groupEntity);
                checked.setSelected(selected);
                // onClick inverts this selected state on itemView to toggle the album.
                itemView.setSelected(selected);
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }

    /** Embedded: Section Divider ViewHolder */
    private class DivideHolder extends HeaderViewHolder implements View.OnClickListener {
        ImageView mExpandIcon;
        TextView mHideAlbumCount;

        public DivideHolder(View itemView) {
            super(itemView);
            mExpandIcon = itemView.findViewById(R.id.divide_expand_icon);
            // The icon's selected flag holds the expand state that onClick reads, so it is set to
            // match on creation.
            mExpandIcon.setSelected(expanded);
            itemView.setOnClickListener(this);
            mHideAlbumCount = itemView.findViewById(R.id.hide_album_count);
        }

        void changeExpandState() {
            mExpandIcon.setSelected(expanded);
            // Shows how many albums come after the divider, counted whether or not they are shown.
            mHideAlbumCount.setText(activity.getString(R.string.brackets_format, hiddenGroups.size()));
        }

        @Override
        public void onClick(View v) {
            // The new state comes from the icon's flag, and it must be set before
            // toggleHiddenGroups runs, because that method picks insert or remove from it.
            expanded = !mExpandIcon.isSelected();
            mExpandIcon.setSelected(expanded);
            toggleHiddenGroups();
        }
    }
}
