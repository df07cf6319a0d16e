package com.prisario.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;

import app.media.gallery.core.data.image.ImageLoader;
import helper.CollageSelector;
import photo.selfie.beauty.candy.camera.R;

/** The strip of selected photos, in collage order; each one's delete icon takes it out. */
public class CollageSelectAdapter extends RecyclerView.Adapter<CollageSelectAdapter.SelectHolder> {

    private final CollageSelectActivity mActivity;
    private final CollageSelector mSelector;

    public CollageSelectAdapter(CollageSelectActivity activity, CollageSelector selector) {
        mActivity = activity;
        mSelector = selector;
    }

    @Override
    public int getItemCount() {
        return mSelector.getSelected().size();
    }

    @NonNull
    @Override
    public SelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectHolder(mActivity.getLayoutInflater().inflate(R.layout.item_collage_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectHolder holder, int position) {
        ImageLoader.loadImage(mActivity, mSelector.getSelected().get(position), holder.image);
    }

    class SelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        SelectHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image_view);
            itemView.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) mSelector.remove(position);
        }
    }
}
