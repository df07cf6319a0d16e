/*
 * Lets the user pick a decorative frame for the collage from two tabbed, horizontally scrolling
 * lists (the SIMPLE and DAZZLE frame sets), and applies each pick to the collage view at once.
 * show() records the collage's current frame. OK makes the newly picked frame that record, while
 * cancel or back restores the recorded frame. FrameAdapter fills each list with a leading none
 * entry followed by frames. FrameHolder binds one entry, downloads frames that are not yet local
 * and mirrors download progress. Both adapters share currentFrameEntity, so every selection change
 * refreshes the check marks in both lists.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import common.app.editor.ui.base.CollageFunctionView;
import decoration.SpacingItemDecoration;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.adapter.ListPagerAdapter;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.editor.frame.model.FrameItem;
import com.prisario.photoeditor.myview.editor.frame.model.FrameType;
import com.prisario.photoeditor.myview.editor.frame.manager.FrameManager;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.myview.viewpager.RoundRectDrawable;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class GridCollageFrameView extends CollageFunctionView implements View.OnClickListener {
    private JigsawModelLayout mCollageView;
    /**
     * Frame the collage had when the panel was shown or last confirmed; cancel and back revert the
     * collage to it.
     */
    private FrameItem lastFrameEntity;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List<FrameItem> frameEntityList0;
    private List<FrameItem> frameEntityList1;
    private View mView;
    private Drawable drawable;
    /**
     * Frame marked as checked in both lists; it starts null, so the none entry shows as checked
     * until a click or a revert sets it.
     */
    private FrameItem currentFrameEntity;
    private FrameAdapter frameAdapter0;
    private FrameAdapter frameAdapter1;

    public GridCollageFrameView(GridCollageActivity activity, JigsawModelLayout collageView) {
        super(activity);
        this.mCollageView = collageView;
        mView = activity.getLayoutInflater().inflate(R.layout.collage_frame_view, null);
        // Consumes every touch on the panel so that touches do not fall through to the views
        // beneath it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabLayout = mView.findViewById(R.id.tabLayout);
        viewPager = mView.findViewById(R.id.viewPager);
        mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mView.findViewById(R.id.ok_btn).setOnClickListener(this);
        frameEntityList0 = FrameManager.getInstance(mActivity).getFrames(FrameType.SIMPLE);
        frameEntityList1 = FrameManager.getInstance(mActivity).getFrames(FrameType.DAZZLE);
        drawable = ContextCompat.getDrawable(mActivity, R.drawable.selector_border);
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_space);
        RecyclerView recyclerView0 = new RecyclerView(mActivity);
        recyclerView0.setHasFixedSize(true);
        recyclerView0.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView0.addItemDecoration(new SpacingItemDecoration(spacing, true, false, spacing, spacing));
        frameAdapter0 = new FrameAdapter(FrameType.SIMPLE, frameEntityList0);
        recyclerView0.setAdapter(frameAdapter0);

        RecyclerView recyclerView1 = new RecyclerView(mActivity);
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView1.addItemDecoration(new SpacingItemDecoration(spacing, true, false, spacing, spacing));
        frameAdapter1 = new FrameAdapter(FrameType.DAZZLE, frameEntityList1);
        recyclerView1.setAdapter(frameAdapter1);

        // Page order must match titleList order: page 0 is SIMPLE and page 1 is DAZZLE.
        List<View> pagerList = new ArrayList<>();
        pagerList.add(recyclerView0);
        pagerList.add(recyclerView1);

        List<String> titleList = new ArrayList<>();
        titleList.add(mActivity.getString(R.string.photoeditor_frame_simple));
        titleList.add(mActivity.getString(R.string.photoeditor_frame_dazzle));

        viewPager.setAdapter(new ListPagerAdapter(pagerList, titleList));
        // Swiping between pages is turned off, so pages change only through the tabs wired below.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(DensityUtils.dp2px(mActivity, 40f)));
    }

    /**
     * When showCurrent is true the panel view is added to the function container; otherwise an
     * already attached one is only raised. Adding it a second time would throw, because a view can
     * have only one parent.
     */
    public void show(boolean showCurrent) {
        super.show();
        if (showCurrent) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
        // Taken after the panel is displayed; onBackPressed uses this record to undo changes.
        lastFrameEntity = mCollageView.getFrameEntity();
    }

    @Override
    public boolean onBackPressed() {
        // This is a reference comparison, so it only reverts when the collage holds a different
        // FrameItem object than the record. It then resyncs the check marks in both tabs before
        // the base class handles back.
        if (lastFrameEntity != mCollageView.getFrameEntity()) {
            mCollageView.setFrameEntity(lastFrameEntity);
            currentFrameEntity = lastFrameEntity;
            frameAdapter0.refreshCheckStates();
            frameAdapter1.refreshCheckStates();
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            // Confirming makes the current frame the new revert point, so a later back press
            // leaves it in place.
            lastFrameEntity = mCollageView.getFrameEntity();
            hide();
        } else {
            onBackPressed();
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        private FrameType frameType;
        private List<FrameItem> frameEntities;

        public FrameAdapter(FrameType frameType, List<FrameItem> frameEntities) {
            this.frameType = frameType;
            this.frameEntities = frameEntities;
        }

        /**
         * Passing the "check" payload makes RecyclerView call the three-argument onBindViewHolder
         * with a non-empty payload list. Only check marks and download indicators are then
         * redrawn, and thumbnails are not reloaded.
         */
        private void refreshCheckStates() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Adapter position 0 is the none entry, so the count is the number of listed frames
            // plus one. For SIMPLE with 10 frames it is 1 + 10 - 3 = 8, which shows none plus
            // frames 0 to 6. A null list yields just the none entry.
            if (frameType == FrameType.SIMPLE) {
                // the last three SIMPLE frames are not listed
                return frameEntities != null ? 1 + frameEntities.size() - 3 : 1;
            } else {
                return frameEntities !=null ? 1 + frameEntities.size() : 1;
            }
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameHolder(LayoutInflater.from(mActivity).inflate(R.layout.frame_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            // Position 0 binds null (no frame); position p binds frameEntities[p - 1], for example
            // position 3 binds index 2.
            holder.bind(position == 0 ? null : frameEntities.get(position - 1));
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind, which the base implementation forwards to
            // the two-argument onBindViewHolder.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }
    }

    /**
     * Holders are recycled, so each one keeps the entity it last bound, and its download callbacks
     * ignore events for any other path.
     */
    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameItem frameEntity;
        private FrameLayout rootView;
        private ImageView mFrameThumb;
        private DownloadProgressView downloadProgressView;

        public FrameHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rootView);
            this.mFrameThumb = itemView.findViewById(R.id.frame_thumb);
            downloadProgressView = itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        public void bind(FrameItem frameEntity) {
            this.frameEntity = frameEntity;
            // Padding and background are set in both branches because a recycled holder may still
            // carry the other style.
            if (this.frameEntity == null) { //none
                int padding = DensityUtils.dp2px(mActivity, 13f);
                this.mFrameThumb.setPadding(padding, padding, padding, padding);
                this.mFrameThumb.setBackgroundColor(mActivity.getResources().getColor(R.color.item_background_color));
                this.mFrameThumb.setImageResource(R.drawable.vector_frame_none);
            } else {
                this.mFrameThumb.setPadding(0, 0, 0, 0);
                this.mFrameThumb.setBackgroundColor(0);
                // The adapter position is stored in a tag under R.id.frame_thumb, and the same key
                // and position are passed to ImageLoadUtils together with a fallback drawable.
                this.mFrameThumb.setTag(R.id.frame_thumb, Integer.valueOf(getAdapterPosition()));
                ImageLoadUtils.loadImage(mActivity, this.frameEntity.getPreviewIcon(), R.drawable.loading_fail, this.mFrameThumb, R.id.frame_thumb, getAdapterPosition());
            }
            refreshCheckState();
        }

        @Override
        public void onDownloadEnd(String downloadItem, final int downloadState) {
            // This holder can be registered for several paths over its life, so only events whose
            // path equals the bound frame's download path change its indicator.
            if (frameEntity != null && (frameEntity.getDownloadPath() != null && frameEntity.getDownloadPath().equals(downloadItem))) {
                // End state 2 resets the indicator to 0 and opens the update dialog, end state 0
                // sets it to 3, and any other value resets it to 0. Visibility is not changed
                // here; only refreshCheckState recomputes it.
                if (downloadState == 2) {
                    downloadProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(mActivity);
                } else if (downloadState == 0) {
                    downloadProgressView.setState(3);
                } else {
                    downloadProgressView.setState(0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String downloadItem, long progress, long step) {
            if (frameEntity != null && (frameEntity.getDownloadPath() != null && frameEntity.getDownloadPath().equals(downloadItem))) {
                downloadProgressView.setState(2);
                // Progress is a float fraction, so 50 of 200 gives 0.25; a step of 0 yields
                // Infinity or NaN instead of throwing.
                downloadProgressView.setProgress(((float) progress) / step);
            }
        }

        @Override
        public void onDownloadStart(String downloadItem) {
            if (frameEntity != null && (frameEntity.getDownloadPath() != null && frameEntity.getDownloadPath().equals(downloadItem))) {
                // A start puts the indicator in state 2, the same state progress updates use, with
                // progress back at zero.
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0);
            }
        }

        @Override
        public void onClick(View v) {
            // frames of type 1 are never downloaded
            if (frameEntity == null || frameEntity.getType() == 1) {
                // Clicking the entry that is already selected does nothing. Otherwise both
                // adapters are refreshed, because the previous selection may sit in the other tab.
                if (currentFrameEntity == frameEntity) {
                    return;
                }
                currentFrameEntity = frameEntity;
                frameAdapter0.refreshCheckStates();
                frameAdapter1.refreshCheckStates();
                mCollageView.setFrameEntity(currentFrameEntity);
            } else {
                // Downloadable frames are applied only once they are local. checkFileState results
                // 1 and 2 are ignored, 0 starts a download, and any other value selects the frame.
                int downloadState = DownloadHelper.checkFileState(frameEntity.getDownloadPath(), frameEntity.getLocalPath());
                if (downloadState == 2 || downloadState == 1) {
                    return;
                }
                if (downloadState == 0) {
                    // With no network a short toast is shown and no download starts.
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, R.string.network_request_exception, 500);
                        return;
                    }
                    downloadProgressView.setState(1);
                    // This holder is passed as the listener, so the callbacks above drive its own
                    // progress view.
                    DownloadHelper.downloadFileWithName(frameEntity.getDownloadPath(), frameEntity.getLocalPath(), true, this);
                } else {
                    if (currentFrameEntity == frameEntity) {
                        return;
                    }
                    currentFrameEntity = frameEntity;
                    frameAdapter0.refreshCheckStates();
                    frameAdapter1.refreshCheckStates();
                    mCollageView.setFrameEntity(currentFrameEntity);
                }
            }
        }

        /**
         * Runs on every bind and on each "check" payload. Besides setting the check foreground, it
         * re-reads the file state and re-registers this holder for the frame's download path, so a
         * rebound holder picks up progress for its new frame.
         */
        public void refreshCheckState() {
            int downloadState;
            if (frameEntity == null || frameEntity.getType() == 1) {
                downloadState = 3;
            } else {
                downloadState = DownloadHelper.checkFileState(frameEntity.getDownloadPath(), frameEntity.getLocalPath());
                downloadProgressView.setState(downloadState);
                DownloadManager.addListener(frameEntity.getDownloadPath(), this);
            }
            // state 3: nothing left to download
            downloadProgressView.setVisibility(downloadState == 3 ? View.GONE : View.VISIBLE);
            // This is a reference comparison: for the none entry both sides may be null, which
            // marks it as checked. The checked cell gets the shared selector drawable as its
            // foreground.
            rootView.setForeground(currentFrameEntity == frameEntity ? drawable : null);
        }

    }
}
