/*
 * A panel with a horizontal list and a seek bar for the blur, in tenths of a pixel. The first cell
 * of the list opens the gallery, and the other cells are the activity's blur pictures. attach
 * shows the panel, hands itself to the manager as the back handler, and takes a snapshot of the
 * freestyle view's background object, path and blur. Every pick stores the path and the level on
 * the view, then loads the blurred bitmap into it asynchronously. onBackPressed compares the view
 * with the snapshot and restores it on any difference; OK first copies the current path and level
 * into the snapshot, so nothing differs.
 */
package com.prisario.photoeditor.ui.freestyle;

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

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.image.BlurParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Panel for choosing a blurred picture as the freestyle background and setting how strong the
 * blur is. Changes show at once; back puts back the background the panel opened with unless OK
 * kept the new one.
 */
public class BlurBackgroundView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BackHandler {
    private final FreestyleActivity mActivity;
    private final FreeStyleView mFreeStyleView;
    private final View mView;
    private final AppCompatSeekBar mBlurSeekBar;
    private final BlurAdapter mAdapter;

    /**
     * Background object at attach time; a Bitmap is held as a copy.
     */
    private Object resetBackground;
    /**
     * Path and level at attach time; OK replaces both with the current ones.
     */
    private String resetBackgroundPath;
    private int resetBackgroundBlurProgress;

