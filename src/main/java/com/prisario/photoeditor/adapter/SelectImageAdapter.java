/*
 * Shows the photos already selected, in selection order, with a delete button on each and a lifted
 * look while one is dragged. It reads the live list from SelectionManager, so removals and moves
 * there change what it binds.
 */
package com.prisario.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.recycler.reorder.DraggableItem;
import com.prisario.photoeditor.utils.ImageLoadUtils;

import java.io.File;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.SelectImageHolder> {

    private PictureSelectActivity activity;
    private List<Photo> photos;
    private SelectionManager selectionManager;

    public SelectImageAdapter(PictureSelectActivity activity, SelectionManager selectionManager) {
        this.activity = activity;
        this.selectionManager = selectionManager;
        // The same list object that SelectionManager holds, not a copy.
        this.photos = selectionManager.getPhotos();
    }

    class SelectImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DraggableItem {

        private final ImageView mSelectedImageView;

        public SelectImageHolder(View view) {
            super(view);
            mSelectedImageView = view.findViewById(R.id.selected_image);
            // Only the delete button listens for clicks; the item itself does not.
            view.findViewById(R.id.delete_select_image).setOnClickListener(this);
        }

        public void bind(int position) {
            // The photo is read from the shared list by position at bind time.
            File file = new File(photos.get(position).getPath());
            ImageLoadUtils.loadThumbnail(activity, file, mSelectedImageView, file.lastModified());
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // The position is NO_POSITION while the item is being removed or laid out, so a late
            // tap then does nothing.
            if (pos != RecyclerView.NO_POSITION) {
                selectionManager.removeAt(pos);
            }
        }

        @Override
        public void onItemDragStart() {
            // Scales to 110% around the center and fades to 80% opacity over 200 ms. Fill-after
            // holds that state until onItemDragEnd clears it.
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation se = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation al = new AlphaAnimation(1f, 0.8f);
            set.addAnimation(se);
            set.addAnimation(al);
            set.setDuration(200);
            set.setFillAfter(true);
            itemView.startAnimation(set);
        }

        @Override
        public void onItemDragEnd() {
            itemView.clearAnimation();
        }
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public void onBindViewHolder(SelectImageHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public SelectImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectImageHolder(LayoutInflater.from(activity).inflate(R.layout.selected_image_item, parent, false));
    }
}
