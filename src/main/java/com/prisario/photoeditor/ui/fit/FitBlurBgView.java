/*
 * Runs a panel that picks a photo, blurs it and sets it as the background of a FitView, with a
 * seek bar for the blur amount. attach shows the panel and saves the view's background object,
 * image path and blur progress. Back handling puts these back when the path or progress has
 * changed. OK first overwrites the saved path and progress. A list cell, a gallery result or
 * letting go of the seek bar each store the path and progress on the FitView, then load the image
 * blurred at progress/10 into a BackgroundBitmapTarget. The list's first cell opens the gallery;
 * the rest show the fragment's pictures, with a marker on the current background.
 */
package com.prisario.photoeditor.ui.fit;

import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.image.BlurParams;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * One object serves as click listener for the OK and cancel buttons, as seek bar listener, and as
 * the BackHandler given to the two-level panel in attach.
 */
public class FitBlurBgView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BackHandler {

    private PhotoEditorActivity mActivity;
    private FitFragment fitFragment;
    private FitView fitView;
    private View mBgBlurLayout;
    private BlurBackgroundAdapter mBackgroundBlurAdapter;
    private final AppCompatSeekBar mBlurSeekBar;

    /**
     * Undo state filled in by attach and read by onBackPressed; the OK button refreshes only the
     * path and progress, not this object.
     */
    private Object resetBackground;
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;

    public FitBlurBgView(PhotoEditorActivity activity, FitFragment collageFragment, FitView fitView) {
        this.mActivity = activity;
        this.fitFragment = collageFragment;
        this.fitView = fitView;

        // Inflated with no parent; it is put on screen later by FitTwoLevelView.show in attach.
        mBgBlurLayout = activity.getLayoutInflater().inflate(R.layout.collage_bg_blur_layout, null);
        // consume touches so they don't reach the views underneath
        mBgBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgBlurLayout.findViewById(R.id.bottom_bar).setBackgroundColor(Color.TRANSPARENT);
        mBgBlurLayout.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mBgBlurLayout.findViewById(R.id.ok_btn).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) mBgBlurLayout.findViewById(R.id.blur_photo_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // 4 dp gap between thumbnails, converted to pixels for the screen density.
        int padding = DensityUtils.dp2px(activity, 4.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(padding, true, false));
        mBackgroundBlurAdapter = new BlurBackgroundAdapter();
        recyclerView.setAdapter(mBackgroundBlurAdapter);
        mBlurSeekBar = (AppCompatSeekBar) mBgBlurLayout.findViewById(R.id.blur_seek_bar);
        mBlurSeekBar.setOnSeekBarChangeListener(this);
    }

    public void attach(FitTwoLevelView twoLevelLayout) {
        twoLevelLayout.show(this, mBgBlurLayout);
        // A Bitmap background is saved through Bitmap.createBitmap; any other object type is saved
        // as the same reference.
        Object obj = fitView.getBackgroundObj();
        resetBackground = obj;
        if (obj instanceof Bitmap)
            resetBackground = Bitmap.createBitmap((Bitmap) obj);
        resetBackgroundPath = fitView.getBackgroundImagePath();
        resetBackgroundBlurProgress = fitView.getBackgroundBlurProgress();

        int progress = resetBackgroundBlurProgress;
        // Setting progress in code does not reblur, since only onStopTrackingTouch loads images
        // and onProgressChanged is empty.
        mBlurSeekBar.setProgress(progress);
        mBackgroundBlurAdapter.reloadPictures();
    }

