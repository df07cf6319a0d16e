/*
 * Lays out the search results in one list: an album header at position 0, then the albums, then
 * the photo header and the photos; each part is left out when its list is empty. Positions are
 * computed from the two list sizes on every call, so the lists must change only through
 * updateResults or clearResults, which notify the view. Two selectors hold the album and photo
 * selections, and taps and drags consult them to choose between checking and opening. Check
 * changes are redrawn through a "check" payload that touches only the check marks.
 * setSlidingSelectLayout must be called before any drag reaches this adapter.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.event.SearchTextSaveEvent;
import app.gallery.group.AlbumSelector;
import app.gallery.group.ImageSelection;
import app.media.gallery.core.data.image.ImageLoader;
import com.prisario.photoeditor.gallery.activity.AlbumImageActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.DateRanges;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The results of a photo search: an "Albums" header with the matching albums, then a "Pictures"
 * header with the matching photos and videos. Albums and photos each have their own select mode;
 * a long press starts it, and in photo select mode a drag over the grid checks the photos it passes.
 * Opening a result asks the search screen to store its text in the history.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SlidingSelectLayout.OnSlidingCheckListener {

    /**
     * View types returned by getItemViewType and read by onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ALBUM = 1;
    private static final int TYPE_IMAGE = 2;

    private final Activity activity;
    private final GroupEntity groupEntity;
    private final ImageSelection imageSelection = new ImageSelection();
    private final AlbumSelector albumSelector = new AlbumSelector();
    private final List<ImageEntity> images = new ArrayList<>();
    private final List<GroupEntity> albums = new ArrayList<>();
    private SlidingSelectLayout slidingLayout;
    /**
     * Whether the current drag checks or unchecks; it is fixed by onSlidingBegin from the first
     * photo touched.
     */
    private boolean slideSelectFlag;

    /** The group is the virtual "search results" group the preview is opened with. */
    public SearchAdapter(Activity activity, GroupEntity groupEntity) {
        this.activity = activity;
        this.groupEntity = groupEntity;
    }

    public void setSlidingSelectLayout(SlidingSelectLayout layout) {
        slidingLayout = layout;
        layout.setOnSlidingCheckListener(this);
    }

    public ImageSelection getImageSelection() {
        return imageSelection;
    }

    public AlbumSelector getAlbumSelector() {
        return albumSelector;
    }

    /**
     * Copies both lists, so later changes to the caller's lists are not seen until the next call.
     * The album selection is left as it is.
     */
    public void updateResults(List<ImageEntity> searchResults, List<GroupEntity> groupResults) {
        images.clear();
        images.addAll(searchResults);
        albums.clear();
        albums.addAll(groupResults);
        if (imageSelection.isSelectMode()) {
            // Only while photos are being selected is the selection matched against the new result
            // list.
            imageSelection.retainSelected(images);
        }
        notifyDataSetChanged();
    }

    public void clearResults() {
        updateResults(new ArrayList<ImageEntity>(), new ArrayList<GroupEntity>());
    }

    /**
     * Returns the live internal list, not a copy; changing it bypasses the notify calls that the
     * position maths relies on.
     */
    public List<ImageEntity> getAllImages() {
        return images;
    }

    public int getImageCount() {
        return images.size();
    }

    public int getAlbumCount() {
        return albums.size();
    }

    private int albumHeaderCount() {
        return albums.isEmpty() ? 0 : 1;
    }

    /** Position of the photo header, or -1 when no photo matched. */
    private int imageHeaderPosition() {
        // Example: with 2 albums the header sits at 1 + 2 = 3. With no albums it is 0, because
        // albumHeaderCount() is then 0.
        return images.isEmpty() ? -1 : albumHeaderCount() + albums.size();
    }

    public boolean isHeaderPosition(int position) {
        // With no albums, position 0 is a header only through the second test, where the photo
        // header sits at 0.
        return (position == 0 && !albums.isEmpty()) || position == imageHeaderPosition();
    }

    public boolean isAlbumPosition(int position) {
        return !albums.isEmpty() && position > 0 && position <= albums.size();
    }

    @Override
    public int getItemCount() {
        // Example: 2 albums and 3 photos give 1 + 2 + 1 + 3 = 7 rows. No albums and 3 photos give
        // 4 rows. No results at all give 0.
        return albumHeaderCount() + albums.size() + (images.isEmpty() ? 0 : 1 + images.size());
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : isAlbumPosition(position) ? TYPE_ALBUM : TYPE_IMAGE;
    }

    /**
     * Album select mode takes precedence. Otherwise photo select mode is switched on even for
     * selected == false, so a clear-all also shows the check marks.
     */
    public void selectAll(boolean selected) {
        // An empty list rather than null is passed to clear the album selection.
        if (albumSelector.isSelectMode()) {
            albumSelector.selectGroups(selected ? albums : new ArrayList<GroupEntity>());
        } else {
            imageSelection.setSelectMode(true);
            imageSelection.updateSelection(images, selected);
        }
        refreshSelectedItems();
    }

    /** Refreshes only the check marks of the rows. */
    public void refreshSelectedItems() {
        // The "check" payload sends every row through the payload overload of onBindViewHolder,
        // which redraws only the check marks and reloads no thumbnails.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void exitImageSelectMode() {
        // Turning the mode off hides the check marks on the next refresh; this method does not
        // clear the selected set itself.
        imageSelection.setSelectMode(false);
        refreshSelectedItems();
    }

    public void exitAlbumSelectMode() {
        albumSelector.setSelectMode(false);
        refreshSelectedItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.layout_image_item_header, parent, false));
        } else if (viewType == TYPE_ALBUM) {
            return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_album_grid, parent, false));
        }
        return new ImageHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Album rows start at 1 because the album header is at 0. Photo rows are offset past the
        // photo header: with the header at 3, position 4 is photo index 0.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(position == imageHeaderPosition());
        } else if (holder instanceof AlbumHolder) {
            ((AlbumHolder) holder).bind(albums.get(position - 1));
        } else {
            ((ImageHolder) holder).bind(images.get(position - imageHeaderPosition() - 1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. Any payload refreshes only album and photo
        // check marks, and header rows are left untouched.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (holder instanceof AlbumHolder) {
            ((AlbumHolder) holder).refreshCheckState();
        } else if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).refreshCheckState();
        }
    }

    private ImageHolder findImageHolder(int position) {
        // Looks up the list inside the sliding layout, so setSlidingSelectLayout must have been
        // called first.
        RecyclerView recyclerView = slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // The result is null for header and album rows, and for positions whose view is not
        // currently laid out.
        return holder instanceof ImageHolder ? (ImageHolder) holder : null;
    }

    @Override
    public void onSlidingBegin(int position) {
        // Outside photo select mode, or when the drag starts on a header or album, slideSelectFlag
        // keeps its previous value.
        ImageHolder holder = imageSelection.isSelectMode() ? findImageHolder(position) : null;
        if (holder != null) {
            // Example: if the drag starts on an unchecked photo, every photo it passes is checked.
            // If it starts on a checked photo, every photo it passes is unchecked.
            slideSelectFlag = !imageSelection.isSelected(holder.imageEntity);
        }
    }

    @Override
    public void onSlidingCheck(int position) {
        ImageHolder holder = imageSelection.isSelectMode() ? findImageHolder(position) : null;
        if (holder != null) {
            // The same value is applied to every photo passed, instead of toggling each one, so
            // passing a photo twice gives the same result.
            holder.check(slideSelectFlag);
        }
    }

    @Override
    public void onSlidingStart(int startPosition, int endPosition) {
    }

    @Override
    public void onSlidingEnd() {
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_header_title);
        }

        void bind(boolean imageHeader) {
            // The photo header is recognised by its position, and every other header is the album
            // header.
            title.setText(imageHeader ? R.string.picture : R.string.albums);
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView cover;
        final TextView title;
        final TextView count;
        final ColorImageView checked;
        GroupEntity group;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_item_image);
            title = itemView.findViewById(R.id.album_item_title);
            count = itemView.findViewById(R.id.album_item_count);
            checked = itemView.findViewById(R.id.album_item_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.album_item_checked_bg));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(GroupEntity group) {
            this.group = group;
            // The bind refreshes the check mark last, because a recycled holder still shows the
            // previous row's check state.
            ImageLoader.loadAlbumCover(activity, group, cover);
            title.setText(group.getName());
            count.setText(activity.getString(R.string.integer_format, group.getCount()));
            refreshCheckState();
        }

        void refreshCheckState() {
            checked.setVisibility(albumSelector.isSelectMode() ? View.VISIBLE : View.GONE);
            checked.setSelected(albumSelector.isSelected(group));
        }

        @Override
        public void onClick(View v) {
            // While photos are being selected an album tap does nothing, so the two selections
            // never mix.
            if (albumSelector.isSelectMode()) {
                albumSelector.setSelected(group, !albumSelector.isSelected(group));
                refreshCheckState();
            } else if (!imageSelection.isSelectMode()) {
                // The event is posted before the album is opened so that the search screen can
                // store its text in the history.
                EventBus.getDefault().post(new SearchTextSaveEvent());
                AlbumImageActivity.openAlbum(activity, group);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Album select mode starts only while neither mode is on, which keeps the two modes
            // apart.
            if (!albumSelector.isSelectMode() && !imageSelection.isSelectMode()) {
                albumSelector.setSelectMode(true);
                albumSelector.setSelected(group, true);
                refreshSelectedItems();
            }
            // Always true, so the long press is consumed and no click follows it.
            return true;
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView image;
        final ColorImageView checked;
        final LinearLayout videoMark;
        final TextView videoTime;
        ImageEntity imageEntity;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image_view);
            checked = itemView.findViewById(R.id.item_image_select);
            checked.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));
            videoMark = itemView.findViewById(R.id.item_image_mark_view);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);
            // Tapping the check mark itself runs the same onClick as tapping the cell.
            checked.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(ImageEntity imageEntity) {
            this.imageEntity = imageEntity;
            ImageLoader.loadImage(activity, imageEntity, image);
            // Anything that is not an image gets the duration overlay; a photo hides it, because
            // holders are recycled between photos and videos.
            if (!imageEntity.isImage()) {
                videoTime.setText(DateRanges.formatDuration(imageEntity.getDuration()));
                videoMark.setVisibility(View.VISIBLE);
            } else {
                videoMark.setVisibility(View.GONE);
            }
            refreshCheckState();
        }

        void refreshCheckState() {
            checked.setVisibility(imageSelection.isSelectMode() ? View.VISIBLE : View.GONE);
            checked.setSelected(imageSelection.isSelected(imageEntity));
        }

        void check(boolean selected) {
            imageSelection.setSelectedImage(imageEntity, selected);
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            if (imageSelection.isSelectMode()) {
                check(!imageSelection.isSelected(imageEntity));
            } else if (!albumSelector.isSelectMode()) {
                EventBus.getDefault().post(new SearchTextSaveEvent());
                // The preview gets the whole result list and the index of this photo. indexOf
                // compares paths, so it finds the first entry with the same file.
                PhotoPreviewActivity.openPreviewActivity(activity, images, images.indexOf(imageEntity), groupEntity, false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Photo select mode starts only while album select mode is off. The first photo is
            // checked, and then all rows are redrawn so that every check mark appears.
            if (!imageSelection.isSelectMode() && !albumSelector.isSelectMode()) {
                imageSelection.setSelectMode(true);
                imageSelection.setSelectedImage(imageEntity, true);
                refreshSelectedItems();
            }
            return true;
        }
    }
}
