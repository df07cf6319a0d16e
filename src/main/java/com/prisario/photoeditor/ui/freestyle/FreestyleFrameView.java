/*
 * Shows a two-tab picker of frames for the freestyle collage and applies the tapped frame to a
 * FreeStyleView as a live preview. The "simple" and "dazzle" frame lists each go into a horizontal
 * RecyclerView, and both views are paged by a tab bar that cannot be swiped. show() records the
 * frame in use. OK keeps the previewed frame as the new baseline, while cancel or back puts the
 * recorded frame back. Frames that are not of type 1 need a local file first: tapping one starts a
 * download, and its holder follows the progress through DownloadListener callbacks.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.Color;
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
import decoration.SpacingItemDecoration;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.ListPagerAdapter;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.myview.editor.frame.model.FrameItem;
import com.prisario.photoeditor.myview.editor.frame.model.FrameType;
import com.prisario.photoeditor.myview.editor.frame.manager.FrameManager;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.myview.viewpager.RoundRectDrawable;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The one selection and the border drawable are fields of this outer class, so holders in both
 * tabs read the same state. A frame picked in either tab therefore clears the border in the other
 * tab.
 */
public class FreestyleFrameView extends FunctionBarAnimator implements View.OnClickListener {
    /**
     * Frame bordered in the lists and last sent to the preview. It is compared by reference, and
     * null stands for the "no frame" cell.
     */
    private FrameItem currentFrameEntity;
    private NoScrollViewPager viewPager;
    private List<FrameItem> simpleFrameList;
    private List<FrameItem> dazzleFrameList;
    /**
     * Border selector set as the foreground of whichever cell holds currentFrameEntity.
     */
    private Drawable drawable;
    private View mView;
    private TabLayout tabLayout;
    /**
     * Baseline frame, recorded in show() and again on OK. Cancel and back restore it.
     */
    private FrameItem lastFrameEntity;
    private FrameAdapter simpleAdapter;
    private FrameAdapter dazzleAdapter;
    private FreeStyleView mFreeStyleView;


    public FreestyleFrameView(FreestyleActivity activity, FreeStyleView layout) {
        super(activity);
        this.mFreeStyleView = layout;
        mView = mActivity.getLayoutInflater().inflate(R.layout.collage_frame_view, null);
        // Consumes every touch on the panel so that taps do not fall through to the views
        // underneath.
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
        simpleFrameList = FrameManager.getInstance(mActivity).getFrames(FrameType.SIMPLE);
        dazzleFrameList = FrameManager.getInstance(mActivity).getFrames(FrameType.DAZZLE);
        drawable = ContextCompat.getDrawable(mActivity, R.drawable.selector_border);

        int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_space);
        RecyclerView simpleRecycler = new RecyclerView(mActivity);
        simpleRecycler.setHasFixedSize(true);
        simpleRecycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        simpleRecycler.addItemDecoration(new SpacingItemDecoration(padding, true, false, padding, padding));
        simpleAdapter = new FrameAdapter(FrameType.SIMPLE, simpleFrameList);
        simpleRecycler.setAdapter(simpleAdapter);

        RecyclerView dazzleRecycler = new RecyclerView(mActivity);
        dazzleRecycler.setHasFixedSize(true);
        dazzleRecycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        dazzleRecycler.addItemDecoration(new SpacingItemDecoration(padding, true, false, padding, padding));
        dazzleAdapter = new FrameAdapter(FrameType.DAZZLE, dazzleFrameList);
        dazzleRecycler.setAdapter(dazzleAdapter);

