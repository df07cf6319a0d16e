/*
 * A pager on the stitch screen lets the user pick an image filter in two levels: a horizontal row
 * of filter sets and, after tapping any set but the first, a row of that set's filters that swaps
 * in for the set row. Three shared fields drive every highlight and action. currentFilter is the
 * applied filter, filterSetPosition is the set it came from, and filterSetOpenedPosition is the
 * set whose filters are listed. Choosing a filter applies it to the StitchView at value 100 and
 * shows a seek bar from the activity's layout, which adjusts the filter's value. Downloadable
 * filters are fetched through DownloadManager before they can be applied, and each filter holder
 * listens for download events to drive its progress view. refreshData reloads this state from the
 * selected photo, or from the view itself when no photo is selected.
 */
package com.prisario.photoeditor.ui.stitch;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import com.prisario.photoeditor.model.download.DownloadListener;

import java.util.List;

import filter.DownloadableFilter;
import filter.GpuFilter;
import decoration.ExtendedSpacingDecoration;
import decoration.SpacingItemDecoration;

import filterset.FilterSet;

import app.filter.catalog.FilterCatalog;

public class StitchFilterPager extends BasePager implements View.OnClickListener {
    private FilterCatalog gpuFilterFactory;
    private RecyclerView mFilterSetRecyclerView;
    private FilterSetAdapter mFilterSetAdapter;
    private RecyclerView mFilterRecyclerView;
    private FilterAdapter filterAdapter;
    private LinearLayout layoutSeekBar;
    private SeekBar seekBarFilter;
    private TextView tvProgress;
    /**
     * Never null once the constructor has run, because refreshData falls back to the catalog's
     * none filter; the seek bar listener and showSeekBarLayout dereference it without checks.
     */
    private GpuFilter currentFilter;
    private StitchActivity activity;
    private FrameLayout filterLayout;
    private StitchView stitchView;
    /**
     * Index of the set the applied filter belongs to; 0 is the first set, whose tap applies the
     * none filter directly.
     */
    private int filterSetPosition;
    /**
     * Index of the set whose filters currently fill filterAdapter; it can differ from
     * filterSetPosition while the user browses a set without choosing from it.
     */
    private int filterSetOpenedPosition;

