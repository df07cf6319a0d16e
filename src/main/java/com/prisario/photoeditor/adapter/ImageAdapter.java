/*
 * Shows the current album's photos as a grid whose badges count how often each path appears in the
 * SelectionManager. A tap on the expand icon hands the whole list and the position to the
 * activity; a tap elsewhere asks the activity to add that path. After the selection changes,
 * refreshAllCheckStates redraws only the badges through a payload.
 */
package com.prisario.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.photoeditor.utils.ImageLoadUtils;

import java.io.File;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private PictureSelectActivity activity;
    private List<OriginalPhoto> photos;
    /**
     * Only read here: each badge is derived from its list by path.
     */
    private SelectionManager selectionManager;

    public ImageAdapter(PictureSelectActivity activity, SelectionManager selectionManager) {
        this.activity = activity;
        this.selectionManager = selectionManager;
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mSelectImage;
        private FrameLayout selectLayout;
        private TextView tvSelectSize;

        public ImageHolder(View view) {
            super(view);
            mSelectImage = view.findViewById(R.id.select_image);
            selectLayout = view.findViewById(R.id.select_layout);
            tvSelectSize = view.findViewById(R.id.tv_select_size);
            view.findViewById(R.id.expand_icon).setOnClickListener(this);
            view.setOnClickListener(this);
        }

        /**
         * Path of the bound photo, kept so refreshCheckState can recount without looking up the
         * list.
         */
        private String path;

        public void bind(String path) {
            this.path = path;
            File file = new File(path);
            ImageLoadUtils.loadThumbnail(activity, file, mSelectImage, file.lastModified());
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.expand_icon) {
                activity.notifyExpandImage(photos, getAdapterPosition());
            } else {
                activity.notifyAddPath(photos.get(getAdapterPosition()).path);
            }
        }

        public void refreshCheckState() {
            // The same path can be selected more than once, so the badge shows the number of
            // matches, for example 2, and is hidden at 0.
            int count = selectionManager.countPath(path);
            tvSelectSize.setText(String.valueOf(count));
            selectLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public void refreshAllCheckStates() {
        // The "check" payload makes the three-argument onBindViewHolder refresh only the badges,
        // without reloading thumbnails.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        holder.bind(photos.get(position).path);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, the base method does a full bind by calling the two-argument version.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState();
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.select_image_item, parent, false));
    }

    public void setPhotos(List<OriginalPhoto> photos) {
        // Kept as given; the item count stays 0 until this is called.
        this.photos = photos;
        notifyDataSetChanged();
    }
}
