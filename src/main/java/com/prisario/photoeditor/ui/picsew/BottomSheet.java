/*
 * Manages the picsew bottom sheet. The sheet lists the chosen photos in a horizontal,
 * drag-reorderable list that starts with an add item. It comes from a ViewStub that the first
 * showPhotos call inflates; inflation wires up the views and slides the sheet in. Later showPhotos
 * calls either hide the sheet, when the activity's bottom state is 2, or refresh the list and
 * slide it in. Showing and hiding animate the sheet's bottom margin between minus its height and
 * 0, toggle the ad banner and notify the listener. The isShown guards make a repeated show or hide
 * do nothing.
 */
package com.prisario.photoeditor.ui.picsew;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.adapter.DraggableAdapter;
import com.prisario.photoeditor.entity.PicSewPhoto;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.ItemDragCallback;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import java.util.ArrayList;

import photo.selfie.beauty.candy.camera.R;

public class BottomSheet implements ValueAnimator.AnimatorUpdateListener {

    private final PicsewActivity activity;
    private FrameLayout.LayoutParams layoutParams;
    private RecyclerView recyclerView;
    private SheetAdapter adapter;
    private SheetListener listener;
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    private View sheetView;

    public BottomSheet(PicsewActivity activity, SheetListener listener) {
        this.activity = activity;

        // The 0-to-0 values only initialise the animator; setIntValues replaces them before each
        // start.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                sheetView.setVisibility(View.VISIBLE);
            }
        });
        showAnimator.addUpdateListener(this);

        hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the sheet's measured height, which the next
                // showSheet(sheetView.getHeight()) needs as its starting offset.
                sheetView.setVisibility(View.INVISIBLE);
            }
        });

        hideAnimator.addUpdateListener(this);
        this.listener = listener;
    }

    /**
     * Returns early when the sheet is already on screen. Otherwise it tells the listener and
     * slides the sheet up from fully off the bottom.
     */
    private void showSheet(int sheetHeight) {
        if (sheetView.isShown()) {
            return;
        }
        if (listener != null) {
            listener.onSheetShow();
        }
        // For a 200px sheet, the margin runs from -200 to 0.
        showAnimator.setIntValues(-sheetHeight, 0);
        showAnimator.start();
        // The banner stays hidden while the sheet is up; hideSheet restores it.
        activity.mAdBannerView.setVisibility(View.GONE);
    }

    public void hideSheet() {
        if (!sheetView.isShown()) {
            return;
        }
        if (listener != null) {
            listener.onSheetHide();
        }
        // Starting at 0 assumes the sheet is fully shown, which the isShown guard above makes
        // likely.
        hideAnimator.setIntValues(0, -sheetView.getHeight());
        hideAnimator.start();
        activity.mAdBannerView.setVisibility(View.VISIBLE);
    }

    public void clearAnimators() {
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);
        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }

    public void showPhotos(final ArrayList<PicSewPhoto> photos) {
        // After inflation the stub removes itself from the hierarchy, so this lookup returns null
        // on later calls and control takes the else branch.
        ViewStub sheetStub = activity.findViewById(R.id.bottom_sheet_stub);
        if (sheetStub != null) {
            sheetStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    sheetView = inflated;
                    sheetView.findViewById(R.id.close_expand_btn).setOnClickListener(activity);
                    recyclerView = sheetView.findViewById(R.id.sheet_recycler_view);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    adapter = new SheetAdapter(photos);
                    new ItemTouchHelper(new ItemDragCallback(adapter)).attachToRecyclerView(recyclerView);
                    recyclerView.setAdapter(adapter);
                    // These params must be captured before showSheet, because onAnimationUpdate
                    // writes to them on the first frame.
                    layoutParams = (FrameLayout.LayoutParams) sheetView.getLayoutParams();
                    // The first show uses the dimension resource because the freshly inflated
                    // sheet has not been laid out yet, and getHeight would still be 0.
                    showSheet(activity.getResources().getDimensionPixelSize(R.dimen.pic_sew_bottom_sheet_height));
                }
            });
            sheetStub.inflate();
        } else {
            // The else branch runs only after inflation, so sheetView and adapter are already set.
            // State 2 closes the sheet; any other state refreshes the list and slides the sheet
            // in.
            if (activity.getBottomState() == 2) {
                hideSheet();
            } else {
                adapter.notifyDataSetChanged();
                showSheet(sheetView.getHeight());
            }
        }
    }

    public void refreshPhotos() {
        // This needs showPhotos to have inflated the sheet first; until then the adapter is null.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        layoutParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
        sheetView.setLayoutParams(layoutParams);
    }

    public interface SheetListener {
        void onSheetShow();

        void onSheetHide();
    }

    private class SheetAdapter extends DraggableAdapter {
        /**
         * Reserved view type for the add item at position 0. Every other position uses the base
         * adapter's type.
         */
        private int headViewType = -1;
        private ArrayList<PicSewPhoto> photos;
        private LayoutInflater inflater;

        SheetAdapter(ArrayList<PicSewPhoto> photos) {
            super();
            this.photos = photos;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public void moveItem(int from, int to) {
            // positions include the head item, so shift by one to index the photo list
            int fromIndex = from - 1, toIndex = to - 1;
            // Moves that touch the add item are ignored. For example, dragging the photo at
            // position 1 onto position 0 gives toIndex -1. Valid moves swap the two entries: from
            // 2 to 3 swaps photos[1] and photos[2].
            if (fromIndex >= 0 && fromIndex < photos.size()
                    && toIndex >= 0 && toIndex < photos.size()) {
                PicSewPhoto tmp = photos.get(fromIndex);
                photos.set(fromIndex, photos.get(toIndex));
                photos.set(toIndex, tmp);
                notifyItemMoved(fromIndex + 1, toIndex + 1);
            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the add item, so a null list still shows that item.
            return 1 + (photos == null ? 0 : photos.size());
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return headViewType;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public void refresh() {
            // Reordering marks the photos as changed through the activity's save-dialog flag.
            activity.setNeedPopSaveDialog(true);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The add-item holder has nothing to bind. Photo holders subtract 1 to skip it, so
            // position 1 shows photos[0].
            if (holder instanceof SheetViewHolder) {
                ((SheetViewHolder) holder).bind(photos.get(position - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == headViewType) {
                return new HeadViewHolder(inflater.inflate(R.layout.bottom_sheet_head_item, parent, false));
            } else {
                return new SheetViewHolder(inflater.inflate(R.layout.bottom_sheet_item, parent, false));
            }
        }

        public class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            HeadViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The picker opens only while fewer than 9 photos are chosen. At 9, a toast shows
                // the limit, formatted into the tip string.
                if (photos.size() < 9) {
                    IntentUtils.startPictureSelect(activity, 2);
                } else {
                    String string = activity.getString(R.string.collage_photo_amount_tip);
                    string = String.format(string, 9);
                    ToastUtils.show(activity, string);
                }
            }
        }

        public class SheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final ImageView mPictureThumb;

            SheetViewHolder(View itemView) {
                super(itemView);
                mPictureThumb = itemView.findViewById(R.id.picture_thumb);
                itemView.findViewById(R.id.pic_delete_btn).setOnClickListener(this);
            }

            public void bind(PicSewPhoto photo) {
                // DATA caches the loaded source bytes on disk, and the memory cache stays enabled
                // for repeated binds while scrolling.
                RequestBuilder<?> options = Glide.with(activity).load(photo.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false);
                // Each photo's own transformation is applied to its thumbnail.
                options.transform(photo.getTransformation()).into(mPictureThumb);
            }

            @Override
            public void onClick(View v) {
                // The last remaining photo cannot be deleted; a toast is shown instead.
                if (photos.size() > 1) {
                    // A negative adapter position means the holder no longer maps to an item, so
                    // the tap is ignored.
                    if (getAdapterPosition() >= 0) {
                        // Subtracting 1 skips the add item. The adapter position still reflects
                        // the old layout here because notifyItemRemoved has not run yet.
                        photos.remove(getAdapterPosition() - 1);
                        activity.notifyPictureAmountChanged(photos.size());
                        notifyItemRemoved(getAdapterPosition());
                        activity.setNeedPopSaveDialog(true);
                    }
                } else {
                    ToastUtils.show(activity, activity.getString(R.string.collage_photos_could_not_be_empty), 0);
                }
            }
        }
    }
}