    public StitchFilterPager(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        this.gpuFilterFactory = new FilterCatalog(activity);
        // initView must come first, since refreshData uses both adapters and layoutSeekBar.
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.pager_stitch_filter, null);
        // The seek bar row is looked up in the activity, not in this pager's inflated content, so
        // it is shared with the activity's layout.
        layoutSeekBar = (LinearLayout) mActivity.findViewById(ResourceIds2.filter_seek_bar_layout);
        // The casts depend on child order in that row: the SeekBar at index 0 and the TextView at
        // index 1.
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (SeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // Every progress change updates the filter's value and label, but stitchView is
                // given the filter only when the drag ends.
                currentFilter.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stitchView.setFilter(currentFilter, filterSetPosition);
            }
        });

        // 滤镜组
        mFilterSetRecyclerView = (RecyclerView) mContentView.findViewById(ResourceIds2.filter_set_recycler_view);
        SpacingItemDecoration spaceDecoration = new SpacingItemDecoration(DensityUtils.dp2px(mActivity, 2), true, false, DensityUtils.dp2px(mActivity, 2), DensityUtils.dp2px(mActivity, 2));
        mFilterSetRecyclerView.addItemDecoration(spaceDecoration);
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        // Placeholder only; refreshData overwrites it from the photo or the view.
        filterSetPosition = 0;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        // 滤镜
        filterLayout = mContentView.findViewById(ResourceIds2.filter_layout);
        mFilterRecyclerView = (RecyclerView) mContentView.findViewById(ResourceIds2.filter_recycler_view);
        mFilterRecyclerView.addItemDecoration(new ExtendedSpacingDecoration(DensityUtils.dp2px(mActivity, 2), true, false, DensityUtils.dp2px(mActivity, 2), DensityUtils.dp2px(mActivity, 2), DensityUtils.dp2px(mActivity, 56)));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);
        // The back button inside the filter row reuses onBackPressed through onClick.
        mContentView.findViewById(ResourceIds2.filter_back).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // 滤镜回到滤镜组
        if (filterLayout.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            showSeekBarLayout(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only filter_back registers this listener, so every click here means go back.
        onBackPressed();
    }

    @Override
    public void refreshData() {
        // With no selected photo, the filter and set position stored on the view itself are used;
        // otherwise the photo's own values are used, with a null filter replaced by the none
        // filter.
        StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            currentFilter = stitchView.getFilter() == null ? gpuFilterFactory.getNoneFilter() : stitchView.getFilter();
            filterSetPosition = stitchView.getFilterSetPosition();
        } else {
            currentFilter =
                    photo.getFilter() == null ? gpuFilterFactory.getNoneFilter() : photo.getFilter();
            filterSetPosition = photo.getFilterSetPosition();
        }
        // Both adapters rebind only their borders through the "check" payload, then the seek bar
        // is hidden until a filter is picked again.
        mFilterSetAdapter.refreshFilterSetChecked();
        filterAdapter.refreshFilterChecked();
        showSeekBarLayout(false);
    }

    public void showSeekBarLayout(boolean visible) {
        // Shown only when asked for and the applied filter is not the none filter; INVISIBLE keeps
        // the row's space in the layout, unlike GONE.
        layoutSeekBar.setVisibility(visible && !currentFilter.equals(gpuFilterFactory.getNoneFilter()) ? View.VISIBLE : View.INVISIBLE);
    }

    // 滤镜组
    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        private final List<FilterSet> filterSets;
        private final Drawable selectedBorder;

        FilterSetAdapter() {
            // Position 0 of this list is treated by FilterSetHolder.onClick as the no-filter set.
            filterSets = gpuFilterFactory.getFilterSets();
            selectedBorder = ContextCompat.getDrawable(mActivity, ResourceIds.filter_set_selected_border);
        }

        @NonNull
        @Override
        public FilterSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_filter_set, parent, false));
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterSetHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list falls back to RecyclerView's default, which calls the
            // two-argument onBindViewHolder for a full bind; any payload only redraws the border.
            if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads);
            else holder.setUpBorder(position);
        }

        private void refreshFilterSetChecked() {
            // Rebinds every row with a payload, so only borders change and thumbnails are not
            // reloaded.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mFilterSetThumb;
        private TextView mFilterSetName;

        public FilterSetHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = (ImageView) itemView.findViewById(ResourceIds2.filter_set_thumb);
            mFilterSetName = (TextView) itemView.findViewById(ResourceIds2.filter_set_name);
        }

        public void bind(int index) {
            final FilterSet filterSet = mFilterSetAdapter.filterSets.get(index);
            mFilterSetThumb.setImageResource(filterSet.getThumbRes());
            mFilterSetName.setText(filterSet.getName());
            mFilterSetName.setBackgroundColor(filterSet.getColor());
            setUpBorder(index);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == 0) {
                // Re-tapping the first set while it is already selected does nothing; otherwise
                // the none filter is applied at once and the border moves.
                if (filterSetPosition == 0) return;
                filterSetPosition = 0;
                mFilterSetAdapter.refreshFilterSetChecked();
                currentFilter = gpuFilterFactory.getNoneFilter();
                stitchView.setFilter(currentFilter, filterSetPosition);
            } else {
                // Any other set only opens its filter list, scrolled to the start; the applied
                // filter and filterSetPosition stay unchanged until a filter is tapped.
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            }
        }

        public void setUpBorder(int index) {
            ((FrameLayout) itemView).setForeground(filterSetPosition == index ? mFilterSetAdapter.selectedBorder : null);
        }
    }

    // 滤镜
    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private List<GpuFilter> filters;

        public FilterAdapter() {
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_filter, parent, false));
        }

        @Override
        public int getItemCount() {
            // filters stays null until a set is first opened, so the list shows no rows until
            // then.
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else holder.setUpBorder(position);
        }

        public void setFilters(List<GpuFilter> filters) {
            // The whole list is replaced, so every row is rebound rather than updated by range.
            this.filters = filters;
            notifyDataSetChanged();
        }

        private void refreshFilterChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private DownloadProgressView mProgressView;
        private ImageView mFilterThumb, frame;
        private TextView mFilterName;
        private String downloadUrl;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(ResourceIds2.filter_thumb);
            frame = itemView.findViewById(ResourceIds2.filter_frame);
            mFilterName = itemView.findViewById(ResourceIds2.filter_name);
            mProgressView = itemView.findViewById(ResourceIds2.download_progress);
            itemView.setOnClickListener(this);
        }

        private void setUpBorder(int position) {
            // indexOf compares with equals. The highlight also needs the opened set to be the
            // applied set, so a filter shown in another set is not marked as applied.
            if (filterAdapter.filters.indexOf(currentFilter) == position && filterSetPosition == filterSetOpenedPosition) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.filter_name_selected));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.filter_name_normal));
            }
        }

        public void bind(int position) {
            // The selection frame takes the opened set's colour.
            frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            int state;
            if (filter instanceof DownloadableFilter) {
                // Downloadable filters take their state from DownloadManager, and this holder
                // registers for that URL's events.
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadManager.getState(downloadUrl);
                if (downloadUrl != null)
                    DownloadManager.addListener(downloadUrl, this);
            } else {
                // Resetting the URL keeps a recycled holder from reacting to download events for
                // the filter it showed before.
                downloadUrl = null;
                // Non-downloadable filters get state 3, the same value a download ending with
                // state 0 leaves in the progress view.
                state = 3;
            }
            mProgressView.setState(state);
            int thumbRes = filter.getThumbResId();
            mFilterThumb.setImageResource(thumbRes);
            mFilterName.setText(gpuFilterFactory.getFilterNameRes(thumbRes));
        }

        @Override
        public void onClick(View v) {
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            // Tapping the applied filter inside its own set only reveals the seek bar without
            // reapplying it.
            if (currentFilter.equals(filter) && filterSetPosition == filterSetOpenedPosition) {
                showSeekBarLayout(true);
                return;
            }
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                int state = DownloadManager.getState(downloadableFilter.getDownloadUrl());
                // Taps are ignored in states 1 and 2; state 0 starts a download when the network
                // is available or shows a toast, and in both cases returns without applying; any
                // other state falls through and applies the filter.
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    if (NetworkUtils.isNetworkAvailable(mActivity)) {
                        // The view is set to state 1 before DownloadManager reports progress.
                        mProgressView.setState(1);
                        DownloadManager.download(downloadableFilter.getDownloadUrl(), this);
                    } else {
                        ToastUtils.show(mActivity, StringRes.network_unavailable, 500);
                    }
                    return;
                }
            }
            // Choosing from a newly opened set moves the set row's border to that set.
            if (filterSetPosition != filterSetOpenedPosition) {
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.refreshFilterSetChecked();
            }
            currentFilter = filter;
            // Every newly chosen filter starts at value 100, and the seek bar and label are set to
            // match.
            currentFilter.setValue(100);
            showSeekBarLayout(true);
            seekBarFilter.setProgress(currentFilter.getValue());
            tvProgress.setText(String.valueOf(currentFilter.getValue()));
            // Borders are refreshed before the filter is pushed to stitchView together with its
            // set index.
            filterAdapter.refreshFilterChecked();
            stitchView.setFilter(currentFilter, filterSetPosition);
        }


        @Override
        public void onDownloadProgress(String url, long currentLen, long totalLen) {
            // Events are matched by URL because a holder may still be registered for URLs it no
            // longer shows.
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                // Shows the fraction done; for example, 512 of 2048 bytes gives 0.25.
                mProgressView.setProgress((float) currentLen / totalLen);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0f);
            }
        }

        @Override
        public void onDownloadEnd(String url, int state) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                // End state 2 resets the view to state 0 and shows the download error; otherwise
                // end state 0 becomes view state 3 and any other end state becomes 0.
                if (state == 2) {
                    mProgressView.setState(0);
                    DownloadManager.showDownloadError(mActivity);
                } else
                    mProgressView.setState(state == 0 ? 3 : 0);
            }
        }
    }
}
