/*
 * Shows one named group of sticker images as a horizontal list in the three-level panel and adds a
 * tapped sticker to the StickerView. The constructor inflates the panel, sets the group name as
 * its title, and binds an adapter over mFilePaths. attach hands the panel to
 * ThreeLevelCollageView.showView. Tapping a thumbnail loads the full image through Glide and adds
 * it as a DrawableSticker once loading finishes, unless seven or more stickers are already
 * present. The cancel button routes through the activity's back handling.
 */
package com.prisario.photoeditor.ui.collage;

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
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.PhotoUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class StickerGroupView implements View.OnClickListener {

    private GridCollageActivity mActivity;
    private View mView;
    /**
     * Image paths read by both the adapter and the holders; adapter positions index into it
     * directly, so its order is the display order.
     */
    private List<String> mFilePaths;
    private StickerView mStickerView;

    public StickerGroupView(GridCollageActivity activity, StickerView stickerView, List<String> list, String name) {
        mActivity = activity;
        mStickerView = stickerView;
        mFilePaths = list;
        mView = activity.getLayoutInflater().inflate(R.layout.sticker_group, null);
        // consume touches so they don't reach the views underneath
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TextView title = mView.findViewById(R.id.group_name);
        title.setText(name);
        RecyclerView recyclerView = mView.findViewById(R.id.sticker_recyclerview);
        // Item spacing comes from a dimension resource, already in pixels.
        int space = mActivity.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_space);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new StickerAdapter());
        mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    public void attach(ThreeLevelCollageView rightSheet) {
        rightSheet.showView(mView);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button registers this listener; closing the panel is left to the
        // activity's back handling.
        mActivity.onBackPressed();
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {
        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerHolder(LayoutInflater.from(mActivity).inflate(R.layout.sticker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return mFilePaths.size();
        }
    }

    private class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mThumb;

        public StickerHolder(View inflate) {
            super(inflate);
            mThumb = inflate.findViewById(R.id.sticker_item_thumb);
            inflate.setOnClickListener(this);
        }

        public void bind(int position) {
            // Each row loads its thumbnail from the path at its own position.
            ImageLoadUtils.loadImageWithError(mActivity, mFilePaths.get(position), mThumb);
        }

        @Override
        public void onClick(View v) {
            // Caps stickers at seven: with 7 already present only the tip is shown, with 6 one
            // more is loaded.
            if (mStickerView.getStickerCount() >= 7) {
                PhotoUtils.showStickerTips(mActivity);
            } else {
                // Loading is asynchronous, so the sticker is added in onResourceReady after the
                // image arrives, not during the click.
                Glide.with(mActivity)
                        .asDrawable()
                        .load(mFilePaths.get(getAdapterPosition()))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                mStickerView.addSticker(new DrawableSticker(resource));
                            }
                        });
            }
        }
    }
}