        List<View> views = new ArrayList<>();
        views.add(simpleRecycler);
        views.add(dazzleRecycler);
        List<String> titleList = new ArrayList<>();
        titleList.add(mActivity.getString(R.string.photoeditor_frame_simple));
        titleList.add(mActivity.getString(R.string.photoeditor_frame_dazzle));
        // The page order matches the title order: index 0 is the simple list and index 1 is the
        // dazzle list.
        viewPager.setAdapter(new ListPagerAdapter(views, titleList));
        // Pages change only through the tabs, and with no animation.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(DensityUtils.dp2px(mActivity, 40f)));
    }

    @Override
    public boolean onBackPressed() {
        // Reference comparison. If the preview moved away from the baseline, the baseline frame is
        // put back on the view. Both lists are then refreshed so the border returns to the
        // baseline cell, which may be in either tab.
        if (lastFrameEntity != mFreeStyleView.getFrameEntity()) {
            mFreeStyleView.setFrameEntity(lastFrameEntity);
            currentFrameEntity = lastFrameEntity;
            simpleAdapter.notifyCheckChanged();
            dazzleAdapter.notifyCheckChanged();
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // OK makes the previewed frame the new baseline, so a later back press has nothing to
        // revert. Every other click routed here comes from the cancel button and reverts the
        // preview.
        if (v.getId() == R.id.ok_btn) {
            lastFrameEntity = mFreeStyleView.getFrameEntity();
            hide();
        } else {
            onBackPressed();
        }
    }

    /**
     * Pass true on the first show to add the panel to the function container. Pass false later to
     * bring the already-added panel to the front. Either way, the frame now on the view becomes
     * the baseline.
     */
    public void show(boolean attach) {
        super.show();
        if (attach) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
        lastFrameEntity = mFreeStyleView.getFrameEntity();
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        private FrameType frameType;
        private List<FrameItem> frameEntities;

        FrameAdapter(FrameType type, List<FrameItem> list) {
            this.frameType = type;
            frameEntities = list;
        }

        /**
         * The "check" payload sends rows to the three-argument onBindViewHolder, which refreshes
         * only the border and download state and does not reload thumbnails.
         */
        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // The simple count is the list size minus two. With 5 simple frames the count is 3:
            // position 0 is the "no frame" cell, and positions 1 and 2 map to list indices 0 and
            // 1. The last three entries are never bound.
            if (frameType == FrameType.SIMPLE) {
                return frameEntities != null ? frameEntities.size() + 1 - 3 : 1;
            } else {
                // One extra cell at position 0 for "no frame", followed by every dazzle frame.
                return frameEntities != null ? 1 + frameEntities.size() : 1;
            }
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            // Position 0 is the "no frame" entry
            holder.bind(position == 0 ? null : frameEntities.get(position - 1));
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position, List<Object> payloads) {
            // With no payload, super performs a full bind through the two-argument
            // onBindViewHolder.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameHolder(LayoutInflater.from(mActivity).inflate(R.layout.frame_item, parent, false));
        }
    }

    /**
     * Each holder is also the download listener for the frame it currently shows.
     */
    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameLayout rootView;
        private DownloadProgressView downloadProgressView;
        private ImageView mFrameThumb;
        private FrameItem frameEntity;

        FrameHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            mFrameThumb = itemView.findViewById(R.id.frame_thumb);
            downloadProgressView = itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        public void bind(FrameItem item) {
            frameEntity = item;
            // A null item is the "no frame" cell, which shows a padded icon on the item background
            // colour.
            if (item == null) {
                int padding = DensityUtils.dp2px(mActivity, 13f);
                mFrameThumb.setPadding(padding, padding, padding, padding);
                mFrameThumb.setBackgroundColor(mActivity.getResources().getColor(R.color.item_background_color));
                mFrameThumb.setImageResource(R.drawable.vector_frame_none);
            } else {
                mFrameThumb.setPadding(0, 0, 0, 0);
                mFrameThumb.setBackgroundColor(Color.TRANSPARENT);
                // The thumbnail is tagged with the adapter position under the same id that is
                // handed to the loader together with that position.
                mFrameThumb.setTag(R.id.frame_thumb, getAdapterPosition());
                ImageLoadUtils.loadImage(mActivity, frameEntity.getPreviewIcon(), R.drawable.loading_fail, mFrameThumb, R.id.frame_thumb, getAdapterPosition());
            }
            // Run last so that the border and the progress badge match the item just bound.
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Frames of type 1 and the "no frame" cell skip the file check and go straight to
            // selection.
            if (frameEntity != null && frameEntity.getType() != 1) {
                int state = DownloadHelper.checkFileState(frameEntity.getDownloadPath(), frameEntity.getLocalPath());
                // The click is ignored while the file check reports state 1 or 2.
                if (state == 2 || state == 1) {
                    return;
                }
                // In state 0 the file is downloaded instead of selected, and network access is
                // required. The badge moves to state 1, and this holder receives the download
                // callbacks. Selection waits for a later tap.
                if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, R.string.network_request_exception, 500);
                        return;
                    }
                    DownloadProgressView view = downloadProgressView;
                    view.setState(1);
                    DownloadHelper.downloadFileWithName(frameEntity.getDownloadPath(), frameEntity.getLocalPath(), true, this);
                    return;
                }
            }
            // Selection changes only when a different frame is tapped. Both adapters are refreshed
            // because the old border may sit in the other tab, and then the preview view receives
            // the frame.
            if (currentFrameEntity != frameEntity) {
                currentFrameEntity = frameEntity;
                simpleAdapter.notifyCheckChanged();
                dazzleAdapter.notifyCheckChanged();
                mFreeStyleView.setFrameEntity(currentFrameEntity);
            }
        }

        @Override
        public void onDownloadStart(String fileName) {
            // Callbacks are matched by download path, because by the time they arrive this
            // recycled holder may be showing a different frame.
            if (frameEntity != null && frameEntity.getDownloadPath() != null && frameEntity.getDownloadPath().equals(fileName)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadProgress(String fileName, long currentBytes, long totalBytes) {
            if (frameEntity == null || frameEntity.getDownloadPath() == null) {
                return;
            }
            if (!frameEntity.getDownloadPath().equals(fileName)) {
                return;
            }
            downloadProgressView.setState(2);
            // The progress is a fraction from 0 to 1. For example, 250000 of 1000000 bytes gives
            // 0.25.
            downloadProgressView.setProgress((float) currentBytes / (float) totalBytes);
        }

        @Override
        public void onDownloadEnd(final String fileName, int result) {
            if (frameEntity != null && frameEntity.getDownloadPath() != null && frameEntity.getDownloadPath().equals(fileName)) {
                // Result 2 resets the badge and shows the update dialog. Result 0 sets badge state
                // 3, the same state in which refreshCheckState hides the badge. Any other result
                // resets the badge to 0.
                if (result == 2) {
                    downloadProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(mActivity);
                } else if (result == 0) {
                    downloadProgressView.setState(3);
                } else {
                    downloadProgressView.setState(0);
                }
            }
        }

        /**
         * Syncs the download badge and the selection border with the bound frame. Both the full
         * bind and the "check" payload refresh call it.
         */
        void refreshCheckState() {
            int visible;
            if (frameEntity == null || frameEntity.getType() == 1) {
                visible = View.GONE;
            } else {
                int state = DownloadHelper.checkFileState(frameEntity.getDownloadPath(), frameEntity.getLocalPath());
                downloadProgressView.setState(state);
                // Registers this holder for the current frame's path so that later download
                // callbacks reach it.
                DownloadManager.addListener(frameEntity.getDownloadPath(), this);
                // The badge is hidden once the file state is 3.
                visible = state != 3 ? View.VISIBLE : View.GONE;
            }
            downloadProgressView.setVisibility(visible);
            // The border is shown by reference equality. When nothing is chosen,
            // currentFrameEntity is null and so is the "no frame" cell's item, which means the "no
            // frame" cell gets the border.
            rootView.setForeground(currentFrameEntity == frameEntity ? drawable : null);
        }
    }

}
