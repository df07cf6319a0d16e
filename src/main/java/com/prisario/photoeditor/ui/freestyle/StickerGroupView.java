/*
 * Shows one sticker category as a titled horizontal strip of thumbnails loaded from the given file
 * paths. The strip is handed to a ThreeLevelManager for display. Tapping a thumbnail loads that
 * image as a Drawable with Glide and adds it to the StickerView as a new sticker, unless 7
 * stickers are already present, in which case a tip is shown. The cancel button defers to the
 * activity's back handling.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.PhotoUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * 贴纸分组列表
 */
public class StickerGroupView implements View.OnClickListener {
    private View mView;
    private FreestyleActivity mActivity;
    private StickerView mStickerView;
    private List<String> mFilePaths;

    public StickerGroupView(FreestyleActivity activity, StickerView stickerView, List<String> filePaths, String category) {
        mActivity = activity;
        mStickerView = stickerView;
        // Source paths for the strip. The item count and every load read this list directly.
        mFilePaths = filePaths;
        mView = activity.getLayoutInflater().inflate(R.layout.sticker_group, null);
        // Consumes touches so that they do not reach the views under the panel.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TextView groupName = mView.findViewById(R.id.group_name);
        groupName.setText(category);
        RecyclerView recyclerView = mView.findViewById(R.id.sticker_recyclerview);
        int space = activity.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_space);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new StickerAdapter());
        mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    /**
     * Hands the panel to the manager, which is responsible for displaying it.
     */
    public void attach(ThreeLevelManager topManager) {
        topManager.showView(mView);
    }

    /**
     * Only the cancel button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        mActivity.onBackPressed();
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {

        @Override
        public int getItemCount() {
            return mFilePaths.size();
        }

        @Override
        public void onBindViewHolder(StickerHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.sticker_item, parent, false);
            return new StickerHolder(v);
        }
    }

    private class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mThumb;

        StickerHolder(View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.sticker_item_thumb);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Each cell loads the thumbnail for its own path through the helper that also handles
            // the error image.
            ImageLoadUtils.loadImageWithError(mActivity, mFilePaths.get(position), mThumb);
        }

        @Override
        public void onClick(View v) {
            // At 7 or more stickers a tip is shown instead of adding another sticker.
            if (mStickerView.getStickerCount() >= 7) {
                PhotoUtils.showStickerTips(mActivity);
                return;
            }
            // The path is read at tap time through getAdapterPosition. The full image is decoded
            // without the memory cache but with the disk cache, and it arrives asynchronously.
            Glide.with(mActivity)
                    .asDrawable()
                    .load(mFilePaths.get(getAdapterPosition()))
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            // The sticker is added only after the Drawable is ready.
                            mStickerView.addSticker(new DrawableSticker(drawable));
                        }
                    });
        }
    }
}
