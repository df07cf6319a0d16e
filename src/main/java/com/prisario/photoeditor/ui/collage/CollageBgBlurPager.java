/*
 * Lets the user pick a picture to use as the collage background and tune it with a seek bar. The
 * list's first tile opens the picture selector and the remaining tiles show the activity's stored
 * background pictures. Choosing a tile, or calling applyImagePath after a selection, loads the
 * picture through GlideImageLoader into a BackgroundBitmapTarget for the parent view and records
 * its path there. The seek bar's progress is passed into every load, and releasing the seek bar
 * reloads the current picture when the background is a bitmap.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;

import java.util.ArrayList;
import java.util.List;

public class CollageBgBlurPager extends BasePager implements SeekBarChangeListener {
    private CollageActivity activity;
    private CollageParentView parentView;
    private CollageBgMenu bgMenu;
    private BgBlurAdapter adapter;
    private CustomSeekBar seekBar;

    /**
     * Only delegates to BasePager.
     */
    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    public CollageBgBlurPager(CollageActivity activity, CollageParentView parentView, CollageBgMenu bgMenu) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        this.bgMenu = bgMenu;
        initView();
    }

    public void applyImagePath(String path) {
        // The current seek bar progress goes into the load, so a new picture opens at the setting
        // already shown; storing the path on the parent view lets tiles and later seek bar
        // releases compare against it.
        GlideImageLoader.loadRoundedBitmap(activity, seekBar.getProgress(), path, new BackgroundBitmapTarget(parentView));
        parentView.setImagePath(path);
        // Reloads the tiles from the activity's picture list and repaints the selection marker.
        adapter.reloadPictures();
        setSeekBarVisible(true);
    }

    public void setSeekBarVisible(boolean visible) {
        seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.i_background_more_blur, null);
        RecyclerView recyclerView = (RecyclerView) mContentView.findViewById(ViewIds.lower_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int space = DensityUtils.dp2px(activity, 4.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false));
        adapter = new BgBlurAdapter();
        recyclerView.setAdapter(adapter);
        // The seek bar is looked up in the activity layout, not in this pager's content view.
        seekBar = (CustomSeekBar) activity.findViewById(ViewIds.upper_seekbar_blur);
        seekBar.setOnSeekBarChangeListener(this);
        adapter.reloadPictures();
    }

    /**
     * Dragging does nothing here; the picture is reloaded only when the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean bool) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Object object = parentView.getBgObject();
        // Skips the reload when the background object is not a Bitmap, or when no image path is
        // recorded.
        if (!(object instanceof Bitmap)) {
            return;
        }
        String path = parentView.getImagePath();
        if (!TextUtils.isEmpty(path)) {
            GlideImageLoader.loadRoundedBitmap(activity, seekBar.getProgress(), path, new BackgroundBitmapTarget(parentView));
        }
    }

    @Override
    public void refreshData() {
        // BgBlurAdapter does not handle the "check" payload, so RecyclerView falls back to a full
        // bind of every tile, which also refreshes each selection marker.
        adapter.notifyCheckChanged();
    }

    private class BgBlurAdapter extends RecyclerView.Adapter<BgBlurHolder> {
        private List<String> imagePaths = new ArrayList<>();

        BgBlurAdapter() {
        }

        @Override
        public int getItemCount() {
            // One extra slot for the add tile at position 0: with three stored paths there are
            // four items, and position 2 shows imagePaths.get(1).
            return (imagePaths != null) ? imagePaths.size() + 1 : 1;
        }

        @Override
        public BgBlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BgBlurHolder(activity.getLayoutInflater().inflate(LayoutIds.i_background_more_blur_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BgBlurHolder holder, int position) {
            // Position 0 binds null, which bind treats as the add tile.
            holder.bind(position > 0 ? imagePaths.get(position - 1) : null);
        }

        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void reloadPictures() {
            imagePaths.clear();
            imagePaths.addAll(activity.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }
    }

    class BgBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView mImageIcon;
        AppCompatImageView mProgressIcon;
        private String imagePath;

        BgBlurHolder(View itemView) {
            super(itemView);
            mImageIcon = (AppCompatImageView) itemView.findViewById(ViewIds.background_more_blur_image_icon);
            mProgressIcon = (AppCompatImageView) itemView.findViewById(ViewIds.background_more_blur_image_progress);
            itemView.setOnClickListener(this);
        }

        public void bind(String imagePath) {
            this.imagePath = imagePath;
            // The add tile shows a padded icon over a dark background; clearImage runs before the
            // icon is set because holders are reused for thumbnail tiles.
            if (imagePath == null) {
                int margin = DensityUtils.dp2px(activity, 13.0F);
                mImageIcon.setPadding(margin, margin, margin, margin);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(activity.getResources().getColor(ColorRes.lib_light_black));
                GlideImageLoader.clearImage(activity, mImageIcon);
                mImageIcon.setImageResource(DrawableIds.lib_more_add_picture);
            } else {
                // Picture tiles undo the add tile's padding and background before loading the
                // thumbnail, since a holder can switch between both kinds.
                mImageIcon.setPadding(0, 0, 0, 0);
                mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageIcon.setBackground(null);
                GlideImageLoader.loadThumbnail(activity, imagePath, mImageIcon);
            }
            refreshState();
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == 0) {
                // Opens the selector for a single picture; the request code and type numbers are
                // passed as given.
                PictureSelectActivity.openActivity(activity, 51, new PhotoSelectParams().setMaxCount(1).setType(6).setPhotoSelectListener(new PhotoSelectListener()));
            } else {
                // Tapping the picture already in use only shows the seek bar, with no reload.
                if (this.imagePath.equals(CollageBgBlurPager.this.parentView.getImagePath())) {
                    setSeekBarVisible(true);
                    return;
                }
                // Applies the tapped picture with the current seek bar progress, records its path,
                // repaints all tiles so the marker moves, and tells the menu a blur picture was
                // chosen.
                GlideImageLoader.loadRoundedBitmap(CollageBgBlurPager.this.activity, seekBar.getProgress(), this.imagePath, new BackgroundBitmapTarget(CollageBgBlurPager.this.parentView));
                CollageBgBlurPager.this.parentView.setImagePath(this.imagePath);
                adapter.notifyCheckChanged();
                setSeekBarVisible(true);
                bgMenu.onBlurPictureSelected();
            }
        }

        public void refreshState() {
            // The marker shows only on the tile whose path equals the parent view's path; the add
            // tile's null path never matches.
            mProgressIcon.setVisibility((imagePath != null && imagePath.equals(parentView.getImagePath())) ? View.VISIBLE : View.GONE);
        }
    }
}
