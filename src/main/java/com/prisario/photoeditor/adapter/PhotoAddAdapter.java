/*
 * Every cell is built in code from three stacked layers: a cropped thumbnail, a full-size
 * translucent count overlay and a 24dp delete icon in the top end corner. The camera cell at index
 * 0 shifts the album by one, so photo i sits at adapter position i + 1. The count and delete icon
 * are visible only when the callback reports a count above 0. Each holder remembers the photo it
 * was bound to, so both kinds of tap pass it back with the adapter position.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.GlideImageLoader;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The photo grid of the editors' add menus. Position 0 is the camera entry, then the album's
 * photos; a photo already in the editor shows how often it is used and a delete button. The open
 * type is the menu's mode (add or replace), kept here for the menu.
 */
public class PhotoAddAdapter extends RecyclerView.Adapter<PhotoAddAdapter.PhotoHolder> {

    private final Activity activity;
    private final PhotoAddCallback callback;
    /**
     * Null until setPhotos; the camera cell still counts, so the grid always has at least one
     * item.
     */
    private List<Photo> photos;
    /**
     * Only stored and returned; binding and clicks in this adapter never read it.
     */
    private int openType;

    public PhotoAddAdapter(Activity activity, PhotoAddCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public interface PhotoAddCallback {

        /** How many times the photo is in the editor now; 0 when not. */
        int getSelectCount(Photo photo);

        /** Index 0 is the camera entry; photo is then null. */
        void onPhotoClick(int index, Photo photo);

        void onPhotoDelete(int index, Photo photo);
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    /** Redraws the use counts after the editor's photos changed. */
    public void notifySelectChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        // For example, with 3 photos the count is 4, and positions 1 to 3 map to photos 0 to 2.
        return (photos == null ? 0 : photos.size()) + 1;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout layout = new FrameLayout(activity);
        // The cell height is a quarter of the screen width, while its width follows the grid's
        // column.
        int size = ScreenUtil.getScreenWidth(activity) / 4;
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView thumb = new ImageView(activity);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView count = new TextView(activity);
        count.setTextColor(Color.WHITE);
        // Half-transparent black that dims a photo already in use beneath its count.
        count.setBackgroundColor(0x80000000);
        count.setGravity(Gravity.CENTER);
        layout.addView(count, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView delete = new ImageView(activity);
        delete.setImageResource(R.drawable.icon_delete);
        int deleteSize = DensityUtils.dp2px(activity, 24);
        layout.addView(delete, new FrameLayout.LayoutParams(deleteSize, deleteSize, Gravity.TOP | Gravity.END));
        return new PhotoHolder(layout, thumb, count, delete);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        if (position == 0) {
            // Cleared so a recycled holder does not pass its earlier photo to a camera click.
            holder.photo = null;
            holder.thumb.setScaleType(ImageView.ScaleType.CENTER);
            holder.thumb.setImageResource(R.drawable.home_camera);
            holder.count.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            return;
        }
        // Subtracting one undoes the camera cell's offset.
        holder.photo = photos.get(position - 1);
        holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideImageLoader.loadThumbnail(activity, holder.photo.getPath(), holder.thumb);
        int selectCount = callback.getSelectCount(holder.photo);
        // Count and delete icon are shown or hidden on every bind, so recycled cells never keep
        // another photo's state.
        holder.count.setVisibility(selectCount > 0 ? View.VISIBLE : View.GONE);
        holder.count.setText(String.valueOf(selectCount));
        holder.delete.setVisibility(selectCount > 0 ? View.VISIBLE : View.GONE);
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView thumb;
        private final TextView count;
        private final ImageView delete;
        private Photo photo;

        PhotoHolder(View view, ImageView thumb, TextView count, ImageView delete) {
            super(view);
            this.thumb = thumb;
            this.count = count;
            this.delete = delete;
            view.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The delete icon has its own click listener, so a tap on it arrives here with v ==
            // delete and is not also reported as a photo click.
            if (v == delete) {
                callback.onPhotoDelete(getAdapterPosition(), photo);
            } else {
                // Both callbacks get the adapter position, which includes the camera offset, and
                // the bound photo, which is null for the camera cell.
                callback.onPhotoClick(getAdapterPosition(), photo);
            }
        }
    }
}
