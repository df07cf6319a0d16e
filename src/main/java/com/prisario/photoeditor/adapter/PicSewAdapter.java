/*
 * Shows photos at a fixed item width, each sized by its own aspect ratio and rotation, with an
 * optional border and a highlighted selected item; a tap asks the activity to open its edit
 * window. The photo list is stored, not copied, so moveItem's swaps change the caller's list.
 * setPhotos, updatePhotoAt and insertPhotos replace the list and notify the change. Payload 2
 * reloads one image without rebinding its size.
 */
package com.prisario.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.entity.PicSewPhoto;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PicSewAdapter extends DraggableAdapter {

    private PicsewActivity activity;
    private ArrayList<PicSewPhoto> photos;
    private boolean borderEnabled;
    /**
     * -1 means no item is selected. Changing it does not notify, so callers have to redraw the
     * affected items themselves.
     */
    private int selectedPosition;
    private int itemWidth;
    private int borderWidth;

    @Override
    public PicSewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicSewHolder(LayoutInflater.from(activity).inflate(R.layout.pic_sew_main_item, parent, false));
    }

    public PicSewAdapter(PicsewActivity activity, ArrayList<PicSewPhoto> photos) {
        this.activity = activity;
        this.photos = photos;
        // Full width of an item; bind subtracts the border from both sides of it.
        itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.pic_sew_recycler_view_width);
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PicSewHolder picSewHolder = (PicSewHolder) holder;
        picSewHolder.bind(photos.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // payload 1 refreshes the selection frame, payload 2 reloads the image
            int updateType = (int) payloads.get(0);
            if (updateType == 1) {
                ((PicSewHolder) holder).updateFrame();
            } else if (updateType == 2) {
                ((PicSewHolder) holder).updateImage(photos.get(position));
            }
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        // Does not redraw; the new width shows at the next bind.
        this.borderWidth = borderWidth;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Out-of-range positions are ignored.
        if (fromPosition < 0 || fromPosition >= getItemCount() || toPosition < 0 || toPosition >= getItemCount()) {
            return;
        }
        // The two entries are swapped, not shifted, and the activity is told that a save prompt is
        // now needed.
        PicSewPhoto photo = photos.get(fromPosition);
        photos.set(fromPosition, photos.get(toPosition));
        photos.set(toPosition, photo);
        notifyItemMoved(fromPosition, toPosition);
        activity.setNeedPopSaveDialog(true);
    }

    public void setBorderEnabled(boolean enabled) {
        borderEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setPhotos(ArrayList<PicSewPhoto> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public ArrayList<PicSewPhoto> getPhotos() {
        return photos;
    }

    public void updatePhotoAt(ArrayList<PicSewPhoto> photos, int position, boolean updateImage) {
        this.photos = photos;
        // Payload 2 only reloads the image in onBindViewHolder; otherwise the item is fully
        // rebound, including its size.
        if (updateImage) {
            notifyItemChanged(position, 2);
        } else {
            notifyItemChanged(position);
        }
    }

    public void insertPhotos(ArrayList<PicSewPhoto> photos, int insertPosition) {
        this.photos = photos;
        // Reports a single inserted item at insertPosition.
        notifyItemInserted(insertPosition);
    }

    public class PicSewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mImageView;

        public PicSewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(this);
        }

        public void bind(PicSewPhoto photo) {
            // Example: an itemWidth of 300 with a border of 10 gives a width of 300 - 20 = 280.
            int borderSize = borderEnabled ? (2 * borderWidth) : 0;

            int width = itemWidth - borderSize;
            int height;

            // At 0 or 180 degrees the height keeps the source ratio, so a 1000x2000 photo at width
            // 280 gets 2000 * 280 / 1000 = 560. At 90 or 270 degrees the sides swap, giving 1000 *
            // 280 / 2000 = 140. Integer division drops any fraction.
            boolean isVertical = photo.getRotationDegrees() % 180 == 0;
            if (isVertical) {
                height = (photo.getResHeight() * width) / photo.getResWidth();
            } else {
                height = (photo.getResWidth() * width) / photo.getResHeight();
            }
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;

            updateImage(photo);
            updateFrame();
        }

        @Override
        public void onClick(View v) {
            activity.popupEditWindow(getAdapterPosition());
        }


        /**
         * Uses the border drawable as the foreground only when this item's position equals
         * selectedPosition, and clears it otherwise. The item's root view must be a FrameLayout
         * for the cast to work.
         */
        void updateFrame() {
            ((FrameLayout) itemView).setForeground(selectedPosition == getAdapterPosition() ? ContextCompat.getDrawable(activity, R.drawable.selector_border) : null);
        }

        public void updateImage(PicSewPhoto photo) {
            // The current drawable is used as the placeholder, so a reload keeps showing the old
            // picture until the new one is ready. Only source data is disk-cached, and the photo's
            // transformation is applied on each load.
            Glide.with(activity)
                    .load(photo.getPath())
                    .skipMemoryCache(false)
                    .placeholder(mImageView.getDrawable())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(photo.getTransformation())
                    .into(mImageView);
        }
    }
}