    @Override
    public void onBackPressed() {
        // Undoes only when the path or blur progress differs from the values saved in attach, so
        // attach must run first to set resetBackgroundPath; the saved object, path and progress
        // are then written back together.
        if (!resetBackgroundPath.equals(fitView.getBackgroundImagePath())
                || resetBackgroundBlurProgress != fitView.getBackgroundBlurProgress()) {
            fitView.setBackgroundObj(resetBackground);
            fitView.setBackgroundImagePath(resetBackgroundPath);
            fitView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
            mBlurSeekBar.setProgress(resetBackgroundBlurProgress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // keep the current state so going back doesn't restore the old one
                resetBackgroundPath = fitView.getBackgroundImagePath();
                resetBackgroundBlurProgress = fitView.getBackgroundBlurProgress();
            // No break after ok_btn: both buttons end in the activity's back press. For cancel the
            // saved values are untouched, so any change is undone if that press reaches
            // onBackPressed here.
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                break;
        }
    }

    /**
     * Handles a photo chosen in the gallery. It uses the current seek bar value as the blur, then
     * reloads the list from the fragment so the cells and the selection marker are rebound.
     */
    public void onImageBlurPickBack(String imagePath) {
        int progress = mBlurSeekBar.getProgress();
        fitView.setBackgroundImagePath(imagePath);
        fitView.setBackgroundBlurProgress(progress);
        // The radius is progress divided by 10, so progress 25 gives a radius of 2.5.
        ImageLoadUtils.loadIntoTarget(mActivity, new BlurParams((float) progress / 10, mActivity.getRsBlur()),
                imagePath,
                new BackgroundBitmapTarget(fitView));
        mBackgroundBlurAdapter.reloadPictures();
    }

    /**
     * Left empty so a blurred image is loaded only once per drag, when the thumb is let go.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reblurs only when the background is already a Bitmap and has a non-empty path; otherwise
        // the seek bar move has no effect on the view.
        if (fitView.getBackgroundObj() instanceof Bitmap) {
            String path = fitView.getBackgroundImagePath();
            if (!TextUtils.isEmpty(path)) {
                float radius = (float) seekBar.getProgress() / 10;
                ImageLoadUtils.loadIntoTarget(mActivity,
                        new BlurParams(radius, mActivity.getRsBlur()), path,
                        new BackgroundBitmapTarget(fitView));
                // The new progress is stored on the view once the load has been started, so the
                // next blur starts from this value.
                fitView.setBackgroundBlurProgress(seekBar.getProgress());
            }
        }
    }

    private class BlurBackgroundAdapter extends RecyclerView.Adapter<BackgroundBlurHolder> {
        private List<String> pictures = new ArrayList<>();

        BlurBackgroundAdapter() {
        }

        private void notifyCheckChanged() {
            // RecyclerView passes the "check" payload to the default payload-aware
            // onBindViewHolder, which calls the two-argument override here, so every cell is
            // rebound and refreshState runs.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        // the first item is the gallery picker
        @Override
        public int getItemCount() {
            List<String> list = this.pictures;
            // One extra cell comes before the pictures: with 3 pictures the count is 4, and with
            // none it is 1, the picker alone.
            return list != null ? list.size() + 1 : 1;
        }

        public List<String> getImagePaths() {
            return this.pictures;
        }

        @Override
        public void onBindViewHolder(BackgroundBlurHolder holder, int position) {
            String imagePath = null;
            // Position p above 0 maps to pictures[p - 1]; position 0 binds null, which draws the
            // gallery picker.
            if (position > 0)
                imagePath = this.pictures.get(position - 1);
            holder.bind(imagePath);
        }

        @Override
        public BackgroundBlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundBlurHolder(mActivity.getLayoutInflater().inflate(R.layout.blur_background_itemview, parent, false));
        }

        public void reloadPictures() {
            this.pictures.clear();
            // Clears the list before copying from the fragment, so the adapter never holds
            // duplicates from earlier loads.
            this.pictures.addAll(fitFragment.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }
    }

    class BackgroundBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView mImageIcon;
        AppCompatImageView mProgressIcon;
        private String imagePath;

        BackgroundBlurHolder(View itemView) {
            super(itemView);
            this.mImageIcon = itemView.findViewById(R.id.image_icon);
            this.mProgressIcon = itemView.findViewById(R.id.progress_icon);
            this.mImageIcon.setBackgroundResource(R.drawable.shape_btn_bg_circle);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            this.imagePath = path;
            if (this.imagePath == null) {
                // The picker cell gets 13 dp of padding and a fill background. Photo cells reset
                // the padding and background, because holders are reused for either kind.
                int px13 = DensityUtils.dp2px(mActivity, 13.0F);
                this.mImageIcon.setPadding(px13, px13, px13, px13);
                this.mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                this.mImageIcon.setBackgroundColor(mActivity.getResources().getColor(R.color.item_background_color));
                this.mImageIcon.setImageResource(R.drawable.vector_pick_image_from_gallery);
            } else {
                this.mImageIcon.setPadding(0, 0, 0, 0);
                this.mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.mImageIcon.setBackground(null);
                ImageLoadUtils.loadImage(mActivity, this.imagePath, this.mImageIcon);
            }
            refreshState();
        }

        @Override
        public void onClick(View v) {
            int i = getAdapterPosition();
            // Position 0 opens the gallery with request code 18; the result comes back through
            // onImageBlurPickBack.
            if (i == 0)
                IntentUtils.pickImageFromFragment(fitFragment, 18);
            else {
                String path = mBackgroundBlurAdapter.getImagePaths().get(i - 1);
                // Tapping the photo that is already the background does nothing, which avoids
                // reloading it.
                if (!path.equals(fitView.getBackgroundImagePath())) {
                    int progress = mBlurSeekBar.getProgress();
                    fitView.setBackgroundImagePath(path);
                    fitView.setBackgroundBlurProgress(progress);
                    ImageLoadUtils.loadIntoTarget(mActivity,
                            new BlurParams((float) progress / 10, mActivity.getRsBlur()), path,
                            new BackgroundBitmapTarget(fitView));
                    mBackgroundBlurAdapter.notifyCheckChanged();
                }
            }
        }

        public void refreshState() {
            // Shows the marker only on the photo cell whose path equals the FitView's background
            // path; the picker cell, with its null path, never shows it.
            if (imagePath == null || !imagePath.equals(fitView.getBackgroundImagePath())) {
                mProgressIcon.setVisibility(View.GONE);
            } else {
                mProgressIcon.setVisibility(View.VISIBLE);
                // A matching cell also makes the blur seek bar visible.
                mBlurSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
