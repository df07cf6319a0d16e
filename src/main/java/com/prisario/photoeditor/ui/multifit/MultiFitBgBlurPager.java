/*
 * Picks a blurred picture background for the multi-fit screen. The list holds two fixed tiles
 * (open the picture picker, and use each photo's own blurred background) followed by picture paths
 * supplied by the activity. Picture tiles and seek bar changes load a bitmap through
 * GlideImageLoader.loadRoundedBitmap at the seek bar's current progress, store it and its path in
 * MultiFitConfigure, and ask the activity to refresh its background. The configure's
 * same-background flag decides whether a shared picture or a per-photo blur amount is in use, and
 * each tile's check mark is drawn from that state. The seek bar is found in the activity layout
 * and is shown once a blur choice is made.
 */
package com.prisario.photoeditor.ui.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

import decoration.SpacingItemDecoration;

public class MultiFitBgBlurPager extends BasePager implements SeekBarChangeListener {

    private MultiFitActivity activity;
    private BgBlurAdapter adapter;
    private CustomSeekBar seekBar;
    private MultiFitConfigure configure;
    /**
     * Told through onBlurBackgroundSelected when the per-photo tile is chosen or a picture tile
     * finishes loading.
     */
    private MultiFitBgView bgView;

    public MultiFitBgBlurPager(MultiFitActivity activity, MultiFitConfigure configure, MultiFitBgView bgView) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        this.bgView = bgView;
        this.initView();
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        super.attachToParent(viewGroup);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    /**
     * 应用模糊图片背景
     */
    public void applyImageBackground(String imagePath) {
        // The load finishes asynchronously; only when the bitmap is ready are the bitmap and path
        // stored, the background refreshed, the picture list reloaded and the seek bar shown.
        GlideImageLoader.loadRoundedBitmap(activity, seekBar.getProgress(), imagePath, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                configure.setImageBg(resource);
                configure.setImagePath(imagePath);
                activity.refreshBackground();
                adapter.reloadBackgroundPictures();
                setSeekBarVisible(true);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }


    public void setSeekBarVisible(boolean visibility) {
        seekBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 通过适配器加载本地图片
     */
    public void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.bg_blur_pager_layout, null);
        RecyclerView recyclerView = mContentView.findViewById(ResourceIds2.blur_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
        adapter = new BgBlurAdapter();
        recyclerView.setAdapter(adapter);
        // Like the adjust pager, the seek bar belongs to the activity layout rather than this
        // pager's content view.
        seekBar = activity.findViewById(ResourceIds2.blur_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // Fills the list once at creation; later reloads happen after applyImageBackground
        // succeeds.
        adapter.reloadBackgroundPictures();
    }

    /**
     * 滑动条监听
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 按新的模糊程度刷新背景
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With a shared background, a new blur level means reloading the stored picture at the new
        // progress; nothing happens if the background is not a Bitmap or no path is stored. With
        // per-photo backgrounds, only the progress is stored, and refreshBackground uses it.
        if (configure.isSameBg()) {
            // 如果是图片背景
            if (configure.getBgObject() instanceof Bitmap) {
                String uri = configure.getImagePath();
                if (!TextUtils.isEmpty(uri)) {
                    GlideImageLoader.loadRoundedBitmap(activity, seekBar.getProgress(), uri, new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // Only the bitmap is replaced here; the stored path stays the same
                            // because the picture has not changed.
                            configure.setImageBg(bitmap);
                            activity.refreshBackground();
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }
                    });
                }
            }
        } else {
            configure.setImageBlurProgress(seekBar.getProgress());
            activity.refreshBackground();
        }
    }

    @Override
    public void refreshData() {
        // Rebinds check marks from the current configure state without reloading thumbnails.
        adapter.refreshCheckState();
    }

    /**
     * 适配器
     */
    private class BgBlurAdapter extends RecyclerView.Adapter<MultiFitBgBlurPager.BgBlurHolder> {
        /**
         * Holds only picture paths; the two fixed tiles are not stored here, so list positions are
         * offset by 2.
         */
        private List<String> imagePaths = new ArrayList<>();

        BgBlurAdapter() {
        }

        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // 两个固定项 + 本地图片数据
            return imagePaths != null ? 2 + imagePaths.size() : 2;
        }

        @Override
        public void onBindViewHolder(BgBlurHolder holder, int position) {
            // Positions above 1 map to imagePaths index position minus 2, so position 4 reads
            // imagePaths[2]; the fixed tiles receive a null path.
            String path = position > 1 ? imagePaths.get(position - 2) : null;
            holder.bind(position, path);
        }

        @Override
        public BgBlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BgBlurHolder(activity.getLayoutInflater().inflate(LayoutIds.bg_blur_item_layout, parent, false));
        }

        /**
         * 加载 本地图片
         */
        public void reloadBackgroundPictures() {
            // The list is rebuilt from scratch each time, so a picture seen twice by the activity
            // appears twice here.
            imagePaths.clear();
            imagePaths.addAll(activity.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }
    }

    /**
     * 横向滑动列表每项item
     */
    class BgBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView mImageIcon;
        AppCompatImageView mProgressIcon;
        /**
         * Path bound to this row; null for the two fixed tiles.
         */
        private String imagePath;

        BgBlurHolder(final View view) {
            super(view);
            mImageIcon = view.findViewById(ResourceIds2.iv_image_icon);
            mProgressIcon = view.findViewById(ResourceIds2.iv_progress_icon);
            view.setOnClickListener(this);
        }

        public void bind(int position, String path) {
            imagePath = path;
            // Rows are recycled between fixed tiles and picture tiles, so each branch resets the
            // padding, scale type and background that the other branch sets.
            if (position == 0) {
                int distance = DensityUtils.dp2px(activity, 13.0f);
                this.mImageIcon.setPadding(distance, distance, distance, distance);
                this.mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                this.mImageIcon.setBackgroundColor(activity.getResources().getColor(ColorRes.tile_background));
                GlideImageLoader.clearImage(activity, mImageIcon);
                this.mImageIcon.setImageResource(ResourceIds.ic_blur_add);
            } else if (position == 1) {
                int distance = DensityUtils.dp2px(activity, 13.0f);
                this.mImageIcon.setPadding(distance, distance, distance, distance);
                this.mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                this.mImageIcon.setBackgroundColor(activity.getResources().getColor(ColorRes.tile_background));
                GlideImageLoader.clearImage(activity, mImageIcon);
                this.mImageIcon.setImageResource(ResourceIds.ic_blur_self);
            } else {
                this.mImageIcon.setPadding(0, 0, 0, 0);
                this.mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.mImageIcon.setBackground(null);
                GlideImageLoader.loadThumbnail(activity, this.imagePath, mImageIcon);
            }
            refreshState(position);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Ignores taps that arrive while the row has no adapter position, such as during a
            // layout change.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position == 0) {
                // 打开相册
                PictureSelectActivity.openActivity(activity, 51, new PhotoSelectParams().setMaxCount(1).setType(6).setPhotoSelectListener(
                        new PhotoSelectListener()));
            } else if (position == 1) {
                // 各图片使用自身的模糊背景
                configure.setNotSameBg();
                // Per-photo mode takes the current seek bar value as its blur amount right away,
                // so the slider and the background agree.
                configure.setImageBlurProgress(seekBar.getProgress());
                activity.refreshBackground();
                adapter.refreshCheckState();
                setSeekBarVisible(true);
                bgView.onBlurBackgroundSelected();

            } else {
                // Tapping the picture that is already the background only shows the seek bar
                // again, with no reload.
                if (imagePath.equals(configure.getImagePath())) {
                    setSeekBarVisible(true);
                } else {
                    // 加载所选图片的模糊背景
                    GlideImageLoader.loadRoundedBitmap(activity, seekBar.getProgress(), imagePath, new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            configure.setImageBg(bitmap);
                            configure.setImagePath(imagePath);
                            activity.refreshBackground();
                            adapter.refreshCheckState();
                            setSeekBarVisible(true);
                            bgView.onBlurBackgroundSelected();
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }
                    });
                }
            }
        }

        /**
         * Position 0 never shows the mark, position 1 shows it when per-photo backgrounds are
         * active, and a picture row shows it when its path equals the stored image path.
         */
        public void refreshState(int position) {
            if (position == 0) {
                mProgressIcon.setVisibility(View.GONE);
            } else if (position == 1) {
                mProgressIcon.setVisibility(configure.isSameBg() ? View.GONE : View.VISIBLE);
            } else {
                mProgressIcon.setVisibility(imagePath.equals(configure.getImagePath()) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
