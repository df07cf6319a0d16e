package com.prisario.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.List;

import app.media.gallery.core.data.image.ImageLoader;
import helper.CollageSelector;
import photo.selfie.beauty.candy.camera.R;

/**
 * A photo grid of the collage picker. A tap adds the photo to the selection, the corner icon
 * opens the preview; photos already selected carry a mark.
 */
public class CollageImageAdapter extends RecyclerView.Adapter<CollageImageAdapter.ImageHolder> {

    private final CollageSelectActivity mActivity;
    private final CollageSelector mSelector;
    private List<ImageEntity> mImages;

    public CollageImageAdapter(CollageSelectActivity activity, CollageSelector selector) {
        mActivity = activity;
        mSelector = selector;
    }

    public void setImages(List<ImageEntity> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    /** Redraws the selection marks only. */
    public void refresh() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(mActivity.getLayoutInflater().inflate(R.layout.item_collage_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position, @NonNull List<Object> payloads) {
        ImageEntity image = mImages.get(position);
        if (payloads.isEmpty()) ImageLoader.loadImage(mActivity, image, holder.image);
        holder.mark.setVisibility(mSelector.getSelected().contains(image) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        View mark;
        View preview;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image_view);
            mark = itemView.findViewById(R.id.item_image_select);
            preview = itemView.findViewById(R.id.preview);
            itemView.setOnClickListener(this);
            preview.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == preview) {
                mActivity.expandPhoto(mImages, getAdapterPosition());
            } else {
                mActivity.addPhoto(mImages.get(getAdapterPosition()));
            }
        }
    }
}
