/*
 * Shows one thumbnail per image path, loading each through ImageLoadUtils and marking the row
 * selected when its index equals the listener's position. A tap hands index and path to the
 * listener, then rebinds every row so the old and the new selection both redraw.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.utils.ImageLoadUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Thumbnails of background pictures; the listener tells which one is selected and hears taps.
 */
public class BgImageAdapter extends RecyclerView.Adapter<BgImageAdapter.ImageHolder> {

    public interface ImageSelectListener {
        int getSelectedPosition();

        void onItemSelected(int position, String imagePath);
    }

    private final Activity activity;
    private final List<String> paths;
    private final ImageSelectListener listener;

    public BgImageAdapter(Activity activity, List<String> paths, ImageSelectListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty row instead of failing; the list is held by reference and
        // read again on each bind and tap.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_bg_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        ImageLoadUtils.loadImage(activity, paths.get(position), holder.thumb);
        // The selected state is set on every bind so a recycled row does not keep another
        // position's state.
        holder.itemView.setSelected(position == listener.getSelectedPosition());
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumb;

        ImageHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.bg_image_thumb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (negative) while the row is being removed or
            // a layout is pending; such taps are ignored.
            if (position >= 0) {
                listener.onItemSelected(position, paths.get(position));
                notifyDataSetChanged();
            }
        }
    }
}
