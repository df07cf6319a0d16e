/*
 * Shows the filter picker for the freestyle collage as two swappable horizontal lists: a list of
 * filter sets and, once a set is tapped, the filters of that set. Tapping a filter applies it to
 * the FreeStyleView. A downloadable filter is downloaded first. Tapping the applied filter again
 * reveals a seek bar that adjusts its strength. Three shared fields drive every highlight:
 * currentFilter, filterSetPosition (the set the applied filter came from) and
 * filterSetOpenedPosition (the set whose filters are listed). Selection borders are refreshed
 * through partial binds that carry the "check" payload instead of full rebinds. refreshData pulls
 * this state from the current photo or, when there is none, from the view itself.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;

import java.util.List;

import filter.DownloadableFilter;
import filter.GpuFilter;
import decoration.ExtendedSpacingDecoration;
import decoration.SpacingItemDecoration;
import filterset.FilterSet;
import app.filter.catalog.FilterCatalog;

public class FreestyleFilterPager extends BasePager implements View.OnClickListener {
    private FreestyleActivity activity;
    private RecyclerView mFilterSetRecyclerView;
    private RecyclerView mFilterRecyclerView;
    private FrameLayout filterLayout;
    private FilterCatalog gpuFilterFactory;
    private FreeStyleView freeStyleView;
    private FilterSetAdapter mFilterSetAdapter;
    private FilterAdapter filterAdapter;

    /**
     * The applied filter, shared by the seek bar listener, both holders and showSeekBarLayout.
     * refreshData replaces null with the none filter, because equals and setValue are called on it
     * without null checks.
     */
    private GpuFilter currentFilter;
    /**
     * Index of the filter set the applied filter belongs to, passed with it to
     * freeStyleView.setFilter. 0 is the empty set, chosen by tapping the first set item.
     */
    private int filterSetPosition;

    /**
     * This can differ from filterSetPosition while the user browses another set without picking a
     * filter. Filter borders only show when the two are equal.
     */
    private int filterSetOpenedPosition;  // 当前选中的滤镜组位置

    private LinearLayout layoutSeekBar; // SeekBar 布局
    private TextView tvProgress;// SeekBar 显示的 progress
    private SeekBar seekBarFilter; // SeckBar

    public FreestyleFilterPager(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);

        this.activity = activity;
        this.freeStyleView = freeStyleView;
        gpuFilterFactory = new FilterCatalog(activity);

        // initView must run first, since refreshData uses the adapters and layoutSeekBar that it
        // creates.
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.fragment_freestyle_filter, null);

        // The seek bar layout is looked up in the activity, not in mContentView. Its child 0 is
        // expected to be the SeekBar and child 1 the progress text.
        layoutSeekBar = mActivity.findViewById(ResourceIds2.layout_seek_bar);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = ((SeekBar) layoutSeekBar.getChildAt(0));
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // The filter's value follows every move of the thumb, but the view only receives
                // the filter when the drag ends.
                currentFilter.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                freeStyleView.setFilter(currentFilter, filterSetPosition);
            }
        });

        // 滤镜组列表
        mFilterSetRecyclerView = mContentView.findViewById(ResourceIds2.recycler_view_filter_set);
        // 2dp converted to pixels, used as the item spacing of both lists.
        int spacing = DensityUtils.dp2px(mActivity, 2.0F);
        mFilterSetRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false, spacing, spacing));
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterSetPosition = 0;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        // 滤镜列表
        filterLayout = mContentView.findViewById(ResourceIds2.filter_layout);
        mFilterRecyclerView = mContentView.findViewById(ResourceIds2.recycler_view_filters);
        mFilterRecyclerView.addItemDecoration(new ExtendedSpacingDecoration(spacing, true, false, spacing, spacing, DensityUtils.dp2px(mActivity, 56.0F)));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);

        // A click on this view is routed to onClick, which runs the same logic as the back key and
        // closes an open filter list.
        mContentView.findViewById(ResourceIds2.ad_info).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // While the filter list is shown, back swaps to the set list, hides the seek bar and
        // consumes the event. Otherwise it returns false so the caller handles back.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            showSeekBarLayout(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void refreshData() {
        FreestyleItem freestyleItem = freeStyleView.getCurrentPhoto();
        if (freestyleItem == null) {
            // With no photo selected, the state comes from the view's own filter and set position,
            // with the none filter used when no filter is set.
            currentFilter = freeStyleView.getFilter() == null ? gpuFilterFactory.getNoneFilter() : freeStyleView.getFilter();
            filterSetPosition = freeStyleView.getFilterSetPosition();
        } else {
            currentFilter = freestyleItem.getBlurFilter() == null ? gpuFilterFactory.getNoneFilter() : freestyleItem.getBlurFilter();
            filterSetPosition = freestyleItem.getAlpha();
        }
        // Both adapters only rebind their borders here. The filter list keeps whatever set it last
        // loaded.
        mFilterSetAdapter.refreshChecked();
        filterAdapter.refreshChecked();
        showSeekBarLayout(false);
    }

    /**
     * 需要的时候显示 SeekBar 布局
     *
     * @param show
     */
    public void showSeekBarLayout(boolean show) {
        // The seek bar is shown only when asked and when a real filter is applied. For example,
        // show=true with the none filter still gives INVISIBLE. INVISIBLE rather than GONE keeps
        // the layout's space.
        layoutSeekBar.setVisibility((show && !currentFilter.equals(gpuFilterFactory.getNoneFilter())) ? View.VISIBLE : View.INVISIBLE);
    }

    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mFilterSetThumb;
        private TextView mFilterSetName;

        public FilterSetHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mFilterSetThumb = view.findViewById(ResourceIds2.filter_set_thumb);
            mFilterSetName = view.findViewById(ResourceIds2.filter_set_name);
        }

        public void bind(int position) {
            FilterSet filterSet = mFilterSetAdapter.filterSets.get(position);
            mFilterSetThumb.setImageResource(filterSet.getThumbRes());
            mFilterSetName.setText(filterSet.getName());
            mFilterSetName.setBackgroundColor(filterSet.getColor());
            setUpBorder(position);
        }

        @Override
        public void onClick(View v) {
            // Position 0 is the empty set. It clears the filter at once instead of opening a list,
            // and does nothing if it is already the chosen set.
            if (getAdapterPosition() == 0) { // 选中空滤镜组
                if (filterSetPosition == 0) return;
                filterSetPosition = 0;
                mFilterSetAdapter.refreshChecked();
                currentFilter = gpuFilterFactory.getNoneFilter();
                freeStyleView.setFilter(currentFilter, filterSetPosition);
            } else {
                // 加载当前选中的滤镜组
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                // Starts a newly loaded set at its first filter instead of the previous list's
                // scroll offset.
                mFilterRecyclerView.scrollToPosition(0);
                // Recorded before the list is bound, because FilterHolder.bind reads it for the
                // frame color and setUpBorder compares it with filterSetPosition.
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            }

        }

        /**
         * The item root is cast to FrameLayout. Only the chosen set gets the shared selection
         * foreground, and the others have it cleared.
         */
        public void setUpBorder(int position) {
            ((FrameLayout) itemView).setForeground(filterSetPosition == position ? mFilterSetAdapter.selectedForeground : null);
        }
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        private final List<FilterSet> filterSets;
        private final Drawable selectedForeground;

        FilterSetAdapter() {
            filterSets = gpuFilterFactory.getFilterSets();
            selectedForeground = ContextCompat.getDrawable(mActivity, DrawableIds.filter_set_selected_foreground);
        }

        @Override
        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_filter_set, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
            // With no payload the holder is fully bound. Any payload, such as "check", only
            // updates the selection border.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }

        private void refreshChecked() {
            // Rebinds every item with the "check" payload so only borders change, without
            // reloading thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private List<GpuFilter> filters;

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public int getItemCount() {
            // filters is null until a set is opened, so the list starts empty.
            return filters == null ? 0 : filters.size();
        }

        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            // The whole list is replaced, so every item is rebound.
            notifyDataSetChanged();
        }

        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView mFilterThumb;
        private ImageView frame;
        private TextView mFilterName;
        private DownloadProgressView mProgressView;
        private String downloadUrl;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(ResourceIds2.filter_thumb);
            frame = itemView.findViewById(ResourceIds2.filter_frame);
            mFilterName = itemView.findViewById(ResourceIds2.filter_name);
            mProgressView = itemView.findViewById(ResourceIds2.download_progress);
            itemView.setOnClickListener(this);
        }

        private void setUpBorder(int adapterPosition) {
            // Example: a filter at index 3 applied from set 2 stays highlighted in set 2. If set 4
            // is opened, 2 != 4, so no filter there is highlighted, even one equal to
            // currentFilter.
            if (filterAdapter.filters.indexOf(currentFilter) == adapterPosition
                    && filterSetPosition == filterSetOpenedPosition) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.filter_name_selected));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.filter_name_normal));
            }
        }

        public void bind(int position) {
            // The selection frame takes the color of the opened set.
            frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            // Filters that are not downloadable get state 3, the same state a download that ends
            // with errorCode 0 leaves behind.
            int state = 3;
            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadManager.getState(downloadUrl);
                if (downloadUrl != null) {
                    // The holder registers for this URL. Each callback compares against the
                    // current downloadUrl, because a recycled holder may now show another filter.
                    DownloadManager.addListener(downloadUrl, this);
                }
            } else {
                downloadUrl = null;
            }
            mProgressView.setState(state);
            int res = filter.getThumbResId();
            mFilterThumb.setImageResource(res);
            // The filter's display name is looked up from its thumbnail resource id.
            mFilterName.setText(gpuFilterFactory.getFilterNameRes(res));
        }

        @Override
        public void onClick(View v) {
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            // Tapping the filter already applied from this set only reveals the seek bar and
            // leaves the filter unchanged.
            if (currentFilter.equals(filter) && filterSetPosition == filterSetOpenedPosition) {
                // 点中当前已选的滤镜，显示出 SeekBar
                showSeekBarLayout(true);
                return;
            }

            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                int state = DownloadManager.getState(downloadableFilter.getDownloadUrl());
                // States 1 and 2 ignore the tap. State 0 starts a download, or shows a toast when
                // there is no network, and the filter is not applied either way. Any other state
                // falls through and applies the filter.
                if (state == 2 || state == 1) {
                    return;
                } else if (state == 0) {
                    if (NetworkUtils.isNetworkAvailable(mActivity)) {
                        // The progress view is set to 1 at once. onDownloadStart and
                        // onDownloadProgress later move it to 2.
                        mProgressView.setState(1);
                        DownloadManager.download(downloadableFilter.getDownloadUrl(), this);
                        return;
                    } else {
                        ToastUtils.show(mActivity, StringRes.network_unavailable, 500);
                        return;
                    }
                }
            }

            // 滤镜组不同的时候，重置当前选中的滤镜组，和列表（要不然显示上一个滤镜组中选中的滤镜）
            if (filterSetPosition != filterSetOpenedPosition) {
                // Applying a filter from another set makes the opened set the chosen one, so the
                // set list highlight moves with it.
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.refreshChecked();
            }

            currentFilter = filter;
            // Each newly applied filter starts at value 100, and the seek bar and text are synced
            // to it.
            currentFilter.setValue(100);
            // 设置 SeekBar 的 progress 和 ProgressTextView
            showSeekBarLayout(true);
            seekBarFilter.setProgress(currentFilter.getValue());
            tvProgress.setText(String.valueOf(currentFilter.getValue()));

            // Border refresh comes after currentFilter and filterSetPosition are updated, since
            // setUpBorder reads both.
            filterAdapter.refreshChecked();
            freeStyleView.setFilter(currentFilter, filterSetPosition);
        }

        @Override
        public void onDownloadStart(String url) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0.0F);
            }
        }

        @Override
        public void onDownloadProgress(String url, long bytesDownloaded, long bytesTotal) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                // Progress is the fraction done. For example, 512 of 2048 bytes gives 0.25.
                mProgressView.setProgress(bytesDownloaded / (float) bytesTotal);
            }
        }

        @Override
        public void onDownloadEnd(String url, int errorCode) {
            if (downloadUrl == null || !downloadUrl.equals(url)) {
                return;
            }
            // errorCode 2 resets the item to state 0 and shows the download error. Any other
            // nonzero code resets to 0 silently. Code 0 sets state 3, so the next tap applies the
            // filter.
            if (errorCode == 2) {
                mProgressView.setState(0);
                DownloadManager.showDownloadError(mActivity);
            } else {
                mProgressView.setState(errorCode == 0 ? 3 : 0);
            }
        }
    }
}
