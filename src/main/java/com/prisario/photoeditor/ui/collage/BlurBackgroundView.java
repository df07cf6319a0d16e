/*
 * Drives the collage's blurred-background panel, which has a horizontal list of candidate photos,
 * a blur seek bar and OK/cancel buttons. attach shows the panel and records the current background
 * object, image path and blur progress. Choosing a photo, or releasing the seek bar, writes a new
 * path and progress into the collage view and starts an asynchronous load of the blurred image
 * into it. onBackPressed puts the recorded values back when they differ from the current ones. OK
 * first overwrites the recorded values with the current ones, so that comparison finds nothing to
 * undo. Blur strength is always the seek bar progress divided by 10.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.base.ui.panel.control.BackHandler;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.image.BlurParams;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class BlurBackgroundView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BackHandler {
    private GridCollageActivity mActivity;
    private View mBgBlurLayout;
    private final AppCompatSeekBar mBlurSeekBar;
    private BackgroundBlurAdapter mBackgroundBlurAdapter;
    private JigsawModelLayout mCollageView;

    /**
     * Values captured by attach and restored by onBackPressed; the OK button replaces them with
     * the values being kept.
     */
    private Object resetBackground;
    private int resetBackgroundBlurProgress;
    private String resetBackgroundPath;

    public BlurBackgroundView(GridCollageActivity activity, JigsawModelLayout collageView) {
        mActivity = activity;
        mCollageView = collageView;
        mBgBlurLayout = activity.getLayoutInflater().inflate(R.layout.collage_bg_blur_layout, null);
        // Returning true consumes every touch on the panel, so touches do not fall through to the
        // collage beneath it.
        mBgBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgBlurLayout.findViewById(R.id.cancel_btn).setOnClickListener(BlurBackgroundView.this);
        mBgBlurLayout.findViewById(R.id.ok_btn).setOnClickListener(BlurBackgroundView.this);
        RecyclerView blurPhotoRecyclerView = mBgBlurLayout.findViewById(R.id.blur_photo_recyclerView);
        blurPhotoRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A 4 dp gap between list items, converted to pixels for the current screen density.
        int padding = DensityUtils.dp2px(activity, 4.0f);
        blurPhotoRecyclerView.addItemDecoration(new SpacingItemDecoration(padding, true, false));
        mBackgroundBlurAdapter = new BackgroundBlurAdapter();
        blurPhotoRecyclerView.setAdapter(mBackgroundBlurAdapter);

        mBlurSeekBar = mBgBlurLayout.findViewById(R.id.blur_seek_bar);
        mBlurSeekBar.setOnSeekBarChangeListener(this);
    }

    public void attach(ThreeLevelCollageView threeLevelCollageView) {
        threeLevelCollageView.showViewWithCallback(this, mBgBlurLayout);

        // Bitmap backgrounds pass through Bitmap.createBitmap before being held for a later
        // restore.
        resetBackground = mCollageView.getBackgroundObj();
        if (resetBackground instanceof Bitmap) {
            resetBackground = Bitmap.createBitmap((Bitmap) resetBackground);
        }
        resetBackgroundPath = mCollageView.getBackgroundImagePath();
        resetBackgroundBlurProgress = mCollageView.getBackgroundBlurProgress();
        // The seek bar starts at the collage's current blur progress, and the list is refilled
        // from the activity each time the panel is shown.
        mBlurSeekBar.setProgress(resetBackgroundBlurProgress);
        mBackgroundBlurAdapter.loadPictures();
    }

    @Override
    public void onBackPressed() {
        // Restores only when the path or blur progress has changed since attach or the last OK.
        // The background object is put back along with them, and the seek bar is moved to match.
        if (!resetBackgroundPath.equals(mCollageView.getBackgroundImagePath())
                || resetBackgroundBlurProgress != mCollageView.getBackgroundBlurProgress()) {
            mCollageView.setBackgroundObj(resetBackground);
            mCollageView.setBackgroundImagePath(resetBackgroundPath);
            mCollageView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
            mBlurSeekBar.setProgress(resetBackgroundBlurProgress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel changes nothing here and only falls through to the activity back press below.
            case R.id.cancel_btn:

                break;
            case R.id.ok_btn:
                // Adopting the current path and progress as the reset values means a later
                // onBackPressed sees no difference and leaves the new background in place.
                resetBackgroundPath = mCollageView.getBackgroundImagePath();
                resetBackgroundBlurProgress = mCollageView.getBackgroundBlurProgress();
                break;
            default:
                return;
        }
        mActivity.onBackPressed();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Blur is reapplied only when the thumb is released, not on every progress step, and only
        // when the background is a bitmap with a non-empty source path. For example, progress 25
        // gives a blur of 2.5f. The progress is stored after the load is started.
        if (mCollageView.getBackgroundObj() instanceof Bitmap) {
            String backgroundPath = mCollageView.getBackgroundImagePath();
            if (!TextUtils.isEmpty(backgroundPath)) {
                float blur = seekBar.getProgress() / 10.0f;
                ImageLoadUtils.loadIntoTarget(mActivity, new BlurParams(blur, mActivity.getRsBlur()), backgroundPath, new BackgroundBitmapTarget(mCollageView));
                mCollageView.setBackgroundBlurProgress(seekBar.getProgress());
            }
        }
    }

    /**
     * Item 0 is the gallery picker and item n shows paths[n - 1], so adapter positions are offset
     * by one from the list.
     */
    private class BackgroundBlurAdapter extends RecyclerView.Adapter<BackgroundBlurHolder> {
        private List<String> paths = new ArrayList<>();

        @Override
        public BackgroundBlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundBlurHolder(mActivity.getLayoutInflater().inflate(R.layout.blur_background_itemview, parent, false));
        }

        @Override
        public void onBindViewHolder(BackgroundBlurHolder holder, int position) {
            holder.bind(position > 0 ? paths.get(position - 1) : null);
        }

        // One extra leading item for picking an image from the gallery
        @Override
        public int getItemCount() {
            return paths != null ? paths.size() + 1 : 1;
        }

        public List<String> getPaths() {
            return paths;
        }

        public void loadPictures() {
            paths.clear();
            paths.addAll(mActivity.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }

        private void refreshChecked() {
            // Rebinds every item with a "check" payload. Only the two-argument onBindViewHolder is
            // overridden, so each item is bound in full, which reruns refreshState and moves the
            // progress marker.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class BackgroundBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView mImageIcon;
        AppCompatImageView mProgressIcon;
        private String imagePath;

        BackgroundBlurHolder(View itemView) {
            super(itemView);
            mImageIcon = itemView.findViewById(R.id.image_icon);
            mProgressIcon = itemView.findViewById(R.id.progress_icon);
            mImageIcon.setBackgroundResource(R.drawable.shape_btn_bg_circle);
            itemView.setOnClickListener(this);
        }

        public void bind(String imagePath) {
            this.imagePath = imagePath;
            // A null path marks the picker item, which gets a padded icon on a solid background
            // instead of a cropped photo.
            if (this.imagePath == null) {
                int padding = DensityUtils.dp2px(mActivity, 13.0f);
                mImageIcon.setPadding(padding, padding, padding, padding);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(mActivity.getResources().getColor(R.color.item_background_color));
                mImageIcon.setImageResource(R.drawable.vector_pick_image_from_gallery);
            } else {
                mImageIcon.setPadding(0, 0, 0, 0);
                mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageIcon.setBackground(null);
                ImageLoadUtils.loadImageWithError(mActivity, this.imagePath, mImageIcon);
            }
            refreshState();
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == 0) {
                // Position 0 opens an image picker with request code 16.
                IntentUtils.pickImage(mActivity, 16);
            } else {
                List<String> paths = mBackgroundBlurAdapter.getPaths();
                String path = paths.get(position - 1);
                // Clicking the photo that is already applied does nothing, which avoids a second
                // blurred load.
                if (path.equals(mCollageView.getBackgroundImagePath()))
                    return;

                // A new photo keeps the current seek bar strength. Path and progress are set
                // before refreshChecked, so the rebind below marks this item right away.
                int blurProgress = mBlurSeekBar.getProgress();
                mCollageView.setBackgroundImagePath(path);
                mCollageView.setBackgroundBlurProgress(blurProgress);
                ImageLoadUtils.loadIntoTarget(mActivity, new BlurParams(blurProgress / 10.0f, mActivity.getRsBlur()), path, new BackgroundBitmapTarget(mCollageView));
                mBackgroundBlurAdapter.refreshChecked();
            }
        }

        public void refreshState() {
            // The marker shows only on the item whose path equals the collage's background path,
            // so the picker item never gets it. Finding that item also makes the blur seek bar
            // visible.
            if (imagePath == null || !imagePath.equals(mCollageView.getBackgroundImagePath())) {
                mProgressIcon.setVisibility(View.GONE);
            } else {
                mProgressIcon.setVisibility(View.VISIBLE);
                mBlurSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies a path from the gallery with the current blur strength, then reloads the list from
     * the activity.
     */
    public void onImageBlurPickBack(String path) {
        int blurProgress = mBlurSeekBar.getProgress();
        mCollageView.setBackgroundImagePath(path);
        mCollageView.setBackgroundBlurProgress(blurProgress);
        ImageLoadUtils.loadIntoTarget(mActivity, new BlurParams(blurProgress / 10.0f, mActivity.getRsBlur()), path, new BackgroundBitmapTarget(mCollageView));
        mBackgroundBlurAdapter.loadPictures();
    }

}
