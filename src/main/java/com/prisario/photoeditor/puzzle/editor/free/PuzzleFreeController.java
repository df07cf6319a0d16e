/*
 * Builds the free-form collage screen: each photo becomes a movable sticker on one sticker view,
 * drawn over a chosen background, with a horizontal strip of background choices below it. The
 * constructor inflates the layout and wires the strip, but the sticker view is only created on the
 * first attachToParent, so later calls that touch it depend on that attach. A background choice,
 * whether from a strip holder or from handleImageResult, goes to applySticker, to the adapter's
 * highlight and to the saved preference, which keeps the three in step. Downloadable backgrounds
 * report their progress back to the strip holders through DownloadListener callbacks, keyed by
 * URL.
 */
package com.prisario.photoeditor.puzzle.editor.free;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import photo.edit.lib.DimenRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;
import lib.editor.core.util.decoration.SpaceItemDecoration;
import lib.editor.core.util.image.ImageDisplayHelper;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.puzzle.editor.PhotoHolder;
import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;
import com.prisario.photoeditor.puzzle.editor.PuzzleController;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.PhotoSticker;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PuzzleFreeController implements PuzzleController {

    PuzzleActivity activity;
    /**
     * Null until setupStickers runs on the first attach. applySticker and getSaveBitmap check for
     * null; resumeEditorState posts to it directly.
     */
    StickerView stickerView;

    private View rootView;
    private FreeFilterAdapter adapter;
    private ViewGroup container;
    /**
     * Shared with the activity. This controller reads the holders and hands each one a sticker,
     * but never adds or removes entries.
     */
    final List<PhotoHolder> photoHolders;
    private final RecyclerView recyclerView;

    public PuzzleFreeController(final PuzzleActivity activity, List<PhotoHolder> photoHolders) {
        this.activity = activity;
        this.photoHolders = photoHolders;
        rootView = activity.getLayoutInflater().inflate(Layouts.layout_puzzle_editor_free, null);
        // The template button passes control back to the activity as controller index 0.
        rootView.findViewById(ViewIds.puzzle_editor_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.switchController(0);
            }
        });

        container = (ViewGroup) rootView.findViewById(ViewIds.puzzle_free_container);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.puzzle_free_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With spacing of 16px, the strip gets 16px of padding on the left and right and 8px on
        // the top and bottom.
        int spacing = activity.getResources().getDimensionPixelOffset(DimenRes.puzzle_spacing);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, spacing, 0));
        int spacing2 = spacing / 2;
        recyclerView.setPadding(spacing, spacing2, spacing, spacing2);
        adapter = new FreeFilterAdapter(activity.getLayoutInflater());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Bundled filter index 0, which the strip shows at position 1 because position 0 is the
     * gallery entry.
     */
    final String getDefaultFilterName() {
        return FreeStickerLoader.getFilterName(0);
    }

    /**
     * Does nothing before the first attach, when there is no sticker view to paint yet.
     */
    private void applySticker(String name) {
        if (stickerView != null)
            ImageDisplayHelper.loadStickerBackground(stickerView, name, new BackgroundLoadListener(this, name));
    }


    /**
     * Replaces whatever the container holds with a fresh sticker view, then restores the
     * background, then adds one sticker per photo. The layout list loaded for the photo count must
     * hold at least as many entries as there are photos, because entry i places photo i.
     */
    private void setupStickers() {
        stickerView = StickerView.getDefault(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.CENTER;

        container.removeAllViews();
        container.addView(stickerView, layoutParams);

        // The stored value is either a bundled filter name or the local file path of a downloaded
        // background; selectFilter accepts both.
        String filterName = activity.getPuzzleSharedPreference().getFreeBackground();
        if (filterName == null)
            filterName = getDefaultFilterName();

        adapter.selectFilter(filterName);
        applySticker(filterName);

        String policy = FreeStickerLoader.getLayoutName(photoHolders.size());
        List<StickerLayout> stickerLayouts = FreeStickerLoader.loadLayouts(activity, policy);
        for (int i = 0; i < photoHolders.size(); i++) {
            PhotoHolder photoHolder = photoHolders.get(i);
            PhotoSticker bean = new PhotoSticker();
            stickerView.addSticker(bean, stickerLayouts.get(i));
            // The sticker is attached before loadImage so the loaded image lands in this sticker.
            photoHolder.setSticker(activity, bean);
            photoHolder.loadImage();
        }
    }


    @Override
    public void attachToParent(ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        viewGroup.addView(rootView);
        // An empty container marks the first attach; later attaches keep the existing stickers and
        // background as they are. The highlight is reset to position 1, the default entry, and
        // selectFilter inside setupStickers moves it if a different background was saved.
        if (container.getChildCount() == 0) {
            adapter.selectedPosition = 1;
            setupStickers();
        }
    }

    @Override
    public void resumeEditorState(Object state) {
        // Queued on the sticker view rather than run at once, so this requires a prior attach that
        // created the view.
        stickerView.post(new ResumeStateRunnable(this, state));

    }

    @Override
    public Object saveEditorState() {
        // Holders without a sticker are skipped, so the map can hold fewer entries than there are
        // photos.
        Map<SelectImage, Object> map = new HashMap<>();
        for (PhotoHolder photoHolder : photoHolders) {
            PhotoSticker photoSticker = photoHolder.getPhotoSticker();
            if (photoSticker != null) {
                map.put(photoHolder.getSelectImage(), photoSticker.saveState());
            }
        }

        return map;
    }

    @Override
    public Bitmap getSaveBitmap() {
        return stickerView == null ? null : stickerView.getStickerBitmap();
    }

    @Override
    public void handleImageResult(int mode, SelectImage selectImage, String path) {
        // Mode 2 treats path as a new background. Any other mode replaces the photo in every
        // holder whose image equals selectImage.
        if (mode == 2) {
            applySticker(path);
            adapter.selectFilter(path);
            activity.getPuzzleSharedPreference().setFreeBackground(path);
        } else {
            for (PhotoHolder photoHolder : photoHolders) {
                if (photoHolder.getSelectImage().equals(selectImage)) {
                    photoHolder.replaceImageAndReset(path);
                }
            }
        }
    }

    // Position 0 picks an image from the gallery, 1 and 2 are bundled, the rest are downloaded.
    private class FreeFilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        /**
         * Indexed by adapter position and the same length as getItemCount(). The first three
         * entries have no download, and positions 3 to 7 are fetched on demand.
         */
        public String[] imageUrls;
        private LayoutInflater inflater;
        /**
         * Counts the bundled filter names; getItemCount adds one more for the gallery entry at
         * position 0.
         */
        private final int itemCount;
        private final List<String> filterNames;
        /**
         * Position 0 is never drawn as highlighted, even when this equals 0.
         */
        private int selectedPosition;
        private final int viewTypeItem = 1;

        FreeFilterAdapter(LayoutInflater inflater) {
            itemCount = 7;
            filterNames = new ArrayList<>(itemCount);

            imageUrls = new String[]{
                    "", "", "",
                    "http://images.example/toolcollagebg/free_2.jpg",
                    "http://images.example/toolcollagebg/free_3.jpg",
                    "http://images.example/toolcollagebg/free_4.jpg",
                    "http://images.example/toolcollagebg/free_5.jpg",
                    "http://images.example/toolcollagebg/free_6.jpg"
            };
            selectedPosition = 1;
            this.inflater = inflater;
            for (int i = 0; i < itemCount; i++) {
                filterNames.add(FreeStickerLoader.getFilterName(i));
            }
        }

        @Override
        public int getItemCount() {
            // 7 names plus the gallery entry give 8 positions, 0 to 7.
            return itemCount + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The gallery entry gets its own view type, so RecyclerView keeps its holder in a
            // separate recycle pool from the background holders.
            if (position == 0)
                return 0;
            return viewTypeItem;
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position, selectedPosition != 0 && selectedPosition == position);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            // A full bind reloads the thumbnail and registers a download listener. The payload
            // sent by selectFilter only toggles the highlight.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setSelectedView(selectedPosition != 0 && selectedPosition == position);
            }
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(this.inflater.inflate(Layouts.item_puzzle_editor_free, parent, false));
        }

        String getFilterName(int i) {
            return filterNames.get(i);
        }

        void selectFilter(String filterName) {
            // Bundled names are shifted by one for the gallery slot: the default name at list
            // index 0 gives position 1. A name that is not found gives -1 + 1 = 0, which is never
            // highlighted. A downloaded file path overrides this through the URL loop below, for
            // example a match on imageUrls[4] gives position 4.
            int position = filterNames.lastIndexOf(filterName) + 1;
            // A downloaded background is matched by its local file path
            for (int i = 0; i < imageUrls.length; i++) {
                if (DownloadManager.getFilePath(imageUrls[i]).equals(filterName)) {
                    position = i;
                    break;
                }
            }

            // Old and new positions are rebound with a payload only when the position actually
            // changes. The scroll below runs every time.
            if (selectedPosition != position) {
                int last = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(last, 1);
                notifyItemChanged(selectedPosition, 1);
            }
            recyclerView.smoothScrollToPosition(selectedPosition);
        }

    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private ImageView mImageView;
        private View mSelectView;
        private final DownloadProgressView mProgress;

        FilterHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(ViewIds.item_puzzle_editor_free_image);
            mSelectView = itemView.findViewById(ViewIds.item_puzzle_editor_free_select);
            mProgress = (DownloadProgressView) itemView.findViewById(ViewIds.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * Thumbnails use filter name position - 1 because of the gallery slot. Download positions
         * register this holder as a listener on each bind, so progress for the current URL reaches
         * it.
         */
        void bind(int position, boolean selected) {
            if (position == 0) {
                // State 3 is the state onClick accepts for applying, so the gallery and bundled
                // entries are always usable.
                mProgress.setState(3);
                ImageDisplayHelper.loadDrawable(mImageView, DrawableRes.puzzle_user_defined);
            } else {
                ImageDisplayHelper.loadBackgroundThumb(mImageView, FreeStickerLoader.getFilterName(position - 1));
                if (position > 2) {
                    mProgress.setState(DownloadManager.getState(adapter.imageUrls[position]));
                    DownloadManager.addListener(adapter.imageUrls[position], this);
                } else {
                    mProgress.setState(3);
                }
            }
            setSelectedView(selected);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() is -1 while the holder has no current position, and such clicks
            // are ignored.
            if (getAdapterPosition() < 0 || getAdapterPosition() >= adapter.imageUrls.length) {
                return;
            }
            // State 0 starts the download and moves to 1. States 1 and 2 ignore the click until
            // onDownloadEnd sets 3 or resets to 0.
            if (mProgress.getState() == 0) {
                mProgress.setState(1);
                DownloadManager.download(adapter.imageUrls[getAdapterPosition()], this);
            } else if (mProgress.getState() != 3) {
                return;
            } else {
                if (getAdapterPosition() != 0) {
                    String filterName;

                    if (getAdapterPosition() <= 2) {
                        filterName = FreeStickerLoader.getFilterName(getAdapterPosition() - 1);
                        applySticker(filterName);
                        // The stored name is taken from the adapter's list, so selectFilter's
                        // lastIndexOf can find it again after a restart.
                        filterName = adapter.getFilterName(getAdapterPosition() - 1);
                    } else {
                        // A downloaded background is stored by its local file path, which
                        // selectFilter maps back to this position.
                        filterName = DownloadManager.getFilePath(adapter.imageUrls[getAdapterPosition()]);
                        applySticker(filterName);
                    }
                    activity.getPuzzleSharedPreference().setFreeBackground(filterName);
                    adapter.selectFilter(filterName);
                } else {
                    // Position 0 asks the activity to pick an image; the chosen one comes back
                    // through handleImageResult.
                    activity.querySkinImage();
                }
            }
        }

        @Override
        public void onDownloadEnd(String url, int result) {
            boolean success = result == 0;
            // Holders are recycled across positions, so the URL check makes sure only a holder
            // still showing this URL changes its state.
            if (getAdapterPosition() >= 0 && getAdapterPosition() < adapter.imageUrls.length
                    && url.equals(adapter.imageUrls[getAdapterPosition()])) {
                if (success) {
                    mProgress.setState(3);
                    ToastUtils.show(activity, StringRes.download_succeed);
                } else {
                    // Returning to state 0 lets the next click retry the download.
                    mProgress.setState(0);
                    ToastUtils.show(activity, StringRes.download_failed);
                }
            }
        }

        @Override
        public void onDownloadProgress(String url, long completedSize, long totalSize) {
            if (getAdapterPosition() >= 0 && getAdapterPosition() < adapter.imageUrls.length
                    && url.equals(adapter.imageUrls[getAdapterPosition()])) {
                mProgress.setState(2);
                // 512 of 2048 bytes gives a progress of 0.25.
                mProgress.setProgress(((float) completedSize) / totalSize);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (getAdapterPosition() >= 0 && getAdapterPosition() < adapter.imageUrls.length
                    && url.equals(adapter.imageUrls[getAdapterPosition()])) {
                mProgress.setState(2);
                mProgress.setProgress(0f);
            }
        }

        public void setSelectedView(boolean show) {
            mSelectView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
