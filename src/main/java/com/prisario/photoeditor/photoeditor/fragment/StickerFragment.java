/*
 * Screen for placing stickers over the current editor bitmap. It shows the bitmap under a
 * StickerView sized to the bitmap's aspect ratio, with a horizontal list of sticker thumbnails
 * below it. Tapping a thumbnail adds that sticker to the view, either decoded from the app's
 * assets or, for later entries, loaded after a download through DownloadManager. Each row follows
 * its download through listener callbacks. Confirming with stickers present hands saving to a
 * background task, while confirming without stickers and cancelling both leave through the
 * activity's onBackPressed.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import photo.edit.lib.DimenRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import lib.editor.common.data.sticker.ImageDisplayHelper;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.photoeditor.EditorBitmapHolder;
import com.prisario.photoeditor.photoeditor.PhotoEditorActivity;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.photoeditor.sticker.StickerDeleteCallback;
import com.prisario.photoeditor.photoeditor.sticker.StickerIcon;
import com.prisario.photoeditor.photoeditor.sticker.StickerRotateCallback;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.DensityUtils;
import com.lb.library.StreamUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class StickerFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    PhotoEditorActivity mActivity;
    /**
     * Taken from EditorBitmapHolder when the view is created; shown as the background image and
     * reported back unchanged when confirming with no stickers.
     */
    Bitmap mCurrentBitmap;
    StickerView mStickerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PhotoEditorActivity; any other host throws
        // ClassCastException here.
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.ok_btn) {
            // With stickers placed, the activity enters its processing mode, the save task takes
            // over and the method returns early, so the screen is not closed here.
            if (this.mStickerView.getStickerCount() > 0) {
                this.mActivity.processing(true);
                BackgroundExecutor.execute(new StickerSaveTask(this));
                return;
            }
            // No stickers: the original bitmap is reported back and control falls through to
            // onBackPressed, the same as cancel.
            this.mActivity.onBitmapChanged(this.mCurrentBitmap);
        } else if (id != ViewIds.cancel_btn) {
            return;
        }
        this.mActivity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(Layouts.fragment_sticker, null);
        inflate.setOnTouchListener(this);
        this.mCurrentBitmap = EditorBitmapHolder.getInstance().getBitmap();
        this.mStickerView = (StickerView) inflate.findViewById(ViewIds.sticker_view);
        // Fit the sticker view to the bitmap's aspect ratio inside the free screen area
        float height = ((float) this.mCurrentBitmap.getHeight()) / ((float) this.mCurrentBitmap.getWidth());
        int screenWidth = ScreenUtil.getScreenWidth(this.mActivity);
        float availableHeight = ((ScreenUtil.getScreenHeight(this.mActivity) - this.mActivity.getResources().getDimensionPixelSize(DimenRes.cancel_bar_height)) - DensityUtils.dp2px(this.mActivity, 64.0f));
        float width = (float) screenWidth;
        float availableRatio = availableHeight / width;
        ViewGroup.LayoutParams layoutParams = this.mStickerView.getLayoutParams();
        // Example: a 1000x2000 bitmap gives a ratio of 2.0. On a 1080-wide screen with 1600 px
        // free, the available ratio is about 1.48, so the view is narrowed to 1600 / 2.0 = 800 px.
        // A wider bitmap instead sets the height to width times ratio, and an exact match keeps
        // the layout's own size.
        if (height > availableRatio) {
            layoutParams.width = (int) (availableHeight / height);
        } else if (height < availableRatio) {
            layoutParams.height = (int) (width * height);
        }
        this.mStickerView.setLayoutParams(layoutParams);
        int iconPadding = DensityUtils.dp2px(this.mActivity, 10.0f);
        StickerIcon stickerIcon = new StickerIcon(VectorDrawableCompat.create(this.mActivity.getResources(), DrawableRes.vector_sticker_delete, null), 0);
        stickerIcon.setIconPadding((float) iconPadding);
        stickerIcon.setCallback(new StickerDeleteCallback());
        StickerIcon stickerIcon2 = new StickerIcon(VectorDrawableCompat.create(this.mActivity.getResources(), DrawableRes.vector_sticker_rotate, null), 3);
        stickerIcon2.setIconPadding((float) iconPadding);
        stickerIcon2.setCallback(new StickerRotateCallback());
        this.mStickerView.setIcons(Arrays.asList(new StickerIcon[]{stickerIcon, stickerIcon2}));
        this.mStickerView.setLocked(false);
        this.mStickerView.setConstrained(true);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(ViewIds.sticker_recyclerview);
        // Item spacing comes from a dimension resource and is applied by StickerItemDecoration;
        // the 0 given to LinearLayoutManager is the horizontal orientation.
        final int dimensionPixelSize = this.mActivity.getResources().getDimensionPixelSize(DimenRes.recycler_view_item_space);
        recyclerView.addItemDecoration(new StickerItemDecoration(this, dimensionPixelSize));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity, 0, false));
        recyclerView.setAdapter(new StickerAdapter());
        ((ImageView) inflate.findViewById(ViewIds.sticker_image)).setImageBitmap(this.mCurrentBitmap);
        inflate.findViewById(ViewIds.cancel_btn).setOnClickListener(this);
        inflate.findViewById(ViewIds.ok_btn).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called as the view is torn down, so the release is tied to the view's lifetime rather
        // than the fragment's.
        DownloadManager.release();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Marks every touch reaching the root layout as handled, so it goes no further.
        return true;
    }

    /**
     * Row count comes from the thumbnail table, and each row is bound by position through
     * StickerHolder.bind.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {

        @Override
        public int getItemCount() {
            return ImageDisplayHelper.thumbs.length;
        }

        @Override
        public void onBindViewHolder(StickerHolder stickerHolder, int i) {
            stickerHolder.bind(i);
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new StickerHolder(LayoutInflater.from(StickerFragment.this.mActivity).inflate(Layouts.sticker_item, viewGroup, false));
        }
    }

    /**
     * One thumbnail row that also serves as the DownloadListener for its sticker's URL, so its
     * progress view follows the download and the sticker is added once the download ends.
     */
    class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final ImageView mThumb;
        private final DownloadProgressView mProgress;

        public StickerHolder(View itemView) {
            super(itemView);
            mThumb = (ImageView) itemView.findViewById(ViewIds.sticker_item_thumb);
            mProgress = (DownloadProgressView) itemView.findViewById(ViewIds.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * Adds the row's sticker to the StickerView. Rows past the bundled range are fetched with
         * Glide from the URI DownloadManager gives for the row's URL, bypassing both memory and
         * disk caches, and handed to a StickerLoadTarget.
         */
        @SuppressLint("CheckResult")
        private void loadSticker() {
            // At most seven stickers may be on the view at once; a tap with seven already placed
            // shows a tip instead.
            if (mStickerView.getStickerCount() >= 7) {
                PhotoUtils.showStickerTips(mActivity);
                return;
            }
            // The first seven stickers are bundled as assets, the rest are downloaded
            if (getAdapterPosition() < 7) {
                String filePath = ImageDisplayHelper.getAssetPath(getAdapterPosition());
                InputStream is = null;
                Drawable in = null;
                try {
                    is = mActivity.getAssets().open(filePath);
                    in = Drawable.createFromStream(is, null);
                } catch (IOException e) {
                    // If the asset cannot be opened, the thumbnail's current drawable is used as
                    // the sticker, so the tap still adds something.
                    e.printStackTrace();
                    in = mThumb.getDrawable();
                } finally {
                    // Runs in every case; is stays null if open() threw.
                    StreamUtil.closeQuietly((Closeable) is);
                }
                mStickerView.addSticker(new DrawableSticker(in));
                return;
            }
            ((RequestBuilder) ((RequestBuilder) Glide.with(mActivity)
                    .load(DownloadManager.getUri(DownloadUrls.stickerUrls[getAdapterPosition()]))
                    .skipMemoryCache(true)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(new StickerLoadTarget(this));
        }

        /**
         * Rows from index 7 on register this holder for download callbacks and show the manager's
         * current state. Bundled rows are set straight to state 3, the same state a finished
         * download sets.
         */
        public void bind(int position) {
            ImageDisplayHelper.loadImage(this.mThumb, (Object) ImageDisplayHelper.thumbs[position]);
            if (position > 6) {
                String url = DownloadUrls.stickerUrls[position];
                this.mProgress.setState(DownloadManager.getState(url));
                DownloadManager.addListener(url, this);
                return;
            }
            this.mProgress.setState(3);
        }

        @Override
        public void onClick(View view) {
            // An empty URL entry counts as state 3 and goes straight to loadSticker. State 0
            // starts a download, and the row is set to 1 at once, so a second tap is ignored
            // before the start callback arrives.
            int state = !TextUtils.isEmpty(DownloadUrls.stickerUrls[getAdapterPosition()]) ? DownloadManager.getState(DownloadUrls.stickerUrls[getAdapterPosition()]) : 3;
            // States 1 and 2 mean a download is already pending or running
            if (state == 2 || state == 1) {
                return;
            } if (state == 0) {
                mProgress.setState(1);
                DownloadManager.download(DownloadUrls.stickerUrls[getAdapterPosition()], StickerHolder.this);
            } else {
                loadSticker();
            }
        }

        @Override
        public void onDownloadEnd(String downloadUrl, int result) {
            // Result 0 counts as success. On success the row moves to 3 and the sticker is added
            // right away. On failure the row goes back to 0, so a later tap retries.
            boolean succeed = result == 0;
            // -1 is RecyclerView.NO_POSITION: the holder is no longer bound, so there is no row to
            // update.
            if (getAdapterPosition() == -1) {
                return;
            }
            // A recycled holder may now show another sticker, so only callbacks for its current
            // row's URL are applied.
            if (downloadUrl.equals(DownloadUrls.stickerUrls[getAdapterPosition()])) {
                if (succeed) {
                    this.mProgress.setState(3);
                    ToastUtils.show(StickerFragment.this.mActivity, StringRes.download_succeed);
                    loadSticker();
                    return;
                }
                this.mProgress.setState(0);
                ToastUtils.show(StickerFragment.this.mActivity, StringRes.download_failed);
            }
        }

        @Override
        public void onDownloadProgress(String downloadUrl, long current, long total) {
            if (getAdapterPosition() == -1) {
                return;
            }
            if (downloadUrl.equals(DownloadUrls.stickerUrls[getAdapterPosition()])) {
                this.mProgress.setState(2);
                // Fraction from 0 to 1; for example, 250 of 1000 gives 0.25.
                this.mProgress.setProgress(((float) current) / ((float) total));
            }
        }

        @Override
        public void onDownloadStart(String downloadUrl) {
            if (getAdapterPosition() == -1) {
                return;
            }
            if (downloadUrl.equals(DownloadUrls.stickerUrls[getAdapterPosition()])) {
                this.mProgress.setState(2);
                // A new download starts the bar at zero in the running state 2.
                this.mProgress.setProgress(0.0f);
            }
        }
    }
}
