/*
 * Shows a horizontal strip of saved pictures that can become the freestyle canvas background, with
 * a leading slot that opens the picture picker. Row 0 is always the add slot, and row n shows the
 * path at index n-1 of the list fetched from the activity. Choosing a picture, or finishing a drag
 * on the seek bar, loads that picture through GlideImageLoader with the current seek bar progress
 * into a BackgroundBitmapTarget bound to the FreeStyleView. The path is also stored on the view,
 * and each row compares itself against it to show its marker. The seek bar belongs to the activity
 * layout, not to this pager's content view.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;

import java.util.ArrayList;
import java.util.List;

import decoration.SpacingItemDecoration;

public class FreestyleBgBlurPager extends BasePager implements SeekBarChangeListener {

    private BlurAdapter adapter;
    private FreestyleBgMenu bgMenu;
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private CustomSeekBar seekBar;

    public FreestyleBgBlurPager(FreestyleActivity activity, FreeStyleView freeStyleView,
                                FreestyleBgMenu bgMenu) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.bgMenu = bgMenu;
        initView();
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
     * Applies a path chosen outside this list, then refreshes the rows from the activity's current
     * list; the rebind checks each row's marker against the newly stored path.
     */
    public void applyImagePath(String imagePath) {
        GlideImageLoader.loadRoundedBitmap(activity, seekBar.getProgress(), imagePath,
                new BackgroundBitmapTarget(freeStyleView));
        freeStyleView.setImagePath(imagePath);
        adapter.reloadPictures();
        setSeekBarVisible(true);
    }

    public void setSeekBarVisible(boolean visible) {
        seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.freestyleBgBlurPager, null);
        RecyclerView recyclerView = (RecyclerView) mContentView.findViewById(ResourceIds2.blurRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
        recyclerView.setAdapter(adapter = new BlurAdapter());
        // Looked up on the activity rather than on mContentView, so the activity's layout must
        // already be set before this pager is built.
        seekBar = (CustomSeekBar) activity.findViewById(ResourceIds2.blurSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        adapter.reloadPictures();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Re-renders only when the current background is a bitmap, using the final progress. While
        // a color, drawable or shader background is shown, moving the slider changes nothing.
        if (freeStyleView.getBgObject() instanceof Bitmap) {
            String imagePath = freeStyleView.getImagePath();
            // A null or empty stored path leaves the background as it is.
            if (!TextUtils.isEmpty(imagePath)) {
                GlideImageLoader.loadRoundedBitmap(activity, seekBar.getProgress(), imagePath,
                        new BackgroundBitmapTarget(freeStyleView));
            }
        }
    }

    @Override
    public void refreshData() {
        adapter.updateCheckState();
    }

    /**
     * The adapter puts one extra row in front of the paths, so the count is paths.size() + 1; for
     * example, three saved pictures give four rows.
     */
    private class BlurAdapter extends RecyclerView.Adapter<BgBlurHolder> {

        private List<String> paths = new ArrayList<>();

        @Override
        public int getItemCount() {
            return paths != null ? paths.size() + 1 : 1;
        }

        @Override
        public void onBindViewHolder(BgBlurHolder blurHolder, int pos) {
            blurHolder.bind(pos > 0 ? paths.get(pos - 1) : null);
        }

        @Override
        public BgBlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BgBlurHolder(activity.getLayoutInflater().inflate(LayoutIds.itemBgBlur, parent, false));
        }

        /**
         * Passes a payload, but no payload-aware bind is overridden, so RecyclerView falls back to
         * the full onBindViewHolder and every row rebinds and recomputes its marker.
         */
        private void updateCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        /**
         * Refills the same list instance the adapter reads from, rather than replacing it, then
         * redraws every row.
         */
        public void reloadPictures() {
            paths.clear();
            paths.addAll(activity.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }
    }

    /**
     * Row holder. imagePath is null for the add slot and holds the row's picture path otherwise.
     */
    class BgBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView mImageIcon, mProgressIcon;
        private String imagePath;

        BgBlurHolder(View view) {
            super(view);
            mImageIcon = (AppCompatImageView) view.findViewById(ResourceIds2.imageIcon);
            mProgressIcon = (AppCompatImageView) view.findViewById(ResourceIds2.progressIcon);
            view.setOnClickListener(this);
        }

        /**
         * Holders are recycled between the add slot and picture rows, so both branches set
         * padding, scale type and background explicitly instead of relying on the inflated
         * defaults.
         */
        public void bind(String imagePath) {
            this.imagePath = imagePath;
            if (imagePath == null) {
                int padding = DensityUtils.dp2px(activity, 13.0f);
                mImageIcon.setPadding(padding, padding, padding, padding);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(activity.getResources().getColor(ColorRes.addItemBackground));
                // Clears whatever image this recycled view last held before the add icon is set.
                GlideImageLoader.clearImage(activity, mImageIcon);
                mImageIcon.setImageResource(ResourceIds.iconAddPicture);
            } else {
                mImageIcon.setPadding(0, 0, 0, 0);
                mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageIcon.setBackground(null);
                GlideImageLoader.loadThumbnail(activity, this.imagePath, mImageIcon);
            }
            refreshState();
        }

        @Override
        public void onClick(View view) {
            // Uses the live adapter position to detect the add slot; it opens the picker with
            // request code 51, at most one photo, and type 6.
            if (getAdapterPosition() == 0) {
                PictureSelectActivity.openActivity(activity, 51, new PhotoSelectParams().setMaxCount(1).setType(6).setPhotoSelectListener(new PhotoSelectListener()));
            } else {
                // Tapping the picture already in use only shows the seek bar again, without
                // reloading it.
                if (imagePath.equals(freeStyleView.getImagePath())) {
                    setSeekBarVisible(true);
                } else {
                    GlideImageLoader.loadRoundedBitmap(activity, seekBar.getProgress(), imagePath,
                            new BackgroundBitmapTarget(freeStyleView));
                    freeStyleView.setImagePath(imagePath);
                    adapter.updateCheckState();
                    setSeekBarVisible(true);
                    // After a picture is applied, the selection in the background menu is cleared.
                    bgMenu.clearSelection();
                }
            }
        }

        /**
         * The marker shows only on the row whose path equals the view's current path, so the add
         * slot never shows it.
         */
        public void refreshState() {
            mProgressIcon.setVisibility(imagePath != null && imagePath.equals(freeStyleView.getImagePath()) ? View.VISIBLE : View.GONE);
        }
    }
}