    public BlurBackgroundView(FreestyleActivity activity, FreeStyleView freeStyleView) {
        mActivity = activity;
        mFreeStyleView = freeStyleView;
        mView = activity.getLayoutInflater().inflate(R.layout.collage_bg_blur_layout, null);
        // Taps on the panel must not reach the collage below it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mView.findViewById(R.id.ok_btn).setOnClickListener(this);
        RecyclerView recyclerView = mView.findViewById(R.id.blur_photo_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 4.0f), true, false));
        mAdapter = new BlurAdapter();
        recyclerView.setAdapter(mAdapter);
        mBlurSeekBar = mView.findViewById(R.id.blur_seek_bar);
        mBlurSeekBar.setOnSeekBarChangeListener(this);
    }

    public void attach(ThreeLevelManager manager) {
        manager.showViewWithCallback(this, mView);
        // A picture background is copied, so the snapshot survives the view drawing a new one.
        resetBackground = mFreeStyleView.getBgObject();
        if (resetBackground instanceof Bitmap) {
            resetBackground = Bitmap.createBitmap((Bitmap) resetBackground);
        }
        resetBackgroundPath = mFreeStyleView.getBackgroundImagePath();
        resetBackgroundBlurProgress = mFreeStyleView.getBackgroundBlurProgress();
        // The seek bar starts at the level in use, so a drag continues from it.
        mBlurSeekBar.setProgress(resetBackgroundBlurProgress);
        // The list is reloaded on every attach, so pictures added since the last opening appear.
        mAdapter.loadPictures();
    }

    @Override
    public void onBackPressed() {
        // Only a changed path or level triggers the restore; the object snapshot itself is not
        // compared.
        if (!resetBackgroundPath.equals(mFreeStyleView.getBackgroundImagePath())
                || resetBackgroundBlurProgress != mFreeStyleView.getBackgroundBlurProgress()) {
            // The stored object is put back directly, so the old background shows without loading
            // the picture again.
            mFreeStyleView.setBackgroundObj(resetBackground);
            mFreeStyleView.setImagePath(resetBackgroundPath);
            mFreeStyleView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
            // The seek bar is reset as well, so that it matches the restored level.
            mBlurSeekBar.setProgress(resetBackgroundBlurProgress);
        }
    }

    @Override
    public void onClick(View v) {
        // OK makes the current background the snapshot, so the back that follows keeps it.
        if (v.getId() == R.id.ok_btn) {
            resetBackgroundPath = mFreeStyleView.getBackgroundImagePath();
            resetBackgroundBlurProgress = mFreeStyleView.getBackgroundBlurProgress();
        } else if (v.getId() != R.id.cancel_btn) {
            return;
        }
        // Cancel reaches here with the snapshot unchanged, so the back that follows restores the
        // opening background if it was changed.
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
        // The picture is loaded again from its path with the new radius (progress / 10).
        String path = mFreeStyleView.getBackgroundImagePath();
        // Runs only for a picture background with a known path; a colour or drawable background
        // has nothing to blur again.
        if (mFreeStyleView.getBgObject() instanceof Bitmap && !TextUtils.isEmpty(path)) {
            setBlurPicture(path, seekBar.getProgress());
        }
    }

    /**
     * A picture picked from the gallery becomes the background at the current blur, and joins the
     * list.
     */
    public void onImageBlurPickBack(String path) {
        // Uses the level already on the seek bar, as a tap in the list does.
        setBlurPicture(path, mBlurSeekBar.getProgress());
        // Reloads the list from the activity, which also redraws the marks for the new background.
        mAdapter.loadPictures();
    }

    private void setBlurPicture(String path, int blurProgress) {
        // Path and level are stored first, so a back pressed while the bitmap is still loading
        // already sees the change and restores the old background.
        mFreeStyleView.setImagePath(path);
        mFreeStyleView.setBackgroundBlurProgress(blurProgress);
        // For example, progress 80 gives a blur radius of 8.0.
        ImageLoadUtils.loadIntoTarget(mActivity, new BlurParams(blurProgress / 10.0f, mActivity.getRsBlur()), path, new BackgroundBitmapTarget(mFreeStyleView));
    }

    /**
     * Position 0 opens the gallery; the others are the activity's blur pictures.
     */
    private class BlurAdapter extends RecyclerView.Adapter<BlurHolder> {
        /**
         * A copy of the activity's list, replaced as a whole by loadPictures.
         */
        private final List<String> paths = new ArrayList<>();

        void loadPictures() {
            paths.clear();
            paths.addAll(mActivity.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }

        @Override
        public BlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BlurHolder(mActivity.getLayoutInflater().inflate(R.layout.blur_background_itemview, parent, false));
        }

        @Override
        public void onBindViewHolder(BlurHolder holder, int position) {
            // The pictures shift by one behind the gallery cell: position 3 shows paths.get(2).
            holder.bind(position > 0 ? paths.get(position - 1) : null);
        }

        @Override
        public int getItemCount() {
            return paths.size() + 1;
        }
    }

    private class BlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView mImageIcon;
        private final AppCompatImageView mProgressIcon;
        private String imagePath;

        BlurHolder(View itemView) {
            super(itemView);
            mImageIcon = itemView.findViewById(R.id.image_icon);
            mProgressIcon = itemView.findViewById(R.id.progress_icon);
            itemView.setOnClickListener(this);
        }

        void bind(String path) {
            // Kept for onClick; null marks the gallery cell.
            imagePath = path;
            // Holders are recycled between the gallery cell and the picture cells, so each branch
            // sets padding, scale type and background in full.
            if (path == null) {
                int padding = DensityUtils.dp2px(mActivity, 13.0f);
                mImageIcon.setPadding(padding, padding, padding, padding);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(mActivity.getResources().getColor(R.color.item_background_color));
                mImageIcon.setImageResource(R.drawable.vector_pick_image_from_gallery);
            } else {
                mImageIcon.setPadding(0, 0, 0, 0);
                mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageIcon.setBackground(null);
                ImageLoadUtils.loadImageWithError(mActivity, path, mImageIcon);
            }
            // The mark shows on the picture that is the background now.
            mProgressIcon.setVisibility(path != null && path.equals(mFreeStyleView.getBackgroundImagePath()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (imagePath == null) {
                // The picked picture comes back to BackgroundView.onImageBlurPickBack.
                IntentUtils.pickImage(mActivity, 16);
            } else if (!imagePath.equals(mFreeStyleView.getBackgroundImagePath())) {
                setBlurPicture(imagePath, mBlurSeekBar.getProgress());
                // All cells are bound again, so the mark moves from the old picture to the new
                // one.
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
